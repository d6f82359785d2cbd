/*
 * Shows the reader's profile screen: name, two balances, VIP level, avatar and a gift entry. It
 * routes taps to login, recharge, attendance, messages, settings, gifts and an inline nickname
 * editor. onCreate binds the views, then starts a user-info task and a gift-list task; their
 * Handler callbacks fill the views on the main thread, and the fetched UserInfo goes into the
 * application's shared appConfig, which most click branches read to decide whether to send the
 * user to login. An avatar change runs as a chain of activity results: camera or gallery, then a
 * zoom screen, then an upload task. Nickname and avatar uploads report to one shared Handler,
 * which sets cacheKey so the next info load asks for a refresh.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ActivityItem;
import unnamed.ActivityGiftLoadTask;
import unnamed.ApiResponse;
import unnamed.AvatarUploadTask;
import unnamed.CacheStore;
import unnamed.CommonDialog;
import unnamed.DataLoader;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import com.google.gson.GsonBuilder;
import unnamed.Logger;
import unnamed.NicknameTask;
import unnamed.RemoteImageLoader;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

@Deprecated
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag for the debug line in loadUserInfo.
	 */
	private final String tag = UserCenterActivity.class.getSimpleName();
	private ImageView userIcon;
	private TextView usernameText;
	
	
	private LinearLayout rechargeButton;
	private LinearLayout attendanceButton;
	private LinearLayout msgCenterButton;
	private LinearLayout consumerButton;
	private LinearLayout settingButton;

	private TextView guliCountText;
	private TextView levelCountText;
	private TextView doudouCountText;
	
	private TextView modifyNameText;
	
	
	private TextView vipLevelText;
	
	private ProgressBar loadingBar;
	/**
	 * Set true when the nickname editor opens, and set false on submit and in cancelNameEdit.
	 */
	public  boolean modifyingName =false;
	
	/**
	 * Holds the nickname EditText and submit button; it is swapped with modifyNameDefaultLayout,
	 * which shows the plain name.
	 */
	private RelativeLayout modifyNameEditLayout;
	private RelativeLayout modifyNameDefaultLayout;
	
	private ImageView modifyNameBtn;
	private EditText usernameEdit;
	
	/**
	 * Request codes matched in onActivityResult; each must be distinct, because the switch there
	 * picks its branch by this value alone.
	 */
	private final int cameraRequestCode = 40;
	
	private final int galleryRequestCode = 41;
		
	private final int attendanceRequestCode = 48;
	private final int cropRequestCode =49;
	
	private final int loginRequestCode =50;
	
	private final int giftRequestCode = 51;
	
	//礼物列表
	private List<ActivityItem> giftList;
	
	// Blocks avatar upload and routes icon/name clicks to login when set
	private boolean uploadDisabled;
	
	private ImageView backBtn;
	private LinearLayout giftLayout;
	/**
	 * Its appConfig holds the current UserInfo, or null when none has been loaded; this screen
	 * writes it and reads it.
	 */
	private ReaderApplication app;
	private CommonDialog changeAvatarDialog;
	private CommonDialog tipDialog;
	private RemoteImageLoader imageLoader;
	/**
	 * Display options for the avatar, built in initViews.
	 */
	private DataLoader avatarOptions;
	
	/**
	 * Read from preferences in loadUserInfo and btnUploadPicture; ggid + "avtar" is also the
	 * preference key for the local avatar path.
	 */
	private String ggid;
	
	/**
	 * Passed as the second argument to UserInfoTask. It is "" for a normal load and "cacheRefresh"
	 * after a successful upload, and it is reset to "" when info arrives, so only one load carries
	 * the refresh marker.
	 */
	private String cacheKey = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		// Views must be bound first, because the loaders started next write into them.
		initViews();
		loadUserData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}




	/**
	 * Looks up every view and registers this activity as click listener on each tappable one; the
	 * level text is registered too, so tapping it opens the VIP screen.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		app = ReaderApplication.getApplicationInstance();
		imageLoader = RemoteImageLoader.getInstance(this);

		backBtn = (ImageView) findViewById(R.id.iv_back_person);
		userIcon = (ImageView) findViewById(R.id.user_icon_iv);
		modifyNameBtn = (ImageView) findViewById(R.id.modify_name_iv);
		usernameText = (TextView) findViewById(R.id.tv_username);
		
		guliCountText = (TextView) findViewById(R.id.guli_count);
		levelCountText = (TextView) findViewById(R.id.level_count);
		doudouCountText = (TextView) findViewById(R.id.doudou_count);
		modifyNameText = (TextView) findViewById(R.id.modify_name);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		rechargeButton = (LinearLayout) findViewById(R.id.bt_recharge);
		attendanceButton = (LinearLayout) findViewById(R.id.bt_user_attendence);
		msgCenterButton = (LinearLayout) findViewById(R.id.bt_msg_center);
		consumerButton = (LinearLayout) findViewById(R.id.bt_consumer);
		settingButton = (LinearLayout) findViewById(R.id.bt_setting);
		giftLayout = (LinearLayout) findViewById(R.id.bt_gift);
		vipLevelText = (TextView) findViewById(R.id.level_count);
		
		loadingBar = (ProgressBar) findViewById(R.id.pb_usercenter_loading);
		
		modifyNameEditLayout = (RelativeLayout) findViewById(R.id.modify_name_rl);
		modifyNameDefaultLayout = (RelativeLayout) findViewById(R.id.modify_name_def);
		
		userIcon.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		modifyNameBtn.setOnClickListener(this);
		
		modifyNameText.setOnClickListener(this);
		
		rechargeButton.setOnClickListener(this);
		attendanceButton.setOnClickListener(this);
		msgCenterButton.setOnClickListener(this);
		consumerButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		
		giftLayout.setOnClickListener(this);
		
		usernameText.setOnClickListener(this);	
		vipLevelText.setOnClickListener(this);
		
		// No animation, load type 1, and the default head image for both the loading and the error
		// state.
		avatarOptions = new DataLoader();
		avatarOptions.setAnimation((Animation)null);
		avatarOptions.setLoadType(1);
		avatarOptions.setLoadingBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.user_head));
		avatarOptions.setErrorBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.user_head));
	}

	/**
	 * Shows a placeholder, then starts two independent tasks; their callbacks may arrive in either
	 * order.
	 */
	private void loadUserData(){
		showLoggingInState();
		loadUserInfo();
		loadGiftList();
	}

	/**
	 * Placeholder text while info loads; the rename link stays hidden until refreshUserInfo has a
	 * config to show.
	 */
	public void showLoggingInState(){
		usernameText.setText(this.getResources().getString(R.string.logining));
		modifyNameText.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * Without a stored ggid the gift entry is shown anyway, and tapping it leads to login; with
	 * one, the gift task runs and the entry stays visible only when the returned list is
	 * non-empty.
	 */
	public void loadGiftList()
	{
		
		String giftGgid = SharedPrefsHelper.getString2(this, "ggid");
		if (giftGgid == null || giftGgid.equals("")) {
			giftLayout.setVisibility(View.VISIBLE);
			return;
		}
		//获取礼物列表
		new ActivityGiftLoadTask(this,new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				//加载完之后
				if(msg.what==1003){
					
					giftList = (List<ActivityItem>)msg.obj;
					if(giftList == null||giftList.isEmpty()){
						giftLayout.setVisibility(View.INVISIBLE);
					}
					else
					{
						giftLayout.setVisibility(View.VISIBLE);
					}
						
				}
				return false;
			}
		}
				)).execute(new String[]{giftGgid});
	}
	/**
	 * A guest gets zero balances and the default head with no network call; otherwise the loading
	 * bar shows while UserInfoTask runs with ggid and cacheKey.
	 */
	private void loadUserInfo() {
		ggid = SharedPrefsHelper.getString2(this, "ggid");
		Logger.debug(tag, "ggid:" + ggid);
		if (ggid == null || ggid.equals("")) {
			usernameText.setText(this.getResources().getString(R.string.user_tourist));
			modifyNameText.setVisibility(View.GONE);
			vipLevelText.setVisibility(View.GONE);
			guliCountText.setText("0");
			doudouCountText.setText("0");
			userIcon.setImageResource(R.drawable.user_head);
			return;
		}

		loadingBar.setVisibility(View.VISIBLE);
		new UserInfoTask(this, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					// Only code 1001 with a non-null object stores the result and redraws; any
					// other outcome leaves the loading bar visible, since only refreshUserInfo
					// hides it.
					if(msg.obj != null){
						cacheKey = "";
						app.appConfig = (UserInfo)msg.obj;
						refreshUserInfo();
						
					}
				}
				return false;
			}
		})
		, false ).execute(new String[] { ggid, cacheKey });
	}

	/**
	 * Renders appConfig, or a guest view when it is null, and hides the loading bar in both cases.
	 */
	public void refreshUserInfo()
	{
		if(app.appConfig != null){
			String tourist = this.getResources().getString(R.string.user_book_friend);			
			// The nickname is used unless it is empty or equal to ggid; for example, ggid "123"
			// with nickname "123" shows the book-friend prefix followed by "123".
			if(!TextUtils.isEmpty(app.appConfig.site_nick_name) && !app.appConfig.site_nick_name.equals(app.appConfig.ggid)){
				usernameText.setText(app.appConfig.site_nick_name);
			}
			else{
				usernameText.setText(tourist + app.appConfig.ggid);
			}
			guliCountText.setText("" + app.appConfig.balance);
			doudouCountText.setText("" + app.appConfig.doudou);
			// Local avatar file path stored under ggid + "avtar", defaulting to "".
			String avatarPath = DisplayHelper.getInstance(this).getString(ggid + "avtar", "");
			//清理图片
			if(CacheStore.getInstance().isExpired(avatarPath, 1440)){
				File file = new File(avatarPath);
				if(file.exists()){
					file.delete();
				}
				DisplayHelper.getInstance(this).remove(ggid + "avtar");
			}
			// A fresh local copy is shown when the file exists; otherwise the remote face_pic URL
			// is loaded, or the default head when that URL is empty.
			if (!CacheStore.getInstance().isExpired(avatarPath, 1440)) {
				File file = new File(avatarPath);
				if(file.exists())
					imageLoader.display(userIcon, avatarPath,
							avatarOptions, true);
			} else {
				if(app.appConfig.face_pic.equals("")){
					userIcon.setImageResource(R.drawable.user_head);
				}
				else
				{	
					imageLoader.display(userIcon,
							app.appConfig.face_pic, avatarOptions, true);
				}
				

			}

			// The VIP row appears only for level above zero; level 3 shows the VIP string followed
			// by "3".
			if ( app.appConfig.level > 0) {
				levelCountText.setText(this.getResources().getString(R.string.VIP) + app.appConfig.level);
				vipLevelText.setVisibility(View.VISIBLE);
			} else {
				vipLevelText.setVisibility(View.GONE);
			}
			modifyNameText.setVisibility(View.VISIBLE);
		}
		else{
			// Guest view with blank balances instead of the zeros loadUserInfo uses.
			usernameText.setText(this.getString(R.string.user_tourist));
			modifyNameText.setVisibility(View.GONE);
			vipLevelText.setVisibility(View.INVISIBLE);
			guliCountText.setText("");
			doudouCountText.setText("");
			userIcon.setImageResource(R.drawable.user_head);
		}
		
		this.hideLoading();
	}

	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Dispatches on the tapped view's id; every branch that needs an account checks appConfig and
	 * ggid first and falls back to goToLogin.
	 */
	public void onClick(View v) {
		if (R.id.user_icon_iv == v.getId()) {
			// The avatar tap requires a loaded config with a non-empty ggid and uploads not
			// disabled.
			if (app.appConfig == null || app.appConfig.ggid == null
					|| app.appConfig.ggid.equals("") || uploadDisabled) {
				goToLogin();
				return;
			}
			btnUploadPicture(userIcon);
		} else if (R.id.modify_name == v.getId()) {
			// The rename link is made visible only by refreshUserInfo when appConfig is set, so
			// this branch can read it. The editor is prefilled with the same text the header
			// shows, and the cursor is put at the end.
			modifyingName = true;
			if(!TextUtils.isEmpty(app.appConfig.site_nick_name) && !app.appConfig.site_nick_name.equals(app.appConfig.ggid)){
				usernameEdit.setText(app.appConfig.site_nick_name);
				usernameEdit.setSelection(app.appConfig.site_nick_name.length());
			}
			else{
				String tourist = this.getResources().getString(R.string.user_book_friend);
				usernameEdit.setText(tourist + app.appConfig.ggid);
				usernameEdit.setSelection((tourist + app.appConfig.ggid).length());
			}
			modifyNameDefaultLayout.setVisibility(View.GONE);
			modifyNameEditLayout.setVisibility(View.VISIBLE);
			usernameEdit.requestFocus();
		} else if (R.id.tv_username == v.getId()) {
			// When logged in, tapping the name does nothing.
			if (app.appConfig == null || uploadDisabled) {
				goToLogin();
			}
		} else if (R.id.modify_name_iv == v.getId()) {
			//提交昵称
			if (DateTextUtils.isBlank(usernameEdit.getText().toString())) {
				Toast.makeText(this, this.getResources().getString(R.string.modify_name_tip0), Toast.LENGTH_SHORT).show();
				return;
			}
			if (usernameEdit.getText().toString().length() > 10) {
				Toast.makeText(this, this.getResources().getString(R.string.modify_name_tip1), Toast.LENGTH_SHORT).show();
				return;
			}
			loadingBar.setVisibility(View.VISIBLE);
			// Stays disabled until the shared handler processes code 10001, which prevents a
			// double submit.
			modifyNameBtn.setEnabled(false);
			modifyingName = false;
			// The keyboard is hidden through the focused view's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			   imm.hideSoftInputFromWindow(getCurrentFocus()
			     .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			new NicknameTask(this, handler).execute(new String[] { ggid,
					usernameEdit.getText().toString() });
		} else if (R.id.bt_recharge == v.getId()) {
			// Recharge needs no login; the web page is chosen by pageid 4 and tagged with the
			// caller.
			Intent rechargeIntent = new Intent(this, WebActivity.class);
			Bundle rechargeBundle=new Bundle();
			rechargeBundle.putInt("pageid", 4);
			rechargeBundle.putString("from","usercenter_activity");
			rechargeIntent.putExtras(rechargeBundle);
			startActivity(rechargeIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_user_attendence == v.getId()) {
			if (app.appConfig == null || app.appConfig.ggid == null
					|| app.appConfig.ggid.equals("")) {
				goToLogin();
				return;
			}
			// Started for result so that attendance rewards can update the balances in
			// onActivityResult.
			startActivityForResult(new Intent(this,
					UserAttendanceActivity.class), this.attendanceRequestCode);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_msg_center == v.getId()) {
			System.out.println("iv_notice");
			startActivity(new Intent(this, MessageActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_consumer == v.getId()) {
			if (app.appConfig == null || app.appConfig.ggid == null
					|| app.appConfig.ggid.equals("")) {
				goToLogin();
			} else {
				startActivity(new Intent(this, ConsumerRechargeActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_setting == v.getId()) {
			startActivity(new Intent(this, ReadSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_gift == v.getId()) {

			if (app.appConfig == null || app.appConfig.ggid == null
					|| app.appConfig.ggid.equals("")) {
				goToLogin();
				
			} else {
				
				// Started for result; the gift list reloads only when GiftActivity returns result
				// true.
				startActivityForResult(new Intent(this,
						GiftActivity.class), this.giftRequestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}

		} else if (R.id.iv_back_person == v.getId()) {
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		} else if (R.id.level_count == v.getId()) {

			startActivity(new Intent(this, VIPActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

		}
	}

	/**
	 * Started for result; any return from login, successful or not, reloads the profile and gifts
	 * in onActivityResult.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		intent.putExtra("frompage", "usercenter_activity");
		this.startActivityForResult(intent, loginRequestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
	
	/**
	 * Closes the editor without submitting.
	 */
	public void cancelNameEdit()
	{
		modifyNameEditLayout.setVisibility(View.GONE);
		modifyNameDefaultLayout.setVisibility(View.VISIBLE);
		modifyingName =false;
	}

	
	/**
	 * Needs external storage to be ready; it prepares the image directory, then offers camera or
	 * gallery in a dialog.
	 */
	public void btnUploadPicture(View view) {
		// 1.检查是否SD是否准备好
		if (PhotoUtil.isSDCardReady()) {
			// 初始化需要的变量
			try {
				// If reading the preference throws, the trace is printed and the previous ggid is
				// kept.
				ggid = SharedPrefsHelper.getString2(this, "ggid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// mkdir creates one level only, so each parent directory is created in turn.
			String pathStr = Environment.getExternalStorageDirectory()
					.getPath() + "/3GBOOK";
			File path = new File(pathStr);
			if (!path.exists()) {
				path.mkdir();
			}
			pathStr = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK/user";
			path = new File(pathStr);
			if (!path.exists()) {
				path.mkdir();
			}
			pathStr = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK/user/images";
			path = new File(pathStr);
			if (!path.exists()) {
				path.mkdir();
			}

			// 2.弹出一个拍照或选择的对话框
			CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {

				@Override
				public void onDialogClick(int id) {
					// Each click makes a new timestamped target file and stores its path under
					// "avtarO", where the camera and gallery result branches read it back.
					String fileAbsolutePath = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/3GBOOK/user/images/"
							+ System.currentTimeMillis() + ".jpg";
					DisplayHelper.getInstance(UserCenterActivity.this).putString("avtarO",
							fileAbsolutePath);
					// Dialog id 10001 opens the camera, if the device has one, with EXTRA_OUTPUT
					// set so the photo is written to the target file.
					if (id == 10001) {
						changeAvatarDialog.dismiss();
						if (getPackageManager().hasSystemFeature(
								PackageManager.FEATURE_CAMERA)) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(fileAbsolutePath)));
							startActivityForResult(intent, cameraRequestCode);
						} else {
							Toast.makeText(
									UserCenterActivity.this,
									UserCenterActivity.this
											.getResources()
											.getString(
													R.string.selectcameraapp_none),
									Toast.LENGTH_LONG).show();
						}
					} else if (id == 10002) {
						changeAvatarDialog.dismiss();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, galleryRequestCode);
					}
				}
			};
			// 初始化dialog
			changeAvatarDialog = new CommonDialog(UserCenterActivity.this,
					R.style.select_dialog,
					6, getResources().getString(
							R.string.dialog_change_avtar_title),
					R.drawable.dialog_tip_icon,
					"", dialogListener);
			changeAvatarDialog.setCanceledOnTouchOutside(true);
			changeAvatarDialog.show();
		} else {
			Toast.makeText(UserCenterActivity.this,
					getResources().getString(R.string.selectsdkapp_none),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Evicts the old face_pic from the loader cache so that the new picture is not served from
	 * cache. It uploads the file stored under ggid + "avtar" only if that file exists, and redraws
	 * right away without waiting for the upload.
	 */
	public void uploadAvatar() {
		imageLoader.evict(app.appConfig.face_pic);
		String avatarPath = DisplayHelper.getInstance(this).getString(
				ggid + "avtar", "");
		File file = new File(avatarPath);
		if(file.exists()){
			new AvatarUploadTask(UserCenterActivity.this, handler, ggid, file)
				.execute();
		}
		refreshUserInfo();
	}

	/**
	 * Shared callback for the nickname and avatar upload tasks, keyed by message code; code 37 is
	 * ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 37:
				break;
			case 10001:
				// The loading bar is hidden for every 10001 result, including failures.
				loadingBar.setVisibility(View.GONE);
				if(msg.obj != null){
					ApiResponse resut = (ApiResponse)msg.obj;
					// On success the refresh key is set, the new nickname goes into appConfig and
					// into the cached user-info JSON so the cache matches, and info is reloaded; a
					// failed cache write is only printed.
					if(resut.Success){
						Toast.makeText(UserCenterActivity.this, resut.Content, Toast.LENGTH_LONG).show();
						cacheKey = "cacheRefresh";
						if(usernameEdit.getText() != null && !DateTextUtils.isBlank(usernameEdit.getText().toString())){
							app.appConfig.site_nick_name = usernameEdit.getText().toString();
							usernameText.setText(usernameEdit.getText().toString());
							String nickJson = new GsonBuilder().create().toJson(app.appConfig);
							try {
								CacheStore.getInstance().write(UserInfoTask.CACHE_KEY_USER_INFO, nickJson);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						loadUserInfo();
					}
					else
					{
						Toast.makeText(UserCenterActivity.this, resut.ErrorMsg, Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(
							UserCenterActivity.this,
							UserCenterActivity.this.getResources().getString(R.string.modify_name_tip3),
							Toast.LENGTH_SHORT).show();
				}

				// Whatever the outcome, the editor closes and the submit button is enabled again.
				modifyNameEditLayout.setVisibility(View.GONE);
				modifyNameDefaultLayout.setVisibility(View.VISIBLE);
				
				modifyNameBtn.setEnabled(true);
				break;
			case 10004:
				if(msg.obj != null){
					ApiResponse resp = (ApiResponse)msg.obj;
					// On success the info is reloaded with the refresh key set.
					if(resp.Success){
						Toast.makeText(UserCenterActivity.this, resp.ErrorMsg, Toast.LENGTH_LONG).show();
						cacheKey = "cacheRefresh";
						loadUserInfo();
						
					}
					else
					{
						Toast.makeText(UserCenterActivity.this, resp.ErrorMsg, Toast.LENGTH_LONG).show();
					
					}

				}
				
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reloads regardless of resultCode, so a cancelled login still refreshes the screen.
		case loginRequestCode:
			showLoggingInState();
			loadUserInfo();
			loadGiftList();
			break;
			
		case attendanceRequestCode: {
			// Result 1000 carries money_kind and money_count. Kind 1 adds to balance and kind 2 to
			// doudou, so a balance of 20 with kind 1 and count 5 becomes 25; any other kind is
			// ignored.
			if (resultCode == 1000) {
				int moneyKind = data.getExtras().getInt("money_kind");
				int moneyCount =  data.getExtras().getInt("money_count");
				if(moneyKind == 1){
					ReaderApplication.getApplicationInstance().appConfig.balance += moneyCount;
					guliCountText.setText(""+ReaderApplication.getApplicationInstance().appConfig.balance);
					
				}else if(moneyKind == 2){
					ReaderApplication.getApplicationInstance().appConfig.doudou += moneyCount;
					doudouCountText.setText(""+ReaderApplication.getApplicationInstance().appConfig.doudou);
				}
			}
			break;
		}
		case cameraRequestCode: {
			// get pic
			String avatarPath = DisplayHelper.getInstance(this).getString("avtarO", "");
			if (resultCode == Activity.RESULT_OK && avatarPath != null) {
				PhotoUtil.compressImage(avatarPath, 100, getWindowManager().getDefaultDisplay());
				Intent intent = new Intent(UserCenterActivity.this, ImageViewZoomActivity.class);
				intent.putExtra("imagePath", avatarPath);
				startActivityForResult(intent,cropRequestCode);
			}
			break;
		}
			
		case galleryRequestCode: {
			// get pic
			String avatarPath = DisplayHelper.getInstance(this).getString("avtarO", "");
			if (resultCode == Activity.RESULT_OK && data != null) {
				 // Resolves the picked Uri to a file path and decodes a bitmap sized for the
				 // display; when no bitmap comes back, nothing further happens.
				 Uri uri = data.getData();
				 Display display = getWindowManager().getDefaultDisplay();
				 String filePath = PhotoUtil.getPath(this, uri);
				 Bitmap bitpMap = PhotoUtil.getBitpMap(this,filePath,display);
				 if(bitpMap!=null){
					 Matrix matrix = new Matrix();
					 // Rotates by the degree PhotoUtil reads from the file, so a 90-degree picture
					 // swaps its width and height before it is written to the "avtarO" path.
					 matrix.setRotate(PhotoUtil.readPictureDegree(filePath));
					 Bitmap tmpBitmap = Bitmap.createBitmap(bitpMap, 0, 0,bitpMap.getWidth(), bitpMap.getHeight(), matrix, true);
					 PhotoUtil.writeToFile(avatarPath, tmpBitmap, 100);
					 bitpMap.recycle();
					 Intent intent = new Intent(UserCenterActivity.this, ImageViewZoomActivity.class);
					 intent.putExtra("imagePath", avatarPath);
					 startActivityForResult(intent,cropRequestCode);
				 }
					
			}
			break;
		}
		case cropRequestCode:
			// Only result code 11000 from the zoom screen starts the upload; any other code
			// abandons the change.
			if(resultCode == 11000){
				uploadAvatar();
			}
			break;
		case giftRequestCode:
			// data is null when the gift screen returns without a result, and that counts as
			// false.
			Boolean result = data != null && data.getBooleanExtra("result",false);
			if(result)
				loadGiftList();
			break;
		}
	}

}
