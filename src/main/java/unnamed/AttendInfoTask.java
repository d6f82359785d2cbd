/*
 * Loads a month's sign-in calendar, either from CacheStore or from the "ActivityInf/monthSignInfo"
 * request, and posts it to the supplied Handler as MSG_ATTEND_INFO. doInBackground runs
 * loadAttendInfo off the UI thread, and onPostExecute passes its value to deliverResult. The JSON
 * text is parsed into a SignCalendar holding a list of SignDay entries. It is then stored back in
 * the cache under a key built from the first task parameter.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendInfoTask extends BaseAsyncTask<String, Object, Object>{
	
	private CacheStore cache=CacheStore.getInstance();
	/**
	 * When true, the cache read is skipped, so the request is made whenever the network is
	 * available.
	 */
	private boolean forceRefresh;
	private long startTime;
	private Context context;
	
	public static final int MSG_ATTEND_INFO = 1000;
	private Handler handler;
	
	public AttendInfoTask(Context context, Handler handler, boolean forceRefresh){
		this.context=context;
		this.forceRefresh=forceRefresh;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(String... params) {
		return loadAttendInfo((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((SignCalendar) result);
	}

	protected SignCalendar loadAttendInfo(String... params){
		startTime= System.currentTimeMillis();
		// An absent or empty first parameter yields null without touching the cache or the
		// network.
		if (params!=null && params.length>0 && params[0].length()>0) {
			// For example, a parameter "7" gives the key "attend_info_7"; the parameter only
			// shapes this key and is not sent to the server.
			String cacheKey="attend_info_"+params[0];
			String result="";
			try {
				// 缓存未过期且不强制刷新时读取缓存
				if (!cache.isExpired(cacheKey, 10) && !forceRefresh) {
					result = cache.loadCache(cacheKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only reached with a blank result: the cache entry expired, a refresh was forced, the
			// entry was empty, or reading it threw. With no network, the method falls through and
			// returns null.
			if (StringUtils.isBlank(result) && AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
				//没有缓存,且网络开启的情况获取数据
				Map<String,Object> params2 = ApiUtil.buildCommonParams();
				params2.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
				ApiResponse res;
				try {
					res=ApiClient.request("ActivityInf/monthSignInfo",
						params2, true, false);
				} catch (AppException e) {
					e.printStackTrace();
					res=null;
				}
				if(res==null){
					return null;
				}
				// A failed request or an empty body ends the load with null and leaves the cache
				// untouched.
				if (!res.Success||res.Content==null ||res.Content.equals("")) {
					return null;
				}
				result = res.Content;
			}
			if (result!=null&&!result.equals("")) {
				SignCalendar calendar = null;
				try {
					JSONObject jsonObject=new JSONObject(result);
					calendar= new SignCalendar();
					// A missing key throws JSONException, which is caught below, so the calendar
					// comes back with only the fields set before the failure.
					calendar.banner=jsonObject.get("banner").toString();
					calendar.month=jsonObject.get("month").toString();
					calendar.gift=jsonObject.get("gift").toString();
					calendar.resign=jsonObject.get("resign").toString();
					calendar.sign_time=jsonObject.getInt("sign_time");
					calendar.max_sign=jsonObject.getString("max_sign");
					
					List<SignDay> signDays = new ArrayList<SignDay>();
					JSONArray jsonArray=new JSONArray(jsonObject.get("calendar").toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						SignDay day= new SignDay();
						day.date=jsonArray.getJSONObject(i).getString("date");
						day.weekday=jsonArray.getJSONObject(i).getString("weekday");
						day.is_sign=jsonArray.getJSONObject(i).get("is_sign").toString();
						day.is_gift=jsonArray.getJSONObject(i).get("is_gift").toString();
						// Every parsed day is marked visible.
						day.visiable=true;
						signDays.add(day);
					}   
					
					calendar.attendanceCalendars=signDays;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The text is saved whether it came from the cache or the network, and even when
				// parsing failed.
				if (!StringUtils.isBlank(result)) {
					try {
						cache.saveCache(cacheKey, result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return calendar;
			}
			return null;
		}
		return null;
	}
	
	protected void deliverResult(SignCalendar datas){
		super.onPostExecute(datas);
		// The calendar, or null, travels as the message obj.
		handler.obtainMessage(MSG_ATTEND_INFO, datas).sendToTarget();
	}
}
