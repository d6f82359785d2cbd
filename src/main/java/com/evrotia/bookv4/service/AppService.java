/*
 * Runs startup work for the app as a started, unbound service. onCreate prepares the TTS data and
 * native-library files at once, then schedules network tasks: the domain list after 0.5 s, the
 * ggid upload after 1 s and the server config after 6 s, all on messageHandler, plus delayedInit
 * on its own thread after 10 s. Tasks built with messageHandler report back to it by message code.
 * Its cases publish the domain list and picture size into static ReaderApplication fields, compare
 * launch-image JSON against the cached copy, or clear a cached collection.
 */
package com.evrotia.bookv4.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.bookv4.common.ReaderApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiPaths;
import unnamed.BookDetail;
import unnamed.PlanItem;
import unnamed.CacheEntry;
import unnamed.ApiResponse;
import unnamed.CacheStore;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.ConfigFetchTask;
import unnamed.BookCollectionTask;
import unnamed.BookHistory;
import unnamed.FetchPlanListTask;
import unnamed.PicSearchTask;
import unnamed.MoneyRechargeTask;
import unnamed.ZipUtil;

public class AppService extends Service {
  private static final String TAG = "AppService";

  private AppConfig appConfig;
  /**
   * Passed to PicSearchTask; nothing in this class assigns it, so it holds its default 0.
   */
  private int syncState;
  private int versionCode;

  /**
   * Message codes that messageHandler switches on; 3000, 1006 and 1013 are handled there as
   * literals.
   */
  public static final int MSG_DOMAIN_LIST = 1001;
  public static final int MSG_UPDATE = 1002;
  /**
   * Cache used both to read the previously stored launch JSON and to delete the tourist collection
   * cache entry.
   */
  private CacheStore prefsManager = CacheStore.getInstance();
  private String launchJson;
  /**
   * Cache key under which the previous launch-image JSON is looked up before deciding whether to
   * fetch a new image.
   */
  public static final String LAUNCH_IMAGE_KEY = "launchImage";
  private String sessionId;
  /**
   * Read from preferences in onCreate; uploadGgid sends it only when it is non-null.
   */
  private String ggid;

  /**
   * Returning null means clients can only start this service, never bind to it.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appConfig = AppConfig.getInstance();
    versionCode = appConfig.getVersionInfo().versionCode;
    prefsManager = CacheStore.getInstance();
    ggid = SharedPrefsHelper.getString2(this, "ggid");
    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        uploadGgid();
      }
    }, 1000);
    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        fetchDomainList();
      }
    }, 500);
    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        fetchServerData();
      }
    }, 6000);
    // Runs off the main thread so the 10 s sleep does not block it; an interrupt only prints the
    // trace and delayedInit still runs.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(10000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
          delayedInit();
      }
    }).start();
    // Called synchronously, but the downloads it starts finish later on OkGo callbacks.
    prepareTtsAssets();
  }


    /**
     * 上传ggid
     */
    private void uploadGgid(){
        if (ggid != null) {
            BookHistory bookHistory = new BookHistory(new Handler(new Handler.Callback() {
                public boolean handleMessage(Message paramMessage) {

                    return false;
                }
            }));
            bookHistory.execute(9, ggid);
        }
    }
    private static final String TTS_DIR_NAME = "baiduTTS";
    private static final String FEMALE_VOICE_FILE = "bd_etts_speech_female.dat";
    private static final String MALE_VOICE_FILE = "bd_etts_speech_male.dat";
    private static final String TEXT_DATA_FILE = "bd_etts_text.dat";

