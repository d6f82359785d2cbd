/*
 * Runs one of three order requests, chosen by params[0], and posts the result to the Handler.
 * "vipinfo" and "down_info" both query orderNew2Path and parse the reply as a list of PayInfo.
 * "order" submits a payment through orderPayPath and, on success, starts a MenuLoader for the
 * book. Each dispatch sets the message code that onPostExecute later sends.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class OrderInfoTask extends BaseAsyncTask<String,Void,Object> {
	
	/**
	 * Static, so every instance shares it; each dispatch overwrites it, and a new task starts from
	 * whatever value the last dispatch left.
	 */
	public static int  resultMessage = 1003;
	private int messageCode = resultMessage;
	private Handler handler;
	private Context context;
	private final String logTag="parse_json";
	private Gson jsonParser=new GsonBuilder().create();

	@Override
	protected Object doInBackground(String... params) {
		return dispatch((String[])params );
	}

	public OrderInfoTask(Context context, Handler handler, BookDetail book) {
		super();
		
		this.handler = handler;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute(result);
		handler.obtainMessage(messageCode,result).sendToTarget();
	}

	protected Object dispatch(String ... params){
		// "vipinfo" and "down_info" need five entries (action, ggid, bookId, menuId, isDown), and
		// "order" needs seven (action, ggid, bookId, menuId, type, doudou, ticketId). Any other
		// action returns null, which is posted with the code left over.
		if(params[0].equals("vipinfo")){
			resultMessage = messageCode = 1003;
			return fetchVipInfo(params[1],params[2],params[3],params[4]);
		}else if(params[0].equals("order")){
			resultMessage = messageCode = 1004;
			ApiResponse res = submitOrder(params[1],params[2],params[3],params[4],params[5],params[6]);
			// A task cancelled during the request returns null, even after the payment was sent.
			if(isCancelled()){
				return null;
			}
			return res;
		}else if(params[0].equals("down_info")){
			resultMessage = messageCode = 1003;
			return fetchDownInfo(params[1],params[2],params[3],params[4]);
		}else{
			return null;
		}
	}
	
	
	/**
	 * Returns null when there is no response or when the Content is not a JSON array of PayInfo.
	 */
	public List<PayInfo> fetchVipInfo(String ggid,String bookId,String menuId,String isDown){
		Map<String,Object> map = ApiUtil.buildCommonParams();
		map.put("ggid",ggid);
		map.put("book_id", bookId);
		map.put("menu_id",menuId);
		map.put("isDown",isDown);
		ApiResponse res = ApiUtil.getCachedOrFetch(ApiPaths.orderNew2Path,map,false,null);
		if(res == null){
			return null;
		}
		Log.i("order", res.Content);
		List<PayInfo> payInfoList = null;
		Type type = null;
		try{
			type = new TypeToken<List<PayInfo>>(){}.getType();
			payInfoList = (List<PayInfo>) jsonParser.fromJson(res.Content, type);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(logTag, "获取信息 -->" + e.toString());
		}
		return payInfoList;
	}

	/**
	 * Sends the same request as fetchVipInfo; the two differ only in log tag.
	 */
	public List<PayInfo> fetchDownInfo(String ggid, String bookId,
			String menuId, String isDown) {
		Map<String, Object> map = ApiUtil.buildCommonParams();
		map.put("ggid", ggid);
		map.put("book_id", bookId);
		map.put("menu_id", menuId);
		map.put("isDown", isDown);
		ApiResponse res = ApiUtil.getCachedOrFetch(ApiPaths.orderNew2Path,
				map, false, null);
		if (res == null) {
			return null;
		}
		Log.i("down", res.Content);
		List<PayInfo> payInfoList = null;
		Type type = null;
		try {
			type = new TypeToken<List<PayInfo>>() {
			}.getType();
			payInfoList = (List<PayInfo>) jsonParser.fromJson(res.Content, type);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "获取信息 -->" + e.toString());
		}
		return payInfoList;
	}
	
	public ApiResponse submitOrder(String ggid, String bookId, String menuId, String type,String doudou,String ticketId) {
		Map<String,Object> map = ApiUtil.buildCommonParams();
		map.put("ggid",ggid);
		map.put("book_id", bookId);
		map.put("menu_id",menuId);
		map.put("type", type);
		map.put("doudou", doudou);
		map.put("ticketid", ticketId);
		ApiResponse res=ApiUtil.getCachedOrFetchRaw(ApiPaths.orderPayPath,map, false, null);
		// bookId must parse as an integer here, and loadMenu runs on the task's background thread.
		if(res!=null && res.Success){
			new MenuLoader(context, Integer.valueOf(bookId), handler, true)
			.loadMenu();
		}
		return res;
	}

}
