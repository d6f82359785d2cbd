/*
 * Drives the reading screen's bottom menu and its settings popup: background colour, brightness,
 * font size, night mode, auto-read, orientation, and jumps to the catalogue, download, comments,
 * reward, order and web pages. Most actions are not applied here. They are saved through
 * DisplayHelper or SharedPrefsHelper and then reported to the host's Handler as MSG_* messages, so
 * the reading page redraws itself. The constructor must run in its set order because later steps
 * read fields filled by earlier ones. Click events from both the menu and the popup all pass
 * through one onClick switch on view id.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.UseFontActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ErrMsgView;

import java.util.ArrayList;
import java.util.List;

public class ReadMenuController implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Divisors of the screen width in pixels. The smaller divisor gives the larger bound, so MAX
	 * uses 10 and MIN uses 30.
	 */
	private final static int MAX_FONT_DIVISOR = 10;
	private final static int MIN_FONT_DIVISOR = 30;
	/**
	 * Request codes for startActivityForResult. The host activity has to match them in its result
	 * handling.
	 */
	public static final int REQUEST_MENU = 1001;
	public static final int REQUEST_READ_SETTING = 1002;
	public static final int REQUEST_USE_FONT = 1003;

	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	// 字体大小默认值（普通字体大小）
	public int defaultFontSize = 32;

	/**
	 * The what values sent to the host Handler. The host's handleMessage must interpret each of
	 * them.
	 */
	public static final int MSG_BG_CHANGED = 10016;
	public static final int MSG_FONT_SIZE_CHANGED = 10017;
	public static final int MSG_NIGHT_CHANGED = 10018;
	public static final int MSG_REFRESH = 10019;
	public static final int MSG_ADD_LABEL = 10020;
	public static final int MSG_AUTO_READ = 10022;
	public static final int MSG_BACK = 10024;
	public static final int MSG_ORIENTATION = 10026;
	public static final int MSG_VOICE = 10028;  //点击后听书的消息

	private Activity activity;
	/**
	 * 阅读页面根布局
	 */
	private View rootView;
	/** 阅读设置窗口 */
	public PopupWindow settingPopup;
	/** 阅读页面菜单布局 */
	public View readMenuView;

	private TextView tvReadingMenu;
	private TextView tvReadingDownload;
	private TextView tvReadingSetting;
	private TextView tvReadingNight;
	private TextView tvReadingComment;

	public ImageView labelIcon;
	private ImageView ivBackReading;
	private ImageView ivReadingRefresh;
	private ImageView ivReadingIntro;
	private ImageView rewardIcon;
	private ImageView ivReadingVoice;

	private LinearLayout bottomMenuLayout;
	private RelativeLayout headLayout;
	public View topLine;
	public View bottomLine;

	private RelativeLayout popupBottomLayout;

	// 屏幕宽高
	private int screenWidth, screenHeight;
	/**
	 * 字符大小最大值
	 */
	private float maxFontSize;
	/**
	 * 字符大小最小值
	 */
	private float minFontSize;
	/**
	 * 阅读背景
	 */
	private DollGridView bgGridView;
	private ReadBgAdapter bgAdapter;
	/**
	 * 系统亮度
	 */
	private CheckBox systemBrightnessCheck;
	/**
	 * 亮度进度
	 */
	private SeekBar brightnessSeekBar;
	/**
	 * 字符大小
	 */
	private TextView fontSizeText;
	private ImageView fontAddIcon;
	private ImageView fontReduceIcon;
	/**
	 * 更多设置
	 */
	private TextView moreSettingText;
	/**
	 * 自动阅读
	 */
	private TextView autoReadText;
	/**
	 * 横竖屏切换
	 */
	private TextView orientationText;
	/**阅读界面横竖屏图标*/
	private ImageView orientationIcon;
	private List<ReadBgItem> bgList = new ArrayList<ReadBgItem>();
	/**
	 * 亮度最小值
	 */
	private int minBrightness = 30;
	/**
	 * Index of the selected background. It is used both in bgList and in
	 * ReaderApplication.lightThemeColors, so the two must stay the same length.
	 */
	private int bgIndex;

	/**
	 * Owned by the host reading page. Every MSG_* message and every delayed page jump is routed
	 * through it.
	 */
	private Handler handler;
	private int[] bgResIds = {
			R.drawable.selector_setting_bg1,
			R.drawable.selector_setting_bg2,
			R.drawable.selector_setting_bg3,
			R.drawable.selector_setting_bg4,
			R.drawable.selector_setting_bg5,
			R.drawable.selector_setting_bg6, };

	/**
	 * Set only while the user drags the brightness bar. Because of this, setProgress calls made
	 * while loading settings do not change the window brightness.
	 */
	private boolean isTrackingBrightness = false;

	private BookDetail bookInfo;
	private String fromPage;
	/**
	 * Chapter id of the current page. The host assigns it directly, and the download page receives
	 * it as the "menuid" extra.
	 */
	public int menuId;
	private String userGgid;

	/**
	 * The steps run in a fixed order for these reasons. computeFontSizeRange must run first,
	 * because the popup setup reads defaultFontSize and the bounds. bindMenuViews must run before
	 * applyNightStyle, because applyNightStyle writes to tvReadingNight and the two divider lines.
	 */
	public ReadMenuController(Activity activity, View rootView, String fromPage,
	                          int bgIndex, int screenWidth, int screenHeight, Handler handler,
	                          BookDetail bookInfo) {
		super();
		this.activity = activity;
		this.fromPage = fromPage;
		this.rootView = rootView;
		this.bgIndex = bgIndex;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.handler = handler;
		this.bookInfo = bookInfo;

		// Read only once, here. A login that happens later is not seen by the task flags in
		// onClick, but the reward button re-reads the id on every click.
		userGgid = SharedPrefsHelper.getString2(activity, "ggid");

		// 字符大小范围
		computeFontSizeRange();

		// 设置数据相关
		restoreBrightness();
		bindMenuViews();
		initPopupSettings();
		//显示阅读模式是白天还是夜晚状态
		applyNightStyle(DisplayHelper.getInstance(activity).getBoolean("nightstyle", false));

		AppLog.e("width:" + screenWidth + "," + "height:" + screenHeight);
	}

	/**
	 * 恢复阅读亮度
	 */
	private void restoreBrightness() {

		// If the system setting is missing, the exception skips the whole block, so the window
		// keeps its current brightness.
		int brightness = minBrightness;

		try {
			brightness = android.provider.Settings.System.getInt(
					activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// The current system brightness is only the fallback for the saved "rdbrightness". A
			// stored value always takes priority.
			brightness = DateTextUtils.toIntSafe(DisplayHelper.getInstance(activity).getString(
					"rdbrightness", brightness + ""));
			// The value -255 becomes -1.0f in setScreenBrightness, and a negative window
			// brightness tells the platform to use the system brightness.
			setScreenBrightness(DisplayHelper.getInstance(activity).getBoolean(
					"rdbrightnessSystem", true) ? -255 : brightness);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the 0 to 255 scale onto the window's 0.0 to 1.0 brightness. For example, 30 gives about
	 * 0.118, and -255 gives -1.0, which means follow the system. The change affects only this
	 * window, not the system setting.
	 */
	private void setScreenBrightness(int brightness) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		float f = brightness / 255.0f;
		params.screenBrightness = f;
		activity.getWindow().setAttributes(params);
	}

	// 绑定控制阅读菜单的控件
	private void bindMenuViews() {
		// 阅读主界面工具栏
		readMenuView = rootView.findViewById(R.id.lo_reading_setting);
		topLine = rootView.findViewById(R.id.read_top_line);
		bottomLine = rootView.findViewById(R.id.read_bottom_line);
		// The menu starts hidden. hideBottomMenu only hides it when it is visible, so some other
		// code is responsible for showing it.
		readMenuView.setVisibility(View.GONE);
		
		tvReadingMenu = (TextView) rootView.findViewById(R.id.tv_reading_menu);
		tvReadingDownload = (TextView) rootView
				.findViewById(R.id.tv_reading_download);
		tvReadingSetting = (TextView) rootView
				.findViewById(R.id.tv_reading_setting);
		tvReadingNight = (TextView) rootView.findViewById(R.id.tv_reading_night);
		tvReadingComment = (TextView) rootView
				.findViewById(R.id.tv_reading_comment);

		labelIcon = (ImageView) rootView.findViewById(R.id.iv_reading_label);
		ivBackReading = (ImageView) rootView.findViewById(R.id.iv_back_reading);

		bottomMenuLayout = (LinearLayout) rootView
				.findViewById(R.id.lo_reading_bottom);
		headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_read_head);

		ivReadingRefresh = (ImageView) rootView.findViewById(R.id.iv_reading_refresh);
		ivReadingIntro = (ImageView) rootView.findViewById(R.id.iv_reading_intro);
		rewardIcon = (ImageView) rootView.findViewById(R.id.reward_iv);
		ivReadingVoice = (ImageView)rootView.findViewById(R.id.iv_reading_voice);
		ivReadingRefresh.setVisibility(View.GONE);

		tvReadingSetting.setOnClickListener(this);
		tvReadingMenu.setOnClickListener(this);
		tvReadingDownload.setOnClickListener(this);
		tvReadingComment.setOnClickListener(this);
		ivReadingRefresh.setOnClickListener(this);
		ivReadingIntro.setOnClickListener(this);
		rewardIcon.setOnClickListener(this);

		// The book-intro icon appears only when the reader was opened with fromPage equal to
		// "bookself". A blank or null value hides the icon.
		if (!DateTextUtils.isBlank(fromPage) && fromPage.equals("bookself")) {
			ivReadingIntro.setVisibility(View.VISIBLE);
		} else {
			ivReadingIntro.setVisibility(View.GONE);
		}

		// A tap on the menu's background area itself closes the menu (see the lo_reading_setting
		// case).
		readMenuView.setOnClickListener(this);
		tvReadingNight.setOnClickListener(this);
		ivBackReading.setOnClickListener(this);
		labelIcon.setOnClickListener(this);
		ivReadingVoice.setOnClickListener(this);
	}

	/**
	 * Builds the settings popup once and reuses it for every tap on the setting button. It is
	 * focusable, and together with the transparent background and outside-touchable flag, this
	 * lets a touch outside the popup or the back key dismiss it.
	 */
	public void initPopupSettings() {

		View settingView = LayoutInflater.from(activity).inflate(R.layout.activity_read_pop_setting,
				null);
		settingPopup = new PopupWindow(settingView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		settingPopup.setContentView(settingView);
		// 获取焦点
		settingPopup.setFocusable(true);
		// 设置可以用户点击外部退出和触摸
		settingPopup.setBackgroundDrawable(activity.getResources().getDrawable(
				android.R.color.transparent));
		settingPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		settingPopup.setOutsideTouchable(true);

		popupBottomLayout = (RelativeLayout) settingView
				.findViewById(R.id.lo_reading_setting_bottom);

		bgGridView = (DollGridView) settingView
				.findViewById(R.id.gr_read_setting_bg);
		bgGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {

				StatisticsAgent.onEvent(activity, "background", "background"
						+ position);

				// Clears the old selection before moving bgIndex. Doing it the other way round
				// would leave two items marked as selected.
				bgList.get(bgIndex).setSelect(false);
				bgIndex = position;
				bgList.get(bgIndex).setSelect(true);

				DisplayHelper.getInstance(activity).putString("readstyle",
						Integer.toString(position));
				bgAdapter.notifyDataSetChanged();
				// Choosing a background always leaves night mode. The flag is saved as false and
				// the night icon is reset to match.
				DisplayHelper.getInstance(activity).putBoolean("nightstyle", false);
				applyNightStyle(false);
				// The position is sent as msg.obj (an Integer), so the host can apply the new
				// background.
				handler.obtainMessage(MSG_BG_CHANGED, position).sendToTarget();

				// The "clear_window" broadcast carries false here, which means not night mode.
				// This is the same flag that the night toggle sends.
				Intent intent = new Intent("clear_window");
				intent.putExtra("flag", false);
				activity.sendBroadcast(intent);
			}
		});

		// 控制亮度的控件
		systemBrightnessCheck = (CheckBox) settingView
				.findViewById(R.id.cb_reading_light_system);
		brightnessSeekBar = (SeekBar) settingView
				.findViewById(R.id.sb_light_size);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
		systemBrightnessCheck.setOnCheckedChangeListener(this);

		// 控制字符大小的控件
		fontAddIcon = (ImageView) settingView
				.findViewById(R.id.iv_word_size_add);
		fontReduceIcon = (ImageView) settingView
				.findViewById(R.id.iv_word_size_reduce);
		fontSizeText = (TextView) settingView.findViewById(R.id.tv_word_size);
		TextView sysFontView = (TextView) settingView.findViewById(R.id.sys_tv);
		fontAddIcon.setOnClickListener(this);
		fontReduceIcon.setOnClickListener(this);
		sysFontView.setOnClickListener(this);

		// 控制更多设置面板的按钮
		moreSettingText = (TextView) settingView
				.findViewById(R.id.bt_reading_setting_more);
		autoReadText = (TextView) settingView
				.findViewById(R.id.bt_reading_setting_auto);
		orientationText = (TextView) settingView
				.findViewById(R.id.bt_reading_orientation);
		orientationIcon = (ImageView) settingView.findViewById(R.id.icon_ori);
		
		View autoLayout = settingView.findViewById(R.id.auto_layout);
		View orientationLayout = settingView.findViewById(R.id.orientation_layout);
		View setMoreLayout = settingView.findViewById(R.id.set_more_layout);

		// The label offers the opposite of the current layout. A tall screen shows "switch to
		// landscape", and a wide screen shows "switch to portrait".
		if (screenHeight > screenWidth) { // 竖屏
			orientationText.setText(R.string.orientation_land);
			orientationIcon.setImageResource(R.drawable.icon_read_hor);
		} else { // 横屏
			orientationText.setText(R.string.orientation_por);
			orientationIcon.setImageResource(R.drawable.icon_read_por);
		}

		autoLayout.setOnClickListener(this);
		orientationLayout.setOnClickListener(this);
		setMoreLayout.setOnClickListener(this);
		// loadBackgrounds must run after the views above are found, because it fills the grid, the
		// brightness checkbox, the seek bar and the font text.
		loadBackgrounds();

		updateFontSizeButtons();
	}

	/**
	 * 加载设置的数据
	 */
	public void refreshSettingState() {
		// Re-syncs the popup with the saved settings, so changes made on other pages show up when
		// it opens again.
		for (int i = 0; i < bgList.size(); i++) {
			bgList.get(i).setSelect(false);
		}

		// Integer.parseInt throws if "readstyle" is not numeric. The index must also be smaller
		// than bgList.size(), otherwise get throws.
		bgIndex = Integer.parseInt(DisplayHelper.getInstance(activity).getString("readstyle", "0"));
		bgList.get(bgIndex).setSelect(true);
		bgAdapter.notifyDataSetChanged();

		if (DisplayHelper.getInstance(activity).getBoolean("rdbrightnessSystem", true)) {
			// setChecked calls onCheckedChanged only when the state actually changes, and that
			// call then reapplies the brightness and the saved flag.
			systemBrightnessCheck.setChecked(true);
		} else {
			systemBrightnessCheck.setChecked(false);
		}
		int brightness = DateTextUtils.toIntSafe(DisplayHelper.getInstance(
				activity).getString("rdbrightness", minBrightness + ""));
		// The seek bar starts at 0, which corresponds to minBrightness. A stored value of 130
		// therefore gives progress 100.
		brightnessSeekBar.setProgress(brightness - minBrightness);
		onClick(systemBrightnessCheck);

		String fontSize = DisplayHelper.getInstance(activity).getString(
				"rdfontsize", defaultFontSize + "");
		if (!DateTextUtils.isBlank(fontSize)) {
			fontSizeText.setText(fontSize);
		}
	}

	/**
	 * 设置阅读背景
	 */
	private void loadBackgrounds() {
		// Rebuilds one item per light theme colour. Only the item at bgIndex is marked selected.
		bgList.clear();
		for (int i = 0; i < ReaderApplication.lightThemeColors.length; i++) {
			ReadBgItem item = new ReadBgItem();
			item.setBg(ReaderApplication.lightThemeColors[i]);
			if (bgIndex == i) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			bgList.add(item);
		}
		bgAdapter = new ReadBgAdapter(activity, bgList);
		bgGridView.setAdapter(bgAdapter);

		if (DisplayHelper.getInstance(activity).getBoolean("rdbrightnessSystem", true)) {
			systemBrightnessCheck.setChecked(true);
		}

		String fontSize = DisplayHelper.getInstance(activity).getString(
				"rdfontsize", defaultFontSize + "");
		if (!DateTextUtils.isBlank(fontSize)) {
			fontSizeText.setText(fontSize);
		}

		// Writes the font size back, so the first run saves the screen-derived default. Later
		// reads that fall back to defaultFontSize then find this stored value instead.
		DisplayHelper.getInstance(activity).putString("rdfontsize", fontSize);

		int brightness = DateTextUtils.toIntSafe(DisplayHelper.getInstance(
				activity).getString("rdbrightness", minBrightness + ""));
		brightnessSeekBar.setProgress(brightness - minBrightness);
	}

	/**
	 * 计算字体大小范围
	 */
	private void computeFontSizeRange() {
		// Integer division happens before the result is stored as a float. For example, with a
		// width of 1080: min = 36, max = 108, and default = (108 - 36) / 3 + 36 = 60. With a width
		// of 720: 24, 72 and 40.
		minFontSize = screenWidth / MIN_FONT_DIVISOR;
		maxFontSize = screenWidth / MAX_FONT_DIVISOR;
		defaultFontSize = (int) (maxFontSize - minFontSize) / 3 + (int) minFontSize;
	}

	/**
	 * 阅读设置窗口字号控制按钮状态更新
	 */
	private void updateFontSizeButtons() {
		// Integer.valueOf throws if the stored "rdfontsize" is not an integer.
		int currentFontSizeVal = Integer.valueOf(DisplayHelper.getInstance(activity)
				.getString("rdfontsize", String.valueOf(defaultFontSize)));
		// The comparison checks for exact equality with the float bounds. A button turns off only
		// when the stored size has reached the bound exactly, which is what the one-step add and
		// reduce buttons produce.
		fontAddIcon.setEnabled(currentFontSizeVal != maxFontSize);
		fontReduceIcon.setEnabled(currentFontSizeVal != minFontSize);
	}

	/**
	 * 根据是否夜晚阅读状态设置相应图标与底部菜单栏（及阅读设置弹窗）状态
	 *
	 * @param isNightMode
	 */
	private void applyNightStyle(boolean isNightMode) {

		// The night icon shows the mode the button switches to. The text shows the day label while
		// in night mode and the night label otherwise.
		Drawable drawable;

		if (isNightMode) {
			drawable = activity.getResources().getDrawable(R.drawable.book_read_night_night);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvReadingNight.setCompoundDrawables(null, drawable, null, null);
		} else {
			drawable = activity.getResources().getDrawable(R.drawable.book_read_night_day);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvReadingNight.setCompoundDrawables(null, drawable, null, null);
		}
		tvReadingNight.setText(isNightMode ? activity.getResources().getString(
				R.string.book_read_tv_day) : activity.getResources().getString(R.string.book_read_tv_night));
		//书籍阅读界面底部菜单上一行的分界线
		topLine.setBackgroundResource(isNightMode ? R.color._262626 : R.color._e6e6e6);
		bottomLine.setBackgroundResource(isNightMode ? R.color._262626 : R.color._e6e6e6);
	}

	/**
	 * 阅读设置页面的滑动条进度的监听器
	 */
	private OnSeekBarChangeListener brightnessListener = new OnSeekBarChangeListener() {

		// 进度停止改变时
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The level is saved only when the drag ends. It is stored as progress plus
			// minBrightness, so a progress of 70 is saved as "100".
			isTrackingBrightness = false;
			DisplayHelper.getInstance(activity).putString("rdbrightness",
					seekBar.getProgress() + minBrightness + "");
		}

		// 进度开始改变
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Starting a drag switches off "follow system brightness". Unchecking the box fires
			// onCheckedChanged, which applies the saved manual level before the drag values take
			// over.
			isTrackingBrightness = true;
			systemBrightnessCheck.setChecked(false);
			DisplayHelper.getInstance(activity).putBoolean("rdbrightnessSystem", false);
		}

		// 进度改变
		public void onProgressChanged(SeekBar seekBar, int progress,
		                              boolean fromUser) {
			// Brightness follows the finger live while dragging, but the value is saved only in
			// onStopTrackingTouch.
			if (isTrackingBrightness) {
				setScreenBrightness(seekBar.getProgress() + minBrightness);
			}
		}
	};

	/**
	 * Handles every clickable view in both the menu and the popup. Most branches first hide the
	 * menu and set the system bars before they leave for another page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_reading_menu:
				hideBottomMenu();
				this.hideStatusBar();
				final Intent intent = new Intent();
				intent.putExtra("bookId", bookInfo.BookId);
				intent.setClass(activity, BookMenuActivity.class);
				// The catalogue page returns under REQUEST_MENU. The book id goes in as "bookId".
				activity.startActivityForResult(intent, REQUEST_MENU);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;

			case R.id.tv_reading_download:
				//当点击缓存按钮后  隐藏底部菜单栏
				hideBottomMenu();
				this.hideStatusBar();
				final Intent downLoadIntent = new Intent(activity, OfflineDnldChapterActvity.class);
				downLoadIntent.putExtra("bookInfo", bookInfo);
				//把目前阅读的章节id传递给章节选择界面
				downLoadIntent.putExtra("menuid", menuId);
				// The value 1 marks that the download page was opened from the reading page.
				// menuId tells that page which chapter is currently shown.
				downLoadIntent.putExtra("fromReadPage", 1); // 从阅读界面去下载界面
				activity.startActivity(downLoadIntent);
				activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
				break;

			case R.id.tv_reading_setting:
				StatisticsAgent.onEvent(activity, "reading_setting",
						"reading_popup");
				this.hideBottomMenu();
				// The popup is anchored to the bottom of the root view. The bottom menu is hidden
				// first, so only the popup is on screen.
				if (null != settingPopup) {
					settingPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
				break;

			case R.id.tv_reading_night:
				// Records the per-user task entry "<ggid>_11" the first time night mode is
				// toggled. Nothing is recorded while no user id is stored.
				if (!SharedPrefsHelper.getBoolean2(
						activity, "task", userGgid + "_" + 11)
						&& userGgid != null) {
					SharedPrefsHelper.putBoolean2(activity,
							"task", userGgid + "_" + 11, true);
				}
				StatisticsAgent.onEvent(activity, "daynight_mode",
						"reading");
				// flag表示是否切换为夜间模式
				boolean flag = true;
				// The toggle reads the saved flag rather than the view state. Leaving night mode
				// sends FLAG_ON as msg.obj, and entering it sends 2. The broadcast then carries
				// the new night state as "flag".
				if (DisplayHelper.getInstance(activity).getBoolean("nightstyle", false)) {
					//当前为夜间模式时 点击按钮 切换为白天模式
					DisplayHelper.getInstance(activity).putBoolean("nightstyle", false);
					handler.obtainMessage(MSG_NIGHT_CHANGED, FLAG_ON)
							.sendToTarget();
					flag = false;
				} else {
					DisplayHelper.getInstance(activity).putBoolean("nightstyle", true);
					handler.obtainMessage(MSG_NIGHT_CHANGED, 2)
							.sendToTarget();
				}

				final Intent i = new Intent("clear_window");
				i.putExtra("flag", flag);
				activity.sendBroadcast(i);

				// Re-reads the flag that was just written, so the icon and divider lines always
				// match the stored state.
				applyNightStyle(DisplayHelper.getInstance(activity).getBoolean("nightstyle", false));
				break;

			case R.id.tv_reading_comment:
				StatisticsAgent.onEvent(activity, "discussion_board",
						"reading");
				// 跳转话题详情
				final Intent topicIntent = new Intent(activity, BookReadTopicActivity.class);
				topicIntent.putExtra("bookInfo", bookInfo);

				// The comment page and the intro page both use request code 32021.
				activity.startActivityForResult(topicIntent, 32021);
				activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
				break;

			case R.id.iv_back_reading:
				// The back icon only notifies the host. Closing the reader is left to the host
				// handler.
				final Message msg = handler.obtainMessage(MSG_BACK, null);

				msg.sendToTarget();
				break;

			case R.id.iv_reading_label:
				StatisticsAgent.onSimpleEvent(activity, "add_sign");
				final Message msgLabel = handler.obtainMessage(MSG_ADD_LABEL, null);

				msgLabel.sendToTarget();
				break;
			case R.id.iv_reading_refresh:
				hideBottomMenu();
				final Message refreshMsg = handler.obtainMessage(MSG_REFRESH, null);

				refreshMsg.sendToTarget();
				break;
			// 阅读界面"听书"图标的点击事件
			case R.id.iv_reading_voice:
				hideBottomMenu();
				final Message voiceMessage = handler.obtainMessage(MSG_VOICE, null);
				voiceMessage.sendToTarget();
				break;
			// Steps the size by exactly one within the bounds. For example, a stored 60 with max
			// 108 becomes 61: the label, the preference and the MSG_FONT_SIZE_CHANGED obj all get
			// 61. At the bound nothing changes except the button states.
			case R.id.iv_word_size_add:
				int currentFontSizeValAdd = Integer.valueOf(
						DisplayHelper.getInstance(activity).getString("rdfontsize",
								String.valueOf(defaultFontSize)));
				if (currentFontSizeValAdd < maxFontSize) {
					fontSizeText.setText("" + (currentFontSizeValAdd + 1));
					DisplayHelper.getInstance(activity)
							.putString("rdfontsize",
									String.valueOf(currentFontSizeValAdd + 1));
					handler.obtainMessage(MSG_FONT_SIZE_CHANGED,
							currentFontSizeValAdd + 1).sendToTarget();
				}
				// Runs even when the size did not change, so the button states always match the
				// stored value.
				updateFontSizeButtons();
				break;

			case R.id.iv_word_size_reduce:
				int currentFontSizeValReduce = Integer.valueOf(
						DisplayHelper.getInstance(activity).getString("rdfontsize",
								String.valueOf(defaultFontSize)));
				if (currentFontSizeValReduce > minFontSize) {
					fontSizeText.setText("" + (currentFontSizeValReduce - 1));
					DisplayHelper.getInstance(activity)
							.putString("rdfontsize",
									String.valueOf(currentFontSizeValReduce - 1));
					handler.obtainMessage(MSG_FONT_SIZE_CHANGED,
							currentFontSizeValReduce - 1).sendToTarget();
				}
				updateFontSizeButtons();
				break;

			case R.id.reward_iv:
				StatisticsAgent.onEvent(activity, "reward", "reading");

				String ggid = SharedPrefsHelper.getString2(activity,
						"ggid");

				// A stored, non-empty ggid counts as logged in and opens the reward page with type
				// 0. Otherwise the login page opens with frompage "reward".
				if (ggid != null && !ggid.equals("")) {
					Intent iReward = new Intent(activity, RewardActivity.class);
					iReward.putExtra("bookInfo", bookInfo);
					iReward.putExtra("bookId", bookInfo.BookId);
					iReward.putExtra("type", 0);

					activity.startActivity(iReward);
					activity.overridePendingTransition(R.anim.push_up_in,
							R.anim.alpha_out);
				} else {
					Intent iLogin = new Intent(activity,
							UserLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("frompage", "reward");
					iLogin.putExtras(bundle);
					activity.startActivity(iLogin);
				}

				break;

			case R.id.auto_layout:
				StatisticsAgent.onEvent(activity, "reading_habit", "auto");

				// Records task "<ggid>_9" the first time auto-read is used by a stored user.
				if (!SharedPrefsHelper.getBoolean2(
						activity, "task", userGgid + "_" + 9)
						&& userGgid != null) {

					SharedPrefsHelper.putBoolean2(activity,
							"task", userGgid + "_" + 9, true);
				}

				// 先隐藏底部菜单，再通知阅读页面开启自动阅读
				hideBottomMenu();
				hideStatusBar();

				// The popup is closed before MSG_AUTO_READ is sent, so it does not cover the page
				// while auto-reading runs.
				if (settingPopup != null) {
					settingPopup.dismiss();
				}
				final Message msgAuto = this.handler.obtainMessage(MSG_AUTO_READ, null);
				msgAuto.sendToTarget();
				break;

			case R.id.orientation_layout:
				// Logs the orientation the screen is in before the switch. The switch itself is
				// done by the host when it receives MSG_ORIENTATION.
				if (screenHeight > screenWidth) { // 竖屏
					StatisticsAgent.onEvent(activity, "click_oritation",
							"portait");
				} else { // 横屏
					StatisticsAgent.onEvent(activity, "click_oritation",
							"landscape");
				}

				// 通知阅读页面，设置横竖屏
				hideBottomMenu();
				hideStatusBar();

				if (settingPopup != null) {
					settingPopup.dismiss();
				}
				final Message msgOri = this.handler.obtainMessage(MSG_ORIENTATION, null);
				msgOri.sendToTarget();
				break;

			case R.id.set_more_layout:
				// 隐藏底部菜单【跳转新页面之前隐藏底部菜单】
				hideBottomMenu();
				hideStatusBar();
				if (settingPopup != null) {
					settingPopup.dismiss();
				}

				final Intent intentSetting = new Intent(activity, ReadSettingActivity.class);
				intentSetting.putExtra("bookId", bookInfo.BookId);

				// The more-settings page returns under REQUEST_READ_SETTING. Settings changed
				// there are picked up later by refreshSettingState.
				activity.startActivityForResult(intentSetting, REQUEST_READ_SETTING);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;

			case R.id.lo_reading_setting:
				hideBottomMenu();
				break;

			case R.id.iv_reading_intro:
				Intent introIntent = new Intent(activity, BookDetailActivity.class);
				introIntent.putExtra("bookInfo", bookInfo);

				// The detail page is launched first, and then this reading activity is finished,
				// so going back from the detail page does not return here.
				activity.startActivityForResult(introIntent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				// 关闭当前阅读页面
				activity.finish();
				break;

			// Closes the popup only if it is showing, then opens the font page under
			// REQUEST_USE_FONT.
			case R.id.sys_tv:
				if (settingPopup != null) {
					if (settingPopup.isShowing()) {
						settingPopup.dismiss();
					}
				}

				Intent intentFont = new Intent(activity, UseFontActivity.class);
				activity.startActivityForResult(intentFont, REQUEST_USE_FONT);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;

			default:
				break;
		}
	}

	/**
	 * 跳转收银台
	 *
	 * @param menuId 章节id
	 * @param errMsgView 错误提示视图
	 */
	public void openOrderPage(final int menuId, final ErrMsgView errMsgView) {
		// The auto-buy flag is stored per book under USER_CONFIG. Any non-blank value other than
		// "2" takes the 1 s path, and a blank value or "2" takes the 0.5 s path.
		final String key = "IS_AUTO_BUY" + bookInfo.BookId;
		String vipFlag = SharedPrefsHelper.getStringByKey(activity, "USER_CONFIG",
				key);
		if (!DateTextUtils.isBlank(vipFlag) && !vipFlag.equals("2")) { // 自动购买

			// When retryCount exceeds 3, the runnable forwards a click on the error view's refresh
			// button and increments the counter. Otherwise it opens the order page and resets the
			// counter to 0. Both paths open OrderActivity under request code 20110 with
			// "auto_order" set to "no_auto_order".
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (retryCount > 3) {
						onClick(errMsgView.refreshBt);
						retryCount++;
					} else {
						handler.removeCallbacks(this);
						hideStatusBar();
						final Intent intentOrder = new Intent(activity, OrderActivity.class);
						intentOrder.putExtra("bookInfo", bookInfo);
						Bundle bundle = new Bundle();
						bundle.putInt("bookid", bookInfo.BookId);
						bundle.putInt("menuid", menuId);
						bundle.putString("auto_order", "no_auto_order");
						intentOrder.putExtras(bundle);
						activity.startActivityForResult(intentOrder, 20110);
						activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
						retryCount = 0;
					}
				}
			}, 1000);
		} else { // 不自动购买
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideStatusBar();
					final Intent intentOrder = new Intent(activity, OrderActivity.class);
					intentOrder.putExtra("bookInfo", bookInfo);
					Bundle bundle = new Bundle();
					bundle.putInt("bookid", bookInfo.BookId);
					bundle.putInt("menuid", menuId);
					bundle.putString("auto_order", "no_auto_order");
					intentOrder.putExtras(bundle);
					activity.startActivityForResult(intentOrder, 20110);
					activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
				}
			}, 500);
		}

	}

	/**
	 * Shared by every auto-buy runnable that openOrderPage posts, so it persists across calls
	 * until it is reset.
	 */
	private int retryCount = 0;

	/**
	 * 延迟跳转网页页面，并关闭阅读页面
	 *
	 * @param menuId
	 */
	public void openWebPage(final int menuId) {
		// After 0.5 s this opens the web page with pageid 4 and the book and chapter ids, and then
		// finishes the reader. The transition is set after finish, so it applies to the web page
		// opening.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideStatusBar();
				Intent intentWebPage = new Intent(activity, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				bundle.putInt("bookid", bookInfo.BookId);
				bundle.putInt("menuid", menuId);
				intentWebPage.putExtras(bundle);
				activity.startActivity(intentWebPage);
				//将阅读界面销毁
				activity.finish();
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}, 500);

	}

	/**
	 * 显示错误提示视图，并按日夜模式设置配色
	 */
	public void showErrorMsg(ErrMsgView errMsgView, String errMsg, boolean show) {
		// The view is updated only while it is hidden. Repeated calls while it is visible keep the
		// first message and colours.
		if (errMsgView.getVisibility() == View.GONE) {
			errMsgView.SetMsgText(errMsg, show);
			if (DisplayHelper.getInstance(activity).getBoolean("nightstyle", false)) {
				errMsgView.setBackgroundColor(Color.rgb(12, 13, 17));
				errMsgView.tv_msg.setTextColor(activity.getResources().getColor(R.color._404040));
				errMsgView.netSetBt.setImageResource(R.drawable.read_error_setting_icon_night);
				errMsgView.refreshBt.setImageResource(R.drawable.read_error_refresh_icon_night);
			} else {
				// 当前皮肤的颜色设置
				errMsgView.setBackgroundColor(ReaderApplication.lightThemeColors[bgIndex]);
				errMsgView.tv_msg.setTextColor(activity.getResources().getColor(R.color._bfbfbf));
				errMsgView.netSetBt.setImageResource(R.drawable.read_error_setting_icon_day);
				errMsgView.refreshBt.setImageResource(R.drawable.read_error_refresh_icon_day);
			}
			errMsgView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据系统版本设置状态栏与导航栏的显示方式
	 */
	public void showStatusBar() {
		// The branch depends on API level. On 12 to 18 it only clears FLAG_FULLSCREEN. From 19 up
		// to before P it sets immersive-sticky flags that hide the status and navigation bars. On
		// P and later it hides the status bar, keeps the layout stable, and lets content extend
		// into the short-edge display cutout.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(params);
		} else if (Build.VERSION.SDK_INT >= 19 &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else {
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(option);
			// 适配刘海屏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			WindowManager.LayoutParams params =  activity.getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.
					LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(params);
		}
	}

	/**
	 * 根据系统版本设置全屏布局下的系统栏
	 */
	public void hideStatusBar() {

		// On 12 to 18 it clears FLAG_FULLSCREEN and allows layout past the window limits. On newer
		// versions it replaces the UI flags with layout-only flags. With no FULLSCREEN or
		// HIDE_NAVIGATION flag, the bars reappear while content stays laid out behind them.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(params);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
	}

	/**
	 * 底部菜单可见时将其隐藏，隐藏了则返回true
	 */
	public boolean hideBottomMenu() {
		// showStatusBar runs before the menu disappears, every time the menu is hidden. The return
		// value tells the caller whether anything was actually hidden.
		if (readMenuView.getVisibility() == View.VISIBLE) {
			showStatusBar();
			readMenuView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the system-brightness checkbox is handled. Other buttons registered with this
		// listener are ignored.
		if (button.getId() == R.id.cb_reading_light_system) {
			if (checked) {
				// The default of 255 (full brightness) is used if the setting cannot be read.
				// Automatic mode gives -255, which becomes -1.0, so the window follows the system.
				// Otherwise the current system level is applied.
				int systemBrightness = 255;
				try {
					systemBrightness = android.provider.Settings.System.getInt(activity.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) ==
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ?
							-255 : android.provider.Settings.System.getInt(
							activity.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS);
				} catch (SettingNotFoundException e) {
					e.printStackTrace();
				}
				DisplayHelper.getInstance(activity).putBoolean("rdbrightnessSystem", true);
				setScreenBrightness(systemBrightness);
			} else {
				// Unchecking restores the saved manual level, or minBrightness (30) if none has
				// been saved yet.
				DisplayHelper.getInstance(activity).putBoolean("rdbrightnessSystem", false);
				int brightness = DateTextUtils.toIntSafe(DisplayHelper
						.getInstance(activity).getString("rdbrightness", minBrightness + ""));
				setScreenBrightness(brightness);
			}
		}
	}
}