    /**
     * Works in two independent stages under filesDir/nbd. Stage one downloads and unzips the data
     * archive when any of the three .dat files is missing. Stage two picks a native-library
     * archive for the device ABI and fetches it when libbd_etts.so is missing. Both stages
     * download asynchronously, so the method returns before any file exists.
     */
    public void prepareTtsAssets() {
        try {
            String ttsDirPath = getFilesDir().getPath() + "/" + "nbd";
            String bdTtsResourceUrl = ApiPaths.bookApkLibsUrl + "/baidu_assets/baidu_assets.zip";

            // mkdirs must run before FileCallback writes the archive into this folder.
            ensureDirectory(ttsDirPath);

            File femaleFile = new File(ttsDirPath + "/" + FEMALE_VOICE_FILE);
            File maleFile = new File(ttsDirPath + "/" + MALE_VOICE_FILE);
            File textData = new File(ttsDirPath + "/" + TEXT_DATA_FILE);

            if (!femaleFile.exists() || !maleFile.exists() || !textData.exists()) {
                Log.e(TAG,"first............");
                // FileCallback saves the body as ttsDirPath/baidu_assets.zip, so the same path is
                // rebuilt in onSuccess and unzipped in place, placing the .dat files beside the
                // archive.
                OkGo.<File>get(bdTtsResourceUrl).tag("first").execute(new FileCallback(ttsDirPath, "baidu_assets.zip") {
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                Log.e(TAG,"path:"+response.body().getAbsolutePath());
                                File zipFile = new File(ttsDirPath + "/" + "baidu_assets.zip");
                                if(zipFile.exists()){
                                    Log.e(TAG,"first__onFinish");
                                    ZipUtil.unzip(zipFile, ttsDirPath);
                                }
                            }
                            @Override
                            public void onError(com.lzy.okgo.model.Response<File> response) {
                                super.onError(response);
                                // A failed download leaves the files missing, so the next call to
                                // this method tries again.
                                Log.e(TAG,"res:"+response.message()+response.getException());

                            }
                        });
            }
            //2、so库-----------------------------------------------------------------------------
            //支持的cpu
            String cpuAbis = getCpuAbis();
            String zipName = null;
            String url=null;
            // Matching is by substring on the comma-joined ABI list. The x86_64 test runs
            // separately and last, so on a device that lists both an arm ABI and x86_64, the
            // x86_64 archive wins.
            if (cpuAbis.contains("armeabi")) {
                url="/armeabi/armeabi.zip";
                zipName = "armeabi";
            } else if (cpuAbis.contains("armeabi-v7a")) {
                url="/armeabi_v7a/armeabi_v7a.zip";
                zipName="armeabi_v7a";
            }
            if (cpuAbis.contains("x86_64")) {
                url="/x86_64/x86_64.zip";
                zipName="x86_64";
            }
            // Full path of the downloaded archive itself, because FileCallback stores it under the
            // bare name zipName without an extension.
            final String zipDirPath = ttsDirPath + "/" + zipName;
            String bdTtsSoSourceUrl = ApiPaths.bookApkLibsUrl+url;
            //目标so文件
            File soFile = new File(ttsDirPath + "/" + "libbd_etts.so");
            // Only the presence of libbd_etts.so decides whether stage two downloads anything.
            if (!soFile.exists()) {
                Log.e(TAG,"second............"+bdTtsSoSourceUrl);
                OkGo.<File>get(bdTtsSoSourceUrl).tag("second").execute(new FileCallback(ttsDirPath,zipName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        File soSourceZipFile = new File(zipDirPath);
                        if(soSourceZipFile.exists()){
                            Log.e(TAG,"second__onFinish");
                            ZipUtil.unzip(soSourceZipFile,ttsDirPath);
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        Log.e(TAG,"res2:"+response.message()+response.getException());
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns every supported ABI followed by a comma, e.g. arm64-v8a,armeabi-v7a,armeabi, on API
     * 21 and later. Older devices report only the primary and secondary ABI fields.
     */
    private String getCpuAbis(){
        String[] abis;
        if (Build.VERSION.SDK_INT >= 21) {
            abis = Build.SUPPORTED_ABIS;
        }else {
            abis= new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        StringBuilder builder = new StringBuilder();
        for (String abiStr : abis) {
            builder.append(abiStr);
            builder.append(',');
        }
        return builder.toString();
    }
    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked.
     */
    private void ensureDirectory(String outputDirectory) {
        File file = new File(outputDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
  private void delayedInit() {
  }

    private void downloadLaunchImage(String url) {
    }

  /**
   * Returning false after each case lets Handler fall through to its own handleMessage, which does
   * nothing by default.
   */
  private Handler messageHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_DOMAIN_LIST:
                if (message.obj != null) {
                    // The received list is stored as the app-wide list and then extended in place,
                    // so the sender must pass a mutable list. An empty list leaves the previous
                    // bookList untouched.
                    List<PlanItem> domainList = (List<PlanItem>) message.obj;
                    if (!domainList.isEmpty()) {
                        ReaderApplication.bookList = domainList;
                        // Appends one extra entry with id "1" pointing at the apk info URL, so a
                        // list of three domains becomes four.
                        PlanItem apkInfoItem = new PlanItem();
                        apkInfoItem.domain_name = ApiPaths.apkInfoUrl;
                        apkInfoItem.id = "1";
                        if (ReaderApplication.bookList != null) {
                            ReaderApplication.bookList.add(apkInfoItem);
                            for (int i = 0; i < ReaderApplication.bookList.size(); i++) {
                                Log.i("domain", ReaderApplication.bookList.get(i).domain_name);
                            }
                        }
                    }
                }
                break;
            case 3000:
                // Expects obj as a JSON string whose data array's first element has an hvalue
                // object with pid and imgurl. Any missing key throws JSONException, which is
                // printed, and nothing else happens.
                launchJson = (String) message.obj;
                System.out.println("后台得到了json--->" + launchJson);
                try {
                    String cacheJson = prefsManager.loadCache(LAUNCH_IMAGE_KEY);
                    JSONObject json = new JSONObject(launchJson);
                    JSONArray dataArray = new JSONArray(json.get("data").toString());
                    String currentPid = dataArray.getJSONObject(0).getJSONObject("hvalue").getString("pid");
                    String currentUrl = dataArray.getJSONObject(0).getJSONObject("hvalue").getString("imgurl");

                    if (!TextUtils.isEmpty(cacheJson)) {
                        JSONObject cacheJsObj = new JSONObject(cacheJson);
                        JSONArray cacheArray = new JSONArray(cacheJsObj.get("data").toString());
                        String cachePid = cacheArray.getJSONObject(0).getJSONObject("hvalue").getString("pid");

                        // An unchanged pid means the cached launch image is current, so the whole
                        // service stops. A different pid or an empty cache goes on to
                        // downloadLaunchImage.
                        if (currentPid.equals(cachePid)) {
                            stopSelf();
                        } else {
                            downloadLaunchImage(currentUrl);
                        }
                    } else {
                        downloadLaunchImage(currentUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1006:
                if (message.obj != null) {
                    ApiResponse apiResponse = (ApiResponse) message.obj;
                    // Only a successful response with non-empty Content is applied; it updates the
                    // in-memory picConfig and persists the same value as bigPicSize.
                    if (apiResponse.Success &&
                            apiResponse.Content != null &&
                            !apiResponse.Content.equals("")) {
                        ReaderApplication.getInstance();
                        ReaderApplication.picConfig.size = apiResponse.Content;
                        SharedPrefsHelper.putString3(AppService.this,"bigPicSize",apiResponse.Content);
                    }
                }
                break;
            case 1013:
                // Message 1013 clears the cached tourist collection.
                prefsManager.deleteCache("tours_book_collect");
                break;
            default:
                break;

        }
        return false;
    }
  });

  private void fetchServerData() {
    ConfigFetchTask task = new ConfigFetchTask(this, messageHandler);
    task.execute();
  }

  private String getInstalledPayLib() {
    String pkgName = null;
    List<PackageInfo> installedInfos = getPackageManager().getInstalledPackages(0);

    for (PackageInfo info : installedInfos) {
      if (info.packageName.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
        pkgName = "com.qihoopay.pay";
        break;
      }
    }
    return pkgName;
  }

  /**
   * The mode is sent to MoneyRechargeTask as a decimal string, e.g. 2 becomes "2".
   */
  private void reportEvent(String eventName, int mode) {
    MoneyRechargeTask task = new MoneyRechargeTask(this, messageHandler);
    task.execute(eventName, mode + "");
  }

  /**
   * Base Service.onStartCommand returns a sticky start mode whatever flags are passed, so the
   * system may recreate this service after killing it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, 1, startId);
  }

  private void startPicSearch() {
    // The second argument is true for any non-zero channel id.
    PicSearchTask picSearchTask = new PicSearchTask(versionCode, appConfig.getChannelId() != 0, sessionId, syncState, messageHandler);
    picSearchTask.execute();
  }

  private void fetchDomainList() {
    FetchPlanListTask fetchPlanListTask = new FetchPlanListTask(this, messageHandler);
    fetchPlanListTask.execute();
  }


  /**
   * Static, so one map is shared by every instance and by any code that reaches it through the
   * class.
   */
  public static Map<Long, String> pathMap = new HashMap<Long, String>();

  /**
   * Merges the tourist collection into the ggid user's collection, drops books flagged isDelete,
   * and sends the result to BookCollectionTask with argument 1. Nothing is sent when the ggid
   * user's own list is null or empty, even if the tourist list has books.
   */
  public void syncCollections(Context context) {
    Log.e("AppService", "asynCollection....");
    BookCollectionTask taskTourist = new BookCollectionTask(context, "tourist");
    List<BookDetail> localTour = taskTourist.getSortedBooksByOrder();

    String ggid = SharedPrefsHelper.getString2(context, "ggid");
    BookCollectionTask task = new BookCollectionTask(context, ggid);
    List<BookDetail> local = task.getSortedBooksByOrder();

    if ((local != null) && (!local.isEmpty())) {
      if ((localTour != null) && (!localTour.isEmpty())) {
        local.addAll(localTour);
      }

      // Iterates over a copy so that removing from local inside the loop does not break the
      // iteration.
      List<BookDetail> temp = new ArrayList();

      temp.addAll(local);

      for (BookDetail bookLocal : temp) {
        if (bookLocal.isDelete) {
          // Removes the first book in local with the same BookId. For local [A id 5, B id 7
          // flagged deleted], only B is removed.
          for (BookDetail bookLocal1 : local) {
            if (bookLocal1.BookId == bookLocal.BookId) {
              local.remove(bookLocal1);
              break;
            }
          }

        }
      }
      Logger.debug(TAG, "进来就要同步数据收藏数据");

      BookCollectionTask collectionTask = new BookCollectionTask(context, local, ggid, messageHandler);
      collectionTask.execute(new Integer[]{Integer.valueOf(1)});
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void onOfflineEvent(CacheEntry cacheEntry) {
  }

  @Override
  public void onDestroy() {
    // Removes any foreground notification before announcing the shutdown with a broadcast.
    stopForeground(true);
    Intent intent = new Intent("com.evrotia.bookv4.destroy");
    sendBroadcast(intent);

    super.onDestroy();
  }

}
