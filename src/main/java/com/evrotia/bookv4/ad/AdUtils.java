package com.evrotia.bookv4.ad;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evrotia.bookv4.common.ReaderApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import okhttp3.Call;

import unnamed.ApiService;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.AppConfig;
import unnamed.AppLog;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import unnamed.JsonUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import unnamed.OkHttpUtils;
import unnamed.ResultCallback;
import unnamed.RetrofitBuilder;
import io.reactivex.schedulers.Schedulers;
import unnamed.SharedPrefsHelper;

@SuppressWarnings("unchecked") public class AdUtils {

  public static HashMap<String, String> getConfigParams() {
    HashMap<String, String> params = new HashMap<>();
    params.put("versioncode", String.valueOf(AppConfig.versionCode));
    params.put("versionname", AppConfig.versionName);
    params.put("qudao", String.valueOf(AppConfig.getInstance().getChannelId()));
    params.put("unionid", AppConfig.unionId);
    return params;
  }

  //获取MAC地址

  public static String mac(WifiManager wifi) {
    return wifi.getConnectionInfo().getMacAddress();
  }

  //获取WIFI下的IP地址
  public static String getIp(WifiManager wifi) {
    return intToIp(wifi.getConnectionInfo().getIpAddress());
  }

  private static String intToIp(int i) {
    return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
  }

  private static ApiReBean initApiReBean(ApiContentBean bean) {
    ApiReBean apiReBean = new ApiReBean();
    if (bean == null || bean.getStatus().equals("failure")) {
      apiReBean.type = "failure";
    } else {
      String type = bean.getNewUserBagList().getType();
      if ("url".equals(type)) {
        apiReBean.imgurl = bean.getNewUserBagList().getImage();
        apiReBean.gotourl = bean.getNewUserBagList().getResourceAddress();
        //网址类型的广告，暂没有曝光和点击统计网址
        apiReBean.count_url = "";
        apiReBean.click_url = "";
        apiReBean.type = bean.getNewUserBagList().getType();
      } else if ("sdk".equals(type)) {
        apiReBean.type = bean.getNewUserBagList().getResourceAddress();
        apiReBean.info_id = bean.getNewUserBagList().getInfo_id();
        apiReBean.slot_id = bean.getNewUserBagList().getSlot_id();
      }

      apiReBean.auto_enter = bean.getNewUserBagList().getAuto_enter();

      apiReBean.display_num = bean.getNewUserBagList().getDisplay_num();
      apiReBean.show_frequency = bean.getNewUserBagList().getShow_frequency();
      apiReBean.start_chapter = bean.getNewUserBagList().getStart_chapter();
      apiReBean.is_invalid_click = bean.getNewUserBagList().isIs_invalid_click();
      apiReBean.invalid_click = bean.getNewUserBagList().getInvalid_click();
      apiReBean.ad_shutdown = bean.getNewUserBagList().getAd_shutdown();
      apiReBean.protection_time = bean.getNewUserBagList().getProtection_time();
    }
    return apiReBean;
  }

  public static final String SCRREN_API = "api_screen_new";//开屏广告

  public static final String BOOKDETAIL_BANNER = "api_book_banner";//描述页横幅广告

  public static final String CLASSIFY_BANNER = "api_class_banner";//分类页横幅广告

  public static final String SEARCH_BANNER = "api_search_banner";//搜索页横幅广告

  public static final String READ_NATIVE = "api_read_native";  //阅读插屏，原生广告

  public static final String READ_BANNER_API = "api_read_banner_new"; //阅读页横幅广告

  public static final String READ_REWARD = "api_read_reward";  //阅读奖励广告

  public static final String HOME_EXIT_API = "api_home_exit_new"; //首页退出的信息流广告;

