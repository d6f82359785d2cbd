/*
 * Shows one book's detail screen. The book comes either as a serialized "bookInfo" extra or from a
 * deep-link URI's book_id query parameter, and the introduce fragment is hosted in content_frame.
 * A bottom share popup offers Sina Weibo, WeChat, WeChat Moments and QQ through ShareSDK. Share
 * outcomes arrive through the PlatformActionListener callbacks, which post codes 1 to 6 to a
 * main-thread Handler that shows toasts; onDestroy nulls that handler so late callbacks are
 * dropped. The source string read in onCreate decides where the back button, the booklist button
 * and the back key go, mostly by starting MainActivity with different extras.
 */
package com.evrotia.bookv4.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookDiscuss;
import com.evrotia.bookv4.widget.FragmentBookIntroduce;
import com.evrotia.bookv4.widget.FragmentBookRelated;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import unnamed.ApiPaths;
import unnamed.BookDetail;
import unnamed.DateTextUtils;
import unnamed.FragmentListPagerAdapter;
import unnamed.SharedPrefsHelper;
import unnamed.StatTask;
import unnamed.StatisticsAgent;

/**
 * 主要功能：书籍详情
 * 
 */
@SuppressWarnings("deprecation")
public class BookDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, PlatformActionListener {
	// 内容容器
	public ViewPager viewPager;
	public FragmentBookIntroduce introduceFragment;		// 简介
	public FragmentBookRelated relatedFragment;			// 相关
	public FragmentBookDiscuss discussFragment;			// 讨论
	public BookDetail bookInfo;

	private ImageView shareButton, booklistButton, backButton, moreButton;
	private String readLastExtra;
	private BackInterceptor backInterceptor;// 委派返回事件

	private View rootView;
	private PopupWindow sharePopup;			// 分享同时悬浮在书籍详情界面的对话框

	public static final int REQUEST_CODE = 20232;
	private int tabIndex = 1;
	private int mode = 1;
	private int selectedTab;
	private FragmentListPagerAdapter bookState;
	// 从哪个activity过来
	private String fromSource;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, the
	 * main thread. Share callbacks post here by code (1 Weibo, 2 WeChat, 3 Moments, 4 QQ
	 * succeeded, 5 cancelled, 6 failed with the error text in obj), so the toasts run on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "微博分享成功", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "朋友圈分享成功",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "QQ分享成功",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "取消分享",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				// msg.obj is the Throwable's message set in onError and may be null, which string
				// concatenation renders as "null".
				Toast.makeText(getApplicationContext(), "分享失败啊"+msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		Intent intent = getIntent();
		bookInfo = (BookDetail) intent.getSerializableExtra("bookInfo");
		fromSource = intent.getStringExtra("from");

		readLastExtra = intent.getStringExtra("readLast");

		// A launching URI overrides any bookInfo extra. A new BookDetail holds only the parsed id,
		// and the source becomes "single_fisrt", which later sends back and booklist navigation to
		// MainActivity at index 0.
		Uri data = intent.getData();
		String bookId = "";
		if (data != null) {
			bookId = data.getQueryParameter("book_id");
			bookInfo = new BookDetail();
			try {
				// A non-numeric or missing book_id is only logged, and the book keeps BookDetail's
				// default id.
				bookInfo.BookId = Integer.parseInt(bookId);
			} catch (NumberFormatException e) {
				Log.e("BookDetail", "invalid book_id: " + bookId);
			}
			fromSource = "single_fisrt";
			// Written back into the activity's own intent, so code that reads getIntent()
			// afterwards sees the same book and source as a normal launch.
			intent.putExtra("bookInfo", bookInfo);
			intent.putExtra("from", fromSource);
			intent.putExtra("push", "share");
		} else
			Log.e("BookDetail", "uridata is null");
		
		// Created before the views so that onActivityResult can forward to it; it is added to
		// content_frame only after the share SDK is initialised.
		introduceFragment = new FragmentBookIntroduce();
		// 初始化界面控件
		initViews();
		initSharePopup();
		ShareSDK.initSDK(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, introduceFragment).commit();
	}

