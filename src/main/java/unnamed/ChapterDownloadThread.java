/*
 * Runs a chapter download on its own thread. params carry, by index, the start and end menu ids,
 * user id, book id, type, a value echoed back as msg.obj, a buy flag, a count and a ticket id.
 * When the buy flag is "1" the thread first pays for the range and stops if that fails. It then
 * adds the book to the rack if missing and fetches each menu id in order, saving each reply as a
 * .t file and broadcasting progress. setStopped is checked before each chapter, so another thread
 * can end the loop early. setBookInfo must be called before start, or the rack sync is skipped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChapterDownloadThread extends Thread {
	/**
	 * Same folder layout as BookRepository's chapter files: CACHE_DIR, then <bookId>/<menuId>.t.
	 */
	public static final String CACHE_DIR =  DisplayHelper.cacheRoot + "bookcon/";
	private Context context;
	private String[] params;
	private AppConfig config;
	private boolean stopped = false;
	private String channel;
	private int appVersion;
	private Handler handler;
	private BookDetail bookInfo;
	/**
	 * Handler what-code sent once the purchase succeeds, before any chapter is fetched.
	 */
	public static final int MSG_BUY_SUCCESS=10033;
	private String buyFlag="1";

	public ChapterDownloadThread(Context mContext, Handler messenger, String[] params) {
		this.params = params;
		this.config = AppConfig.getInstance();
		// channel and appVersion are filled from getMid(0) and getPid(), and both go into the
		// fetchMenu signature.
		this.channel = this.config.getMid(0);
		this.appVersion = this.config.getPid();
		this.handler = messenger;
		context = mContext;
	}
	public void setBookInfo(BookDetail mbookInfo) {
		this.bookInfo=mbookInfo;
	}
	
	@Override
	public void run() {
		super.run();
		downloadChapters(params);
	}
	
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * params needs at least eight entries, and nine when the buy flag is "1". A null params[7]
	 * leaves count at 0.
	 */
	protected void downloadChapters(String... params) {
		int startMenuId = Integer.parseInt(params[0]);
		int endMenuId = Integer.parseInt(params[1]);
		String userId = params[2];
		int bookId = Integer.parseInt(params[3]);
		String type = params[4];
		buyFlag=params[6];
		int count = 0;
		if(params[7]!=null){
			count = Integer.parseInt(params[7]);
		}
		if(buyFlag.equals("1")){
			ApiResponse response = requestChapterBuy(params[2], bookId, startMenuId, type,params[8]);
			// A null reply returns without any handler message. An unsuccessful reply sets stopped
			// and sends what -2 with params[5].
			if (response == null) {
				return;
			} else if (!response.Success) {
				stopped = true;
				Message msg = new Message();
				msg.obj = params[5];
				msg.what = -2;
				handler.sendMessage(msg);
				return;
			}else{
				if("all".equals(type)){
					if(count>0){
						// Records task 33 for the user once, and only for an "all" purchase with a
						// positive count.
						if (!SharedPrefsHelper.getBoolean2(context, "task", userId+"_"+33) &&userId!=null) {
							SharedPrefsHelper.putBoolean2(context, "task", userId+"_"+33 , true);
						}
					}
				}
				handler.sendEmptyMessage(MSG_BUY_SUCCESS);
			}
		}
		boolean isInRack = BookRackLoader.isBookInRack(context, bookId);
		if (!isInRack) {
			addToBookrack();
		}
		// Marks task 17 for the user whether or not a purchase was made.
		if ((!SharedPrefsHelper.getBoolean2(context, "task", userId+"_"+17)) &&userId!=null) {
			SharedPrefsHelper.putBoolean2(context, "task", userId+"_"+17, true);
		}
		for (int i = startMenuId; i <= endMenuId; i++) {
			if (stopped) {
				break;
			}
			ApiResponse menuResponse;
			// Only the first request sends endMenuId as menunum. Later requests pass 0, which
			// fetchMenu leaves out of the request.
			if(i==startMenuId){
				menuResponse = fetchMenu(userId, bookId, i,endMenuId);
			}else{
				menuResponse = fetchMenu(userId, bookId, i,0);
			}  
			// A null reply aborts the loop and reports what -2, as a failed purchase does. An
			// unsuccessful but non-null reply still counts as progress.
			if (menuResponse == null) {
				stopped = true;
				handler.obtainMessage(-2, params[5]).sendToTarget();
				break;
			}
			Intent intent = new Intent("download" + bookId);
			intent.putExtra("index", i);
			intent.putExtra("bookid", bookId);
			intent.putExtra("downFinish", false);
			ReaderApplication.getInstance().sendBroadcast(intent);
			}
		// Only an uninterrupted run reloads the menu, sends what -1, broadcasts downFinish true
		// and clears the book from the app data map and DisplayHelper.
		if (!stopped) {
			MenuLoader menuLoader = new MenuLoader(context,bookId, handler,true);
			menuLoader.loadMenu();
			Message msg = new Message();
			msg.obj = params[5];
			msg.what = -1;
			handler.sendMessage(msg);
			Intent intent = new Intent("download" + bookId);
			intent.putExtra("bookid", bookId);
			intent.putExtra("downFinish", true);
			ReaderApplication.getInstance().sendBroadcast(intent);
			ReaderApplication.getInstance().getDataMap().remove(params[3]);
			DisplayHelper.getInstance(context).clearBookData(params[3] + "");
		}
		// These broadcasts and flags run even after a stop, so rack screens refresh either way.
		// refresh_lead_tips is set only the first time.
		ReaderApplication.getInstance().sendBroadcast(new Intent("download_action"));
		if (!SharedPrefsHelper.getBoolean2(ReaderApplication.getInstance(), "bookrack", "first_3_2")) {
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "first_3_2", true);
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", true);			
		}
		SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
	}
	private void addToBookrack() {
		//同步到收藏书籍中
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stamps the book with the current time, clears its delete flag and forces a server sync,
		// using "tourist" when no ggid is stored.
		if(bookInfo!=null){
			String date = formatter.format(new Date());
			bookInfo.addTime=date;
			bookInfo.isDelete=false;
			List<BookDetail> list = new ArrayList<BookDetail>();
			list.add(bookInfo);
			String ggid = SharedPrefsHelper.getString2(context, "ggid");
			if (ggid == null || ggid.equals("")) {
				ggid = "tourist";
			}
			BookCollectionTask bookCollectionTask = new BookCollectionTask(context,ggid,handler);
			bookCollectionTask.setForceSync(true);
			bookCollectionTask.syncBooksToServer(list);
		}
	
	}

	/**
	 * The user id is sent as ggid. Content is written to disk only for a successful, non-blank
	 * reply. The reply is returned either way, or null when the request throws AppException.
	 */
	public ApiResponse fetchMenu(String userId, int bookId, int j, int chaptersToFetch) {
		SignUtil signer = new SignUtil();
		String sign = signer.sign("" + bookId + j + channel + appVersion + "3gbook");
		String ggid = userId;
		Map<String, Object> paramMap = ApiUtil.buildCommonParams();
		paramMap.put("ggid", ggid);
		paramMap.put("bookid", bookId);
		paramMap.put("menuid", j);
		if (chaptersToFetch != 0)
			paramMap.put("menunum", chaptersToFetch);
		paramMap.put(ApiPaths.passKey, sign);

		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.menuContentByDownPath, paramMap, true, false);
		} catch (AppException ex) {
			ex.printStackTrace();
		}
		if (response == null)
			return null;

		if (response.Success && !DateTextUtils.isBlank(response.Content)) 
			FileUtils.writeFile(CACHE_DIR + bookId + "/", j+".t", response.Content, false);
		
		return response;
	}
	
	/**
	 * Charges for the range that starts at menuId. isDown and doudou are fixed at 1.
	 */
	public ApiResponse requestChapterBuy(String userId, int bookId, int menuId, String type,String ticketid) {
		Map<String, Object> paramMap = ApiUtil.buildCommonParams();
		paramMap.put("ggid", userId);
		paramMap.put("book_id", bookId);
		paramMap.put("menu_id", menuId);
		paramMap.put("type", type);
		paramMap.put("isDown", 1);
		paramMap.put("doudou", 1);
		paramMap.put("ticketid", ticketid);
		
		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.orderPayPath2, paramMap, true, false);
		} catch (AppException ex) {
			ex.printStackTrace();
		}
		if (response == null)
			return null;
		return response;
	}
}
