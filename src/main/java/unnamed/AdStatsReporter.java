package unnamed;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告统计：各平台（gdp=广点通，jrtt=今日头条）的请求、返回、展示(f000)、点击(a000)事件上报到统计服务器
 */
public class AdStatsReporter {
	public static String reportUrl = "http://stats.example/Ad/report";

	public static void report(Context context, String platform, String event, int adType, String adId) {
		report(context, platform, event, adType, adId, "");
	}

	public static void report(Context context, String platform, String event, int adType, String adId, String extra) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("platform", platform);
		params.put("event", event);
		params.put("ad_type", adType);
		params.put("ad_id", adId);
		params.put("extra", extra);
		params.put(ApiPaths.channelKey, AppConfig.getInstance().getChannel(0));
		params.put(ApiPaths.versionCodeKey, AppConfig.getInstance().getPackageInfo().versionCode);
		OkGo.<String>get(ApiClient.buildUrl(reportUrl, params)).tag("adstats").execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
			}
		});
	}
}