	/**
	 * 获得ViewPager的实例
	 * 
	 * @return 返回ViewPager的实例
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		rootView = findViewById(R.id.book_detail); // 分享对话框显示时的父视图
		backButton = (ImageView) findViewById(R.id.iv_back_intro);
		booklistButton = (ImageView) findViewById(R.id.iv_intro_booklist);
		shareButton = (ImageView) findViewById(R.id.iv_intro_share);

		backButton.setOnClickListener(this);
		booklistButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_intro_share: {
			// Showing the popup dims the whole window to half alpha; the popup's dismiss listener
			// sets it back to 1.0.
			if (sharePopup != null) {
				sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				setWindowAlpha(0.5f);
			}
		}
			break;
		case R.id.iv_intro_booklist: {
			StatisticsAgent.onEvent(this, "bookDetail_self");
			// For a deep-link launch, MainActivity is opened with index 0 and this activity
			// finishes with a slide-in transition.
			if (fromSource != null && fromSource.equals("single_fisrt")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", 0);
				Toast.makeText(this, this.getString(R.string.single_loading),
						Toast.LENGTH_SHORT).show();
				startActivity(intent);
				this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_sllow_out);
			} else {
				 System.out.println("要跳转到书架 ");
				 
				    // MainActivity is started with onbookshelf=1. onBackPressed then runs its own
				    // source checks, which can start MainActivity again for "wandou" or a readLast
				    // launch before finishing.
				    Intent intent = new Intent(this, MainActivity.class);
				    intent.putExtra("onbookshelf", 1);
					startActivity(intent);
					onBackPressed();
			}
		}
			break;
		case R.id.iv_back_intro:
			// Same choice as the booklist button, plus "wandou", which opens MainActivity with a
			// fade. Any other source falls back to onBackPressed.
			if (fromSource != null && fromSource.equals("wandou")) {
				startActivity(new Intent(BookDetailActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			} else if (fromSource != null && fromSource.equals("single_fisrt")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", 0);
				Toast.makeText(this, this.getString(R.string.single_loading),
						Toast.LENGTH_SHORT).show();
				startActivity(intent);
				this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_sllow_out);
			} else
				onBackPressed();
			break;
		// 分享内容到新浪微博
		case R.id.tv_sina:
			shareTo(SinaWeibo.NAME);
			break;
		// 分享内容到微信
		case R.id.tv_wechat:
			shareTo(Wechat.NAME);
			break;
		// 分享内容到朋友圈
		case R.id.tv_wechat_moment:
			shareTo(WechatMoments.NAME);
			break;
		case R.id.tv_qq:
			shareTo(QQ.NAME);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The SDK is stopped before super.onDestroy, and then the file at cachedFilePath, if set,
		// is deleted.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if (!DateTextUtils.isBlank(cachedFilePath)) {
			File picturFlie = new File(cachedFilePath);
			if (picturFlie != null && picturFlie.exists()
					&& picturFlie.isFile()) {
				picturFlie.delete();
			}
		}
		if (handler != null) {
			// Dropping queued messages and nulling the field makes the share callbacks, which copy
			// handler and null-check it, skip toasts once the screen is gone.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
		// Runs the same cleanup as onDestroy each time the screen comes back to the front, so a
		// file at cachedFilePath lives only until the next resume.
		if (!DateTextUtils.isBlank(cachedFilePath)) {
			File picturFlie = new File(cachedFilePath);
			if (picturFlie != null && picturFlie.exists()
					&& picturFlie.isFile()) {
				picturFlie.delete();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	/**
	 * Path of a file that onResume and onDestroy delete whenever it is non-blank.
	 */
	private String cachedFilePath;