  public static Observable<ApiReBean> loadSdk(final ApiContentBean apiContentBean) {
    return Observable.create(new ObservableOnSubscribe<ApiReBean>() {
      @Override public void subscribe(ObservableEmitter<ApiReBean> emitter) throws Exception {
        ApiReBean apiReBean = initApiReBean(apiContentBean);
        emitter.onNext(apiReBean);
        emitter.onComplete();
      }
    }).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ApiReBean> loadUrl(final ApiContentBean apiContentBean) {
    return Observable.create(new ObservableOnSubscribe<ApiReBean>() {
      @Override public void subscribe(ObservableEmitter<ApiReBean> emitter) throws Exception {
        ApiReBean apiReBean = new ApiReBean();
        apiReBean.imgurl = apiContentBean.getNewUserBagList().getImage();
        apiReBean.gotourl = apiContentBean.getNewUserBagList().getResourceAddress();
        //网址类型的广告，暂没有曝光和点击统计网址
        apiReBean.count_url = "";
        apiReBean.click_url = "";
        apiReBean.type = apiContentBean.getNewUserBagList().getType();

        apiReBean.auto_enter = apiContentBean.getNewUserBagList().getAuto_enter();
        apiReBean.display_num = apiContentBean.getNewUserBagList().getDisplay_num();
        apiReBean.show_frequency = apiContentBean.getNewUserBagList().getShow_frequency();
        apiReBean.start_chapter = apiContentBean.getNewUserBagList().getStart_chapter();

        apiReBean.is_invalid_click = apiContentBean.getNewUserBagList().isIs_invalid_click();
        apiReBean.invalid_click = apiContentBean.getNewUserBagList().getInvalid_click();
        apiReBean.ad_shutdown = apiContentBean.getNewUserBagList().getAd_shutdown();
        apiReBean.protection_time = apiContentBean.getNewUserBagList().getProtection_time();
        emitter.onNext(apiReBean);
        emitter.onComplete();
      }
    }).observeOn(AndroidSchedulers.mainThread());
  }

  public static void feedback(String url) {
    if (TextUtils.isEmpty(url)){
      return;
    }
    OkHttpUtils.getInstance().url(url).build().execute(new ResultCallback() {
      @Override public void onResponse(Object response, int id) {
        AppLog.e("feedback:" + response.toString());
      }

      @Override public void onError(Call call, Exception e, int id) {
        AppLog.e("feedback:" + e.getMessage());
      }
    });
  }

  public static void feedback(String url, ResultCallback callback) {
    if (TextUtils.isEmpty(url)){
      return;
    }
    OkHttpUtils.getInstance().url(url).build().execute(callback);
  }

  public static <T> Observable<T> loadApi(Class<T> clazz, final String index) {
    ApiService http = new RetrofitBuilder().build().create(ApiService.class);
    return Observable.create(new ObservableOnSubscribe<ApiContentBean>() {

      @Override public void subscribe(ObservableEmitter<ApiContentBean> emitter) throws Exception {

        ApiContentBean contentBean = null;
        try {
          switch (index) {
            case SCRREN_API:
              contentBean = http.getScreen(getConfigParams());
              break;
            case BOOKDETAIL_BANNER:
              contentBean = http.getBookBanner(getConfigParams());
              break;
            case CLASSIFY_BANNER:
              contentBean = http.getClassBanner(getConfigParams());
              break;
            case SEARCH_BANNER:
              contentBean = http.getSearchBanner(getConfigParams());
              break;
            case READ_NATIVE:
              contentBean = http.getReadNative(getConfigParams());
              break;
            case READ_REWARD:
              contentBean = http.getReadReward(getConfigParams());
              break;
            case HOME_EXIT_API:
              contentBean = http.getHomeExit(getConfigParams());

              break;
            case READ_BANNER_API:
              contentBean = http.getReadBanner(getConfigParams());
              break;
          }
          if (contentBean == null) {
            contentBean = new ApiContentBean();
            contentBean.setStatus("failure");
          }
          emitter.onNext(contentBean);
        } catch (Exception e) {
          emitter.onError(e);
        }
      }
    }).doOnNext(new Consumer<ApiContentBean>() {
      @Override public void accept(ApiContentBean contentBean) throws Exception {
        String json = JsonUtils.toJson(initApiReBean(contentBean));
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), index, json);
        AppLog.e("loadApi doOnNext=" + index + " >" + json);
      }
    }).flatMap(new Function<ApiContentBean, ObservableSource<T>>() {
      @Override public ObservableSource<T> apply(ApiContentBean apiContentBean) throws Exception {

        long rsFreeTime =
            SharedPrefsHelper.getLong(ReaderApplication.getInstance(), "sign", "freeTime");
        if (rsFreeTime > 0 && ((rsFreeTime - System.currentTimeMillis()) > 0)) {
          if (!index.equals(SCRREN_API))
            return (ObservableSource<T>) loadSdk(null);
        }

        if (apiContentBean != null && apiContentBean.getStatus().equals("success")) {

          String type = apiContentBean.getNewUserBagList().getType();
          if (type.equals("sdk")) {
            return (ObservableSource<T>) loadSdk(apiContentBean);
          } else if (type.equals("url")) {
            return (ObservableSource<T>) loadUrl(apiContentBean);
          } else {
            return Observable.empty();
          }
        } else {
          clearApiContent(index);
          return (ObservableSource<T>) loadSdk(null);
        }
      }
    }).subscribeOn(Schedulers.io()); //in io thread
  }

  private static void clearApiContent(String index) {
    switch (index) {
      case SCRREN_API:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.SCRREN_API, null);
        break;
      case BOOKDETAIL_BANNER:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.BOOKDETAIL_BANNER,
            null);
        break;
      case CLASSIFY_BANNER:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.CLASSIFY_BANNER,
            null);
        break;
      case SEARCH_BANNER:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.SEARCH_BANNER, null);
        break;
      case READ_NATIVE:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.READ_NATIVE, null);
        break;
      case READ_REWARD:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.READ_REWARD, null);
        break;
      case HOME_EXIT_API:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.HOME_EXIT_API, null);
        break;
      case READ_BANNER_API:
        SharedPrefsHelper.putString(ReaderApplication.getInstance(), AdUtils.READ_BANNER_API,
            null);
        break;
    }
  }

  //获取ip地址
  public static String getIpAddress(Context context) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if (wifiManager.isWifiEnabled()) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return intToIp(wifiInfo.getIpAddress());
    } else {
      return getIpAddress();
    }
  }

  private static String getIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
          en.hasMoreElements(); ) {
        for (Enumeration<InetAddress> enumIpAddress = en.nextElement().getInetAddresses();
            enumIpAddress.hasMoreElements(); ) {
          InetAddress inetAddress = enumIpAddress.nextElement();
          if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return null;
  }
}
