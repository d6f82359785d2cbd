/*
 * Shows the signed-in user's profile (nickname, id, bound phone, avatar) from the application-wide
 * `appConfig`, and opens child screens for result to change those fields. For the avatar, a tap on
 * the icon opens a chooser dialog. The camera or gallery image is saved to a path kept under
 * "avtarO", sent to a zoom screen, and a 11000 result from there starts `AvatarUploadTask`. The
 * task's reply comes back through `ActivityHandler` as message 10004 and triggers
 * `refreshUserInfo`. `loadUserInfoFromServer` replaces `appConfig` with fresh data and then
 * redraws through the same `refreshUserInfo` path.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.io.File;
import java.lang.ref.WeakReference;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.UserInfo;
import unnamed.ApiResponse;
import unnamed.CacheStore;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;
import unnamed.UserInfoTask;
import unnamed.AvatarUploadTask;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Holds the shared `appConfig`; every field shown on this screen is read from it, and it is
	 * assigned in `initViews` before any refresh.
	 */
	private ReaderApplication readerApp;
	
	private RelativeLayout nickNameLayout,ggLayout,phoneNumLayout,passwordLayout;
	private ImageView userIcon,newMsgImage,phoneArrow;;
	private TextView nickNameText,ggText,phoneNumText;
	private ImageView headImage;
	private CommonDialog avatarDialog;
	/**
	 * User id read from preferences; it prefixes the "avtar" cache key and is the argument sent to
	 * both server tasks.
	 */
	private String ggId;
	
	/**
	 * Set from `appConfig.isBindMobile` or the bind screen's result; when true, tapping the phone
	 * row does nothing.
	 */
	private boolean isPhoneBound;
    
	
	/**
	 * Request codes given to `startActivityForResult` and matched in `onActivityResult`;
	 * `REQUEST_UPDATE_INFO` is shared by the nickname and password screens.
	 */
	public static final int REQUEST_CAMERA = 40;
	public static final int REQUEST_PICK_IMAGE = 41;
	public static final int REQUEST_CROP_IMAGE = 48;
	public static final int REQUEST_ZOOM_IMAGE = 49;
	public static final int REQUEST_LOGIN = 50;
	public static final int REQUEST_SETTINGS = 51;
	public static final int REQUEST_BIND_PHONE = 33;
	public static final int REQUEST_UPDATE_INFO = 34;
	/**
	 * Created with the activity and handed to `AvatarUploadTask`, so upload results are delivered
	 * on the main thread.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	/**
	 * Static, with only a weak reference to the activity, so messages still queued do not keep a
	 * finished activity alive.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<UserInfoActivity> activityRef;
		/**
		 * Set by `onDestroy`; once true, messages that still arrive are ignored even if the
		 * activity has not been collected yet.
		 */
		boolean released;

		public ActivityHandler(UserInfoActivity activity) {
			activityRef = new WeakReference<UserInfoActivity>(activity);
		}

		public WeakReference<UserInfoActivity> getActivityRef() {
			return activityRef;
		}

		public void setReleased(boolean released) {
			this.released = released;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			UserInfoActivity activity = activityRef.get();
			Log.e("UserInfoActivity", "activity:" + activity);
			if (activity == null) {
				return;
			}
			if (released) {
				return;
			}
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Upload result: the toast shows the response's `ErrorMsg` text on success and on
			// failure alike, and only success redraws the profile.
			case 10004:
				if (msg.obj != null) {
					ApiResponse response = (ApiResponse) msg.obj;
					if (response.Success) {

						Toast.makeText(activity, response.ErrorMsg,
								Toast.LENGTH_LONG).show();
						activity.refreshUserInfo();
					} else {
						Toast.makeText(activity, response.ErrorMsg,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		initViews();
		
		// Must come after `initViews`, since the refresh writes into the views found there and
		// uses `ggId`.
		refreshUserInfo();
	}

	private void initViews(){
		TitleBar titleBar = TitleBar.from(this);
	    titleBar.bindLeftBtn(this);
	    titleBar.setTitleText(R.string.user_info);

		readerApp = ReaderApplication.getApplicationInstance();
		nickNameLayout = (RelativeLayout)findViewById(R.id.bt_nick_name);
		ggLayout = (RelativeLayout)findViewById(R.id.bt_user_gg);
		phoneNumLayout = (RelativeLayout)findViewById(R.id.bt_phone_num);
		passwordLayout = (RelativeLayout)findViewById(R.id.bt_update_password);
		View lineView = findViewById(R.id.user_line);
		// When the "sdk" flag is set, the change-password row and its divider line are both
		// hidden.
		if (DisplayHelper.getInstance(this).getBoolean("sdk",false)) {
			passwordLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else {
			passwordLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		}
		userIcon = (ImageView)findViewById(R.id.user_icon_iv);
		newMsgImage = (ImageView)findViewById(R.id.iv_new_msg);
		phoneArrow = (ImageView)findViewById(R.id.iv_user_phone_arrow);
		nickNameText = (TextView)findViewById(R.id.user_nick_name);
		ggText = (TextView)findViewById(R.id.user_gg);
		phoneNumText = (TextView)findViewById(R.id.user_phone_num);
		nickNameLayout.setOnClickListener(this);
		ggLayout.setOnClickListener(this);
		phoneNumLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		ggId = SharedPrefsHelper.getString2(this,
				"ggid");

	}
	
	public void refreshUserInfo() {

		// With no config loaded, nothing is updated and the views keep their layout defaults.
		if (readerApp.appConfig != null) {

			// The same stored string is passed to `isExpired` and also opened as a file path, with
			// 60*24 = 1440 as the expiry limit.
			String lastUpdateAvtarTime = DisplayHelper.getInstance(this)
					.getString(ggId + "avtar", "");
			// a locally cached avatar older than a day is dropped
			if (CacheStore.getInstance().isExpired(lastUpdateAvtarTime,60*24)) {
				File picture = new File(lastUpdateAvtarTime);
				if (picture.exists()) {
					picture.delete();
				}
				DisplayHelper.getInstance(this).remove(ggId + "avtar");
			}
			// In the expired case the server URL `face_pic` is loaded, cropped to a circle, or the
			// rect default drawable is shown when `face_pic` is empty.
			if (CacheStore.getInstance().isExpired(lastUpdateAvtarTime,60*24)) {

				if (readerApp.appConfig.face_pic.equals("")) {
					userIcon.setImageResource(R.drawable.user_head_rect);
				} else {  
					Glide.with(UserInfoActivity.this).load(readerApp.appConfig.face_pic).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.comment_user_default)
							.error(R.drawable.comment_user_default).transform(new BitmapTransformation[] { new GlideCircleTransform(this)}).into(userIcon);
				}

			} else {
				    // Not expired: the cached local file is shown only if it still exists;
				    // otherwise the icon is left as it was.
				    File picture = new File(lastUpdateAvtarTime);
					if (picture.exists()) {
						Log.e("UserInfo", "refreshUI:"+userIcon);
						Glide.with(this).load(lastUpdateAvtarTime)
								.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.comment_user_default)
								.error(R.drawable.comment_user_default).transform(new BitmapTransformation[] { new GlideCircleTransform(this)}).into(userIcon);
					}
			}

			// A value of 1 shows the number and hides the arrow and the new-message dot; 0 shows
			// the bind prompt with both marks; any other value leaves these views and
			// `isPhoneBound` unchanged.
			if (readerApp.appConfig.isBindMobile == 1) {
				phoneNumText.setText(readerApp.appConfig.tel);
				isPhoneBound = true;
				phoneArrow.setVisibility(View.INVISIBLE);
				newMsgImage.setVisibility(View.GONE);
			} else if (readerApp.appConfig.isBindMobile == 0) {
				isPhoneBound = false;
				newMsgImage.setVisibility(View.VISIBLE);
				phoneArrow.setVisibility(View.VISIBLE);
				phoneNumText.setText(R.string.user_info_bind_phone);
			}

			nickNameText.setText(readerApp.appConfig.site_nick_name);
			ggText.setText(readerApp.appConfig.ggid);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages first, then sets `released` so replies posted later by
		// still-running tasks are dropped.
		handler.removeCallbacksAndMessages(null);
		handler.setReleased(true);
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
	
	@Override
	public void onBackPressed() {
		// Set before `super`, so the calling screen receives `RESULT_OK` when the user leaves with
		// back or the title-bar button.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.bt_back:
			onBackPressed();
			break;
			
		case R.id.bt_nick_name:
			
			Intent updateNameIntent = new Intent(this, UpdateUserNameActivity.class);
			// The current nickname text is passed as the "name" extra so the edit screen can start
			// from it.
			updateNameIntent.putExtra("name", nickNameText.getText());
			startActivityForResult(updateNameIntent, REQUEST_UPDATE_INFO);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			
			break;
			
		case R.id.bt_phone_num:
			if (!isPhoneBound) {
				startActivityForResult(new Intent(this, BindPhoneActivity.class),
						REQUEST_BIND_PHONE);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}

			break;
		case R.id.bt_update_password:
			startActivityForResult(new Intent(this, UpdatePasswordActivity.class),
					REQUEST_UPDATE_INFO);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
			
		case R.id.user_icon_iv:
			// A non-empty `ggid` counts as signed in: broadcast "change_icon", then open the
			// avatar chooser; otherwise log the event and go to login.
			if (readerApp.appConfig != null && readerApp.appConfig.ggid != null
					&& !readerApp.appConfig.ggid.equals("")) {
				sendBroadcast(new Intent("change_icon"));
				btnUploadPicture(userIcon);
			} else {
				StatisticsAgent.onEvent(this, "login_center");
				startLoginActivity();
			}
			break;
		
		default:
			break;
		}
	}
	private void startLoginActivity() {
		Intent loginIntent = new Intent(this, UserLoginActivity.class);
		loginIntent.putExtra("frompage",
				"usercenter_activity");
		startActivityForResult(loginIntent, REQUEST_LOGIN);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
	
	public void btnUploadPicture(View view) {
		// The folders are created one level at a time because `mkdir` only creates the last path
		// segment.
		if (PhotoUtil.isSDCardReady()) {
			String dir1 = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK";
			File dirF1 = new File(dir1);
			if (!dirF1.exists()) {
				dirF1.mkdir();
			}
			String dir2 = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK/user";
			File dirF2 = new File(dir2);
			if (!dirF2.exists()) {
				dirF2.mkdir();
			}
			final String dir = Environment.getExternalStorageDirectory()
					.getPath() + "/3GBOOK/user/images";
			File dirF = new File(dir);
			if (!dirF.exists()) {
				dirF.mkdir();
			}
			CommonDialog.OnDialogClickListener listener = new CommonDialog.OnDialogClickListener() {

				@Override
				public void onDialogClick(int index) {
					// A new timestamped file name is made on every choice and saved under "avtarO"
					// before branching. `onActivityResult` reads it back from there because this
					// local variable is gone by the time the camera or gallery returns.
					final String AvtarF = Environment
							.getExternalStorageDirectory().getPath()
							+ "/3GBOOK/user/images/"
							+ System.currentTimeMillis()
							+ ".jpg";
					DisplayHelper.getInstance(UserInfoActivity.this).putString("avtarO", AvtarF);
					// 10002: pick from gallery, 10001: take a photo
					if (index == 10002) {
						avatarDialog.dismiss();
						int currentapiver = android.os.Build.VERSION.SDK_INT;
						pickImageFromGallery();
					} else if (index == 10001) {
						avatarDialog.dismiss();
						PackageManager pm = getPackageManager();
						if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// The camera writes the full image into this file through the "output"
							// extra, so the result intent is not needed to find the photo.
							Uri uri = Uri.fromFile(new File(AvtarF));
							intent.putExtra("output", uri);
							startActivityForResult(intent, REQUEST_CAMERA);

						} else {
							Toast.makeText(
									UserInfoActivity.this,
									getResources().getString(
											R.string.selectcameraapp_none),
									Toast.LENGTH_LONG).show();
						}
					}

				}
			};
			avatarDialog = new CommonDialog(this, R.style.select_dialog,
					6, getResources().getString(
							R.string.dialog_change_avtar_title),
					R.drawable.dialog_tip_icon, "", listener);
			avatarDialog.setCanceledOnTouchOutside(true);
			avatarDialog.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.selectsdkapp_none),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void pickImageFromGallery() {
		// Lets the user pick any image from external media; the result is a content URI that is
		// resolved to a file path later.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, REQUEST_PICK_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String AvtarF;
		switch (requestCode) {
		case REQUEST_BIND_PHONE:
			// No data (for example the user backed out) leaves the phone views as they are.
			if (data == null) {
				break;
			}
			isPhoneBound = data.getBooleanExtra("hasSuccess", false);
			String phone = data.getStringExtra("phone");
			phoneNumText.setText(phone);
			if (isPhoneBound) {
				phoneArrow.setVisibility(View.INVISIBLE);
				newMsgImage.setVisibility(View.GONE);
			}
			break;
		case REQUEST_UPDATE_INFO:
			// Runs for both the nickname and password screens and for any result code, just
			// re-reading `site_nick_name` from `appConfig`.
			nickNameText.setText(readerApp.appConfig.site_nick_name);
			break;
		case REQUEST_CAMERA:
			AvtarF = DisplayHelper.getInstance(this).getString("avtarO", "");
			if (resultCode == RESULT_OK && AvtarF != null) {
				Display dis = getWindowManager().getDefaultDisplay();
				// The captured photo is recompressed in place at quality 100 against the display
				// size before cropping.
				PhotoUtil.compressImage(AvtarF, 100, dis);
				Intent intent = new Intent();
				intent.setClass(this, ImageViewZoomActivity.class);
				intent.putExtra("imagePath", AvtarF);
				startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
			}

			break;
		case REQUEST_PICK_IMAGE:
			AvtarF = DisplayHelper.getInstance(this).getString("avtarO", "");
			// The gallery image is decoded at display size and rotated by its recorded degree,
			// then written to the "avtarO" path. The zoom screen therefore always works on a local
			// copy in the app folder.
			if (resultCode == RESULT_OK && data != null) {
				Uri imageUri = data.getData();
				Display dis = getWindowManager().getDefaultDisplay();
				String imagePath = PhotoUtil.getPath(UserInfoActivity.this,
						imageUri);
				Bitmap initialBm = PhotoUtil.getBitpMap(UserInfoActivity.this,
						imagePath, dis);
				if (initialBm != null) {

					Matrix matrix = new Matrix();
					int degree = PhotoUtil.readPictureDegree(imagePath);
					matrix.setRotate(degree);

					final Bitmap newbm = Bitmap.createBitmap(initialBm, 0, 0,
							initialBm.getWidth(), initialBm.getHeight(), matrix,
							true);
					PhotoUtil.writeToFile(AvtarF, newbm, 100);
					// The unrotated bitmap is recycled only after the rotated copy has been
					// written out.
					initialBm.recycle();
					Intent intent = new Intent(this, ImageViewZoomActivity.class);
					intent.putExtra("imagePath", AvtarF);
					startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
				}
			}

			break;
		case REQUEST_ZOOM_IMAGE:
			// Only result code 11000 from the zoom screen starts the upload; any other code,
			// including a plain back, does nothing.
			if (resultCode == 11000) {
				uploadCachedAvatar();
			}
			break;

		default:
			break;
		}
	}
	
	public void uploadCachedAvatar() {
		ggId = SharedPrefsHelper.getString2(this,
				"ggid");
		// Per-user flag under key `ggId` + "_7" in the "task" store; it is set to true the first
		// time an avatar upload starts and left alone when already set or when `ggId` is null.
		boolean hasTask = SharedPrefsHelper.getBoolean2(this,
				"task", ggId+"_"+7);
		if (hasTask || ggId == null) {

		} else {
			SharedPrefsHelper.putBoolean2(this,
					"task", ggId+"_"+7, true);
		}
		// The upload reads the file path stored under `ggId` + "avtar"; if that file does not
		// exist, nothing is sent and no message is shown.
		String AvtarF = DisplayHelper.getInstance(this).getString(
				ggId + "avtar", "");
		File file = new File(AvtarF);
		if (file.exists()) {
			// The task reports back through `handler` with message 10004, handled in
			// `ActivityHandler`.
			new AvatarUploadTask(this, handler, ggId, file).execute();
		}
	}

	
	public void loadUserInfoFromServer() {
		// Skipped entirely when there is no user id, so `appConfig` stays unchanged.
		if (ggId != null
				&& !ggId.equals("")) {
			UserInfoTask userInfoTask = new UserInfoTask(this,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1001:
								if (msg.obj != null) {
									UserInfo newuserInfo = (UserInfo) msg.obj;
									readerApp.appConfig = newuserInfo;
									refreshUserInfo();
								}
								break;
							default:
								break;
							}
							return false;
						}
					}), false);
			userInfoTask.execute(ggId, "cacheRefresh");
		}

	}



}