	/**
	 * Builds platform-specific ShareParams from bookInfo and registers this activity as the
	 * listener, so the outcome arrives in onComplete, onCancel or onError. An unmatched platform
	 * name shares nothing but still sets the task flag and closes the popup.
	 */
	private void shareTo(String platformName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		if (platformName.equals(SinaWeibo.NAME)) {
			StatisticsAgent.onLabeledEvent(this, "button_share", "sina");
			// Weibo gets a single text with the link at the end. The book id is concatenated
			// straight onto shareSinaUrl, so id 123 gives shareSinaUrl + "123".
			sp.setText("我在示例阅读（示例文库）" + "发现一本好书《" + bookInfo.BookName + "》"
					+ "，推荐你看看" + " @示例文库官方 " + ApiPaths.shareSinaUrl 
					+ bookInfo.BookId);
			sp.setImageUrl(bookInfo.Webface);
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.setPlatformActionListener(this);
			sina.share(sp);
		} else if (platformName.equals(Wechat.NAME)) {
			StatisticsAgent.onLabeledEvent(this, "button_share", "wechat");
			// WeChat gets a webpage card titled "《BookName》-Author", with the book's Detail as
			// text and the link built from shareWechatUrl plus the id.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("《" + bookInfo.BookName + "》-" + bookInfo.Author);
			sp.setText(bookInfo.Detail);
			sp.setImageUrl(bookInfo.Webface);
			sp.setUrl(ApiPaths.shareWechatUrl + bookInfo.BookId);
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.share(sp);
		} else if (platformName.equals(WechatMoments.NAME)) {
			StatisticsAgent.onLabeledEvent(this, "button_share", "wechatMoments");
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("《" + bookInfo.BookName + "》-" + bookInfo.Author);
			// Moments uses the same title, but the text is the author rather than the detail.
			sp.setText(bookInfo.Author);
			sp.setImageUrl(bookInfo.Webface);
			sp.setUrl(ApiPaths.shareMomentsUrl + bookInfo.BookId);
			Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
			wechatMoments.setPlatformActionListener(this);
			wechatMoments.share(sp);
		} else if (platformName.equals(QQ.NAME)) {
			StatisticsAgent.onLabeledEvent(this, "button_share", "qq");
			sp.setTitle(bookInfo.BookName);
			sp.setText(bookInfo.Detail);
			sp.setImageUrl(bookInfo.Webface);
			// QQ takes its link through setTitleUrl rather than setUrl, with the plain book name
			// as the title.
			sp.setTitleUrl(ApiPaths.shareQqUrl + bookInfo.BookId);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(this);
			qq.share(sp);
		}
		// Records task 13 for this ggid in the "task" preferences as soon as a share is started,
		// before any callback reports the outcome. It writes only when ggid is non-null and the
		// flag is not already true.
		String ggid = SharedPrefsHelper.getString(this, "ggid");
		if(!SharedPrefsHelper.getBoolean(this, "task", ggid+"_"+13) && ggid!=null) {
			SharedPrefsHelper.putBoolean(this, "task", ggid+"_"+13, true);
		}
		// Dismissing triggers the popup's dismiss listener, which restores the window alpha.
		sharePopup.dismiss();
	}

	/**
	 * copy 文件
	 * 
	 * @param file1
	 *            源文件路径
	 * @param file2
	 *            目标文件路径
	 * @throws IOException
	 */
	public void copyFile(String file1, String file2) throws IOException {
		// Any exception from reading or writing is caught and printed here, so the declared
		// IOException never reaches the caller and a failed copy returns normally.
		try {
			byte[] temp = readFile(file1);
			writeFile(file2, temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取内容
	 * 
	 * @throws Exception
	 */
	public byte[] readFile(String file) throws Exception {
		// Reads the whole file into memory in 1 KB chunks. A 3,000-byte file takes reads of 1024,
		// 1024 and 952 bytes before read returns -1.
		File aFile = new File(file);
		FileInputStream fio = new FileInputStream(aFile);
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		// 每次读取1kb
		byte[] b = new byte[1024];
		int len = 0;
		while ((len = fio.read(b)) != -1) {
			byteout.write(b, 0, len);
		}
		byte[] temp = byteout.toByteArray();
		fio.close();
		byteout.close();
		return temp;
	}

	/**
	 * 写入文件
	 * 
	 * @throws Exception
	 */
	public void writeFile(String file, byte[] content) throws Exception {
		File tempFile = new File(file);
		// FileOutputStream creates the file or truncates an existing one, so content replaces
		// whatever was there.
		FileOutputStream fot = new FileOutputStream(tempFile);
		fot.write(content);
		fot.close();
	}

	/**
	 * 切换到指定页
	 */
	@TargetApi(9)
	public void selectPage(int index) {
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onBackPressed() {
		
		// The three checks are separate ifs, not an else-if chain, so more than one can start
		// MainActivity before super.onBackPressed finishes this activity.
		if (readLastExtra != null && readLastExtra.equals("readLast")) {
			startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
		}
		if (fromSource != null && fromSource.equals("single_fisrt")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 0);
			Toast.makeText(this, this.getString(R.string.single_loading),
					Toast.LENGTH_SHORT).show();
			startActivity(intent);
		}
		if (fromSource != null && fromSource.equals("wandou")) {
			startActivity(new Intent(BookDetailActivity.this,
					MainActivity.class));
		}
		
		super.onBackPressed();
		// Applied after super.onBackPressed so that finishing uses a fade-in and slide-right-out.
		overridePendingTransition(R.anim.alpha_in,
				R.anim.push_right_out);
	}

	/**
	 * 初始化分享对话框
	 */
	public void initSharePopup() {
		// Full-width, wrap-height popup. It is focusable and outside-touchable with a background
		// set, so taps outside it close it.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.view_share_dialog, null);
		sharePopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		sharePopup.setContentView(layout);
		sharePopup.setFocusable(true);
		sharePopup.setBackgroundDrawable(this
				.getResources().getDrawable(R.color.half_gray_transparent));
		sharePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		sharePopup.setOutsideTouchable(true);

		View tvWeixin = layout.findViewById(R.id.tv_wechat);
		View tvFriend = layout.findViewById(R.id.tv_wechat_moment);
		View tvQQ = layout.findViewById(R.id.tv_qq);
		View tvSina = layout.findViewById(R.id.tv_sina);
		// QQ
		tvQQ.setOnClickListener(this);
		// 微信
		tvWeixin.setOnClickListener(this);
		// 朋友圈
		tvFriend.setOnClickListener(this);
		// 新浪微博
		tvSina.setOnClickListener(this);

		// Fires on any dismissal, whether from an outside tap, the back key or shareTo, and undoes
		// the dimming applied in onClick.
		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复背景透明度
				setWindowAlpha(1.0f);
			}
		});
	}

