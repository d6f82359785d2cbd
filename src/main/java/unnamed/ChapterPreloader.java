/*
 * Fetches the next few chapters of a book ahead of reading, and buys a single chapter on demand.
 * Preload jobs run one after another on a single shared worker thread. The static loadedChapters
 * map, keyed "<bookId>_<menuId>", records chapters already obtained so later preloads skip them.
 * Each chapter is first copied from assets; failing that, it is ordered through
 * BookRepository.requestOrder, and on success its cached menu entry is marked ordered.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChapterPreloader {
	// 默认提前下载的章节数
	public static final int DEFAULT_COUNT = 5;
	/**
	 * One thread serves all instances, so queued preloads never overlap.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Shared across instances; the worker writes to it and checks it before each download. The
	 * value is the book id, but only the keys are checked.
	 */
	public static HashMap<String, Integer> loadedChapters = new HashMap<String, Integer>();
	private Context context;

	public ChapterPreloader(Context context) {
		// Keeping the application context means a queued job holds no Activity.
		this.context = context.getApplicationContext();
	}

	public void preloadChapters(int bookId, int menuStart, boolean networkAvailable) {
		AppConfig config = AppConfig.getInstance();
		int versionCode = config.getPackageInfo().versionCode;
		String mid = config.getMid(0);
		String userId = String.valueOf(config.getUserId());
		String ggid=config.getGgid();
		int pid=config.getPid();
		submitPreload(bookId, menuStart, versionCode, networkAvailable, mid, pid, userId, ggid);
	}

	public void submitPreload(final int bookId, final int menuStart, final int versionCode, final boolean networkAvailable,
			final String mid, final int pid, final String userId, final String ggid) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				int count = DEFAULT_COUNT;
				// The ADVACNED_READ user setting overrides the default of 5. A value of 0 or less
				// disables preloading, and a non-numeric value throws inside the job.
				String strAdvancedRead = SharedPrefsHelper.getStringByKey(context, "USER_CONFIG", "ADVACNED_READ");
				if (strAdvancedRead != null && !strAdvancedRead.equals(""))
					count = Integer.parseInt(strAdvancedRead);
				Log.i("loadNextMenueCount", "chapters:" + count);
				if (count <= 0)
					return;
				// Covers count ids starting at menuStart; with menuStart 10 and count 5 it tries
				// 10 through 14.
				for (int j = menuStart; j < menuStart + count; j++) {
					if(!loadedChapters.containsKey(bookId+"_"+j)){
						Log.i("3GBook", bookId+"_"+j);
						downloadChapter(bookId, j, versionCode, networkAvailable, mid, pid, userId, ggid);
					}
				}
			}
		});
	}

	/**
	 * Replaces the ggid argument with the stored one, or with "" if reading it throws. Auto-buy
	 * defaults to "2" when unset.
	 */
	private void downloadChapter(int bookId, int j, int versionCode, boolean networkAvailable,
			String mid, int pid, String userId, String ggid) {
		BookRepository repository = new BookRepository();
		Boolean copyResult=repository.copyChapterFromAssets(context, bookId, j);
		if(copyResult){
			loadedChapters.put(bookId+"_"+j, bookId);
			return;
		}
		String is_userdoudou = "1";
		try {
			ggid = SharedPrefsHelper.getString2(context, "ggid");
		} catch (Exception ex) {
			ex.printStackTrace();
			ggid = "";
		}
		String is_auto_buy = SharedPrefsHelper.getStringByKey(context, "USER_CONFIG", "IS_AUTO_BUY" + bookId);
		if (DateTextUtils.isBlank(is_auto_buy)) {
			is_auto_buy = "2";
		}
		Log.i("buy", "is_auto_buy--->" + is_auto_buy);
		repository = new BookRepository();
		// forceUrl is false, so a chapter file already on disk counts as success without a
		// request.
		ApiResponse response = repository.requestOrder(false, userId, versionCode, bookId, j, networkAvailable, mid, pid, ggid, is_auto_buy, is_userdoudou);
		if (response != null) {
			if (response.Success) {
				loadedChapters.put(bookId+"_"+j, bookId);
				repository = new BookRepository();
				repository.markMenuOrdered(context, bookId, j);
				ApiUtil.reportCountStat(1, bookId);
			}
		}
	}

	/**
	 * When read is false, an asset copy counts as success. When read is true, assets are skipped
	 * and requestOrder contacts the server even if the chapter is saved. A "no_login" reply opens
	 * the login screen for a result with reqCode; other failures map ErrorMsg to a LoadResult and
	 * default to Error.
	 */
	public LoadResult buyChapter(Activity context, BookDetail bookInfo, boolean read, int toMenuId, String ggId, int reqCode) {
		AppConfig config = AppConfig.getInstance();
		int versionCode = config.getPackageInfo().versionCode;
		String mid = config.getMid(0);
		String userId = String.valueOf(config.getUserId());
		int pid=config.getPid();
		if(!read){
			BookRepository repository = new BookRepository();
			Boolean copyResult=repository.copyChapterFromAssets(context, bookInfo.BookId, toMenuId);
			if(copyResult)return LoadResult.SUCESS;
		}
		String is_auto_buy = SharedPrefsHelper.getStringByKey(context, "USER_CONFIG", "IS_AUTO_BUY" + bookInfo.BookId);
		if (DateTextUtils.isBlank(is_auto_buy)) {
			is_auto_buy = "2";
		}
		BookRepository repository=new BookRepository();
		ApiResponse response=repository.requestOrder(read,userId,versionCode,bookInfo.BookId,toMenuId,config.isNetworkAvailable(),mid,pid,ggId,is_auto_buy,"1");
		if (response == null) {
			return LoadResult.Error;
		} else if (!response.Success && response.Content.equals("no_login")) {
			Intent loginIntent = new Intent(context, UserLoginActivity.class);
			loginIntent.putExtra("bookInfo", bookInfo);
			loginIntent.putExtra("frompage", "read");
			context.startActivityForResult(loginIntent, reqCode);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			return LoadResult.NO_LOGIN;
		} else if (response.Success) {
			repository = new BookRepository();
			repository.markMenuOrdered(context, bookInfo.BookId, toMenuId);
		} else {
			Log.i("order", "订阅失败信息--->" + response.ErrorMsg);
			if (response.ErrorMsg.equals("nonet")) {
				return LoadResult.NO_Net;
			} else if (response.ErrorMsg.equals("noorder")) {
				return LoadResult.NO_ORDER;
			} else if (response.ErrorMsg.equals("no_money")) {
				return LoadResult.NO_MONEY;
			}
			return LoadResult.Error;
		}
		return LoadResult.SUCESS;
	}
}