	/**
	 * 设置背景的透明度
	 */
	public void setWindowAlpha(float f) {
		// Changes the alpha of the whole activity window, not just the content view; 0.5 dims it
		// and 1.0 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	public void setBackInterceptor(BackInterceptor backInterceptor) {
		this.backInterceptor = backInterceptor;
	}

	/**
	 * 返回事件拦截接口
	 */
	public interface BackInterceptor {
		/**
		 * Implementations are stored through setBackInterceptor; intercept returns a boolean.
		 */
		public boolean intercept();
	}

	/**
	 * Each share callback reads handler into a local once, so a null set by onDestroy between the
	 * check and the send cannot cause a NullPointerException.
	 */
	public void onCancel(Platform platform, int arg1) {
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(5);
		}
	}

	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		Handler h = handler;
		if (h == null) {
			// 界面已销毁，不再提示
		} else if (platform.getName().equals(SinaWeibo.NAME)) {
			h.sendEmptyMessage(1);
		} else if (platform.getName().equals(Wechat.NAME)) {
			h.sendEmptyMessage(2);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			h.sendEmptyMessage(3);
		} else if (platform.getName().equals(QQ.NAME)) {
			h.sendEmptyMessage(4);
		}
		// Both lines run for every completion, even after destroy when no toast is shown; the
		// StatTask is created with this activity as its context.
		Log.e("BookDetailActicity", "name:" + platform.getName());
		new StatTask(this, "39|1").execute();
	}

	public void onError(Platform platform, int arg1, Throwable error) {
		error.printStackTrace();
		// The error's message travels in obj so that the toast for code 6 can show it.
		Message message = new Message();
		message.what = 6;
		message.obj = error.getMessage();
		Handler h = handler;
		if (h != null) {
			h.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 10045 and 19 are forwarded to the introduce fragment; other results
		// stop at super.
		if (requestCode == 10045) {
			if (introduceFragment != null) {
				introduceFragment.onActivityResult(requestCode, resultCode,
						data);
			}
		} else if (requestCode == 19) {
			if (introduceFragment != null) {
				introduceFragment.onActivityResult(requestCode, resultCode,
						data);
			}
		}
	}

	/**
	 * Handles the "clear_window" action. The boolean extra "flag", which defaults to true when
	 * absent, is saved under theme/dayOrNight and then passed to applyTheme.
	 */
	class ClearWindowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("clear_window")) {
				boolean flag = intent.getBooleanExtra("flag", true);
				SharedPrefsHelper.putBoolean(BookDetailActivity.this, "theme", "dayOrNight", flag);
				applyTheme(flag);
			}
		}

	}

	private ClearWindowReceiver clearWindowReceiver;

	public void registerClearReceiver(String action) {
		// Each call creates a new receiver and overwrites the field, so unregisterClearReceiver
		// removes only the most recent one and must follow a register call.
		clearWindowReceiver = new ClearWindowReceiver();
		IntentFilter filter = new IntentFilter(action);
		registerReceiver(clearWindowReceiver, filter);
	}

	public void unregisterClearReceiver() {
		unregisterReceiver(clearWindowReceiver);
	}
	/**
	 * Maps page index 0, 1 and 2 to the introduce, related and discuss names; any other index
	 * yields an empty string.
	 */
	private String getPageName(int index) {
		String pageName = "";
		switch (index) {
		case 0:
			pageName = "book_introduce";
			break;
		case 1:
			pageName = "book_relatived";
			break;
		case 2:
			pageName = "book_discuss";
			break;
		default:
			break;
		}
		return pageName;
	}
}
