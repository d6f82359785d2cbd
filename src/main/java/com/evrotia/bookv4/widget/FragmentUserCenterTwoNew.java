package com.evrotia.bookv4.widget;

import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.GiftActivity;
import com.evrotia.bookv4.ui.ImageViewZoomActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.MyCouponActivity;
import com.evrotia.bookv4.ui.MyMonthAreaActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserInfoActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.VIPActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.io.File;
import java.util.List;

import unnamed.ActivityGiftLoadTask;
import unnamed.ActivityItem;
import unnamed.ApiResponse;
import unnamed.AvatarUploadTask;
import unnamed.CacheStore;
import unnamed.CommonDialog;
import unnamed.DisplayHelper;
import unnamed.GgidTask;
import unnamed.GlideImageLoader;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

public class FragmentUserCenterTwoNew extends BaseFragment implements View.OnClickListener {
	private final String TAG = FragmentUserCenterTwoNew.class.getSimpleName();
	private ReaderApplication readerApplication;
	/**
	 * Request codes 40, 41 and 48 to 52 must stay distinct, because onActivityResult switches on
	 * them.
	 */
	public final static int ATTEND_MONEY = 48;
	public final static int IMAGECROP = 49;
	public final static int RESULT_LOGIN = 50; // 登陆
	public final static int GIFT_RESULT = 51;// 礼物页面返回结果
	public final static int UPDATE_USER = 52;
	private Activity activity;
	private ImageView userIcon;
	private TextView userNameTv, guliTv, doudouTv;
	private LinearLayout bt_msg_center, bt_user_tip, giftBt;
	private ImageView tipIv;
	private TextView tv_GG;
	private TextView unreadCount; // 未读消息数
	private TextView ggText;
	private TextView tv_VIP, tv_gift;
	private ImageView iv_gift;
	private List<ActivityItem> activityGiftList;
	private String cacheRefresh = "";
	// 判断是否退出登陆
	private boolean isExit;
	// 是否关闭修改界面
	public boolean isModifyName = false;
	private View mainView = null;
	private LinearLayout headUser;
	// 已完成的加载数，达到2时显示内容
	private volatile int count = 0;
	private boolean hasInit = true;
	private String resCount = "";
	private String ggid;
	private GgidTask noticeUnReadUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated here but installed in onViewCreated through setContentView, after the base
		// fragment has built its own view.
		mainView = inflater.inflate(R.layout.usercenter_two_new, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 37: { // 未读消息数
				if (msg.obj != null) {
					String obj = (String) msg.obj;
					// Stored on the application so refreshUI can show the same unread count later
					// without a new request.
					readerApplication.appStatus = obj;
					refreshMessage(obj);
				}
			}
				break;
			case 10004: { // 头像上传结果
				if (msg.obj != null) {
					ApiResponse response = (ApiResponse) msg.obj;
					if (response.Success) {
						Toast.makeText(activity, response.ErrorMsg, Toast.LENGTH_LONG).show();
						// The non-empty value is passed to UserInfoTask as its second argument on
						// the next fetch. It is cleared again when user info arrives.
						cacheRefresh = "cacheRefresh";
						getUserInfo();
					} else {
						Toast.makeText(activity, response.ErrorMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
				break;
			}
			return false;
		}
	});
	private CommonDialog imageDialog;

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("userCenterTwo");
		// The tip2 flag hides the unread badge once. It is then reset, so later resumes leave the
		// badge alone.
		if (SharedPrefsHelper.getBoolean2(activity, "message", "tip2")) {
			setMessageGone();
			SharedPrefsHelper.putBoolean2(activity, "message", "tip2", false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("userCenterTwo");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	public void setHasExit(boolean isExit) {
		this.isExit = isExit;
	}

	public boolean getHasExit() {
		return isExit;
	}

	private void init() {
		readerApplication = ReaderApplication.getApplicationInstance();
		isExit = SharedPrefsHelper.getBoolean2(activity, "usercenter", "exit");
		// 顶部
		userIcon = (ImageView) mainView.findViewById(R.id.user_icon_iv);
		userNameTv = (TextView) mainView.findViewById(R.id.tv_username);
		guliTv = (TextView) mainView.findViewById(R.id.guli_count);
		doudouTv = (TextView) mainView.findViewById(R.id.doudou_count);
		LinearLayout bt_recharge = (LinearLayout) mainView.findViewById(R.id.bt_recharge);
		LinearLayout bt_user_attendence = (LinearLayout) mainView.findViewById(R.id.bt_user_attendence);
		bt_msg_center = (LinearLayout) mainView.findViewById(R.id.bt_msg_center);
		LinearLayout bt_consumer = (LinearLayout) mainView.findViewById(R.id.bt_consumer);
		LinearLayout bt_setting = (LinearLayout) mainView.findViewById(R.id.bt_setting);
		LinearLayout bt_admission = (LinearLayout) mainView.findViewById(R.id.bt_my_mouth);
		LinearLayout bt_coupon = (LinearLayout) mainView.findViewById(R.id.bt_my_coupon);
		giftBt = (LinearLayout) mainView.findViewById(R.id.bt_gift);
		tv_VIP = (TextView) mainView.findViewById(R.id.level_count);
		tv_gift = (TextView) mainView.findViewById(R.id.tv_gift);
		iv_gift = (ImageView) mainView.findViewById(R.id.iv_gift);
		tipIv = (ImageView) mainView.findViewById(R.id.iv_new_msg);
		headUser = (LinearLayout) mainView.findViewById(R.id.layout_user_head);
		tv_GG = (TextView) mainView.findViewById(R.id.gg_num);
		unreadCount = (TextView) mainView.findViewById(R.id.user_unread_count);
		ggText = (TextView) mainView.findViewById(R.id.gg_text);
		bt_user_tip = (LinearLayout) mainView.findViewById(R.id.bt_user_tip);
		bt_recharge.setOnClickListener(this);
		bt_user_attendence.setOnClickListener(this);
		bt_msg_center.setOnClickListener(this);
		bt_consumer.setOnClickListener(this);
		bt_setting.setOnClickListener(this);
		bt_admission.setOnClickListener(this);
		bt_coupon.setOnClickListener(this);
		giftBt.setOnClickListener(this);
		userNameTv.setOnClickListener(this);
		tv_VIP.setOnClickListener(this);
		headUser.setOnClickListener(this);
	}

	private void requestData() {
		setLogining();
		getUserInfo();
		getActivityList();
		getUnreadCount();
	}

	private void getUnreadCount() {
		noticeUnReadUtil = new GgidTask(activity, handler);
		noticeUnReadUtil.execute();
	}

	/**
	 * 设置登陆状态
	 */
	public void setLogining() {
		userNameTv.setText(getResources().getString(R.string.logining));
	}

	/**
	 * Content is shown once two loads have reported, one from getUserInfo and one from
	 * getActivityList, each adding 1 to count. Resetting count to 0 lets a later round of both
	 * loads reach 2 again.
	 */
	private synchronized void hasShow() {
		if (count == 2) {
			this.setContentShown(true);
			count = 0;
			hasInit = true;
		}
	}

	/**
	 * 礼物界面
	 */
	public void getActivityList() {
		String uid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		if (uid != null && !uid.equals("")) {
			ActivityGiftLoadTask activityServerTask = new ActivityGiftLoadTask(activity,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// The activity check skips results that arrive after onDetach has
							// cleared the activity, since setGiftState needs it for colors.
							if (msg.what == 1003 && activity != null) {
								activityGiftList = (List<ActivityItem>) msg.obj;
								if (activityGiftList == null || activityGiftList.isEmpty()) {
									setGiftState(0);
								} else {
									setGiftState(1);
								}
								if (hasInit) {
									count++;
									hasShow();
								}
							}
							return false;
						}
					}));
			activityServerTask.execute(uid);
		} else {
			// With no stored ggid, the gift button stays enabled. A click on it then leads to
			// login, because appConfig has no ggid.
			tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
			iv_gift.setBackgroundResource(R.drawable.user_new_package);
			giftBt.setEnabled(true);
			if (hasInit) {
				count++;
				hasShow();
			}
		}
	}

	/**
	 * 礼物颜色改变
	 */
	public void setGiftState(int state) {
		// 0 disables the gift entry and 1 enables it. Any other value leaves the views unchanged.
		if (state == 0) {
			tv_gift.setTextColor(activity.getResources().getColor(R.color._b2b2b2));
			iv_gift.setBackgroundResource(R.drawable.user_new_package_);
			giftBt.setEnabled(false);
		} else if (state == 1) {
			tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
			iv_gift.setBackgroundResource(R.drawable.user_new_package);
			giftBt.setEnabled(true);
		}
	}

	public void getUserInfo() {
		ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		Logger.d(TAG, "ggid:" + ggid);
		if (ggid != null && !ggid.equals("")) {
			UserInfoTask userServerTask = new UserInfoTask(activity, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// A 1001 message with a null obj still counts toward the two loads, so the
					// content is shown even when no user info arrives.
					if (msg.what == 1001) {
						if (msg.obj != null) {
							// Clearing cacheRefresh means only the fetch right after an avatar
							// upload passes the non-empty marker to UserInfoTask.
							cacheRefresh = "";
							readerApplication.appConfig = (UserInfo) msg.obj;
							refreshUI();
						}
						if (hasInit) {
							count++;
							hasShow();
						}
					}
					return false;
				}
			}), false);
			userServerTask.execute(ggid, cacheRefresh);
		} else {
			// getResources needs the fragment to be attached. When it is not, the tourist view is
			// skipped and count is not advanced.
			if (isAdded()) {
				// 非登录状态下
				userNameTv.setText(getResources().getString(R.string.user_tourist));
				tv_VIP.setVisibility(View.GONE);
				tv_GG.setVisibility(View.GONE);
				guliTv.setText("0");
				doudouTv.setText("0");
				userIcon.setImageResource(R.drawable.user_head_rect);
				if (hasInit) {
					count++;
					hasShow();
				}
			}
		}
	}

	public void refreshUI() {
		if (readerApplication.appConfig != null) {
			String userName = getResources().getString(R.string.user_book_friend);
			// The nickname is shown unless it is empty or equals the ggid. In those cases the
			// fixed prefix plus the ggid is shown instead.
			if (!TextUtils.isEmpty(readerApplication.appConfig.site_nick_name)
					&& !readerApplication.appConfig.site_nick_name.equals(readerApplication.appConfig.ggid)) {
				userNameTv.setText(readerApplication.appConfig.site_nick_name);
			} else {
				userNameTv.setText(userName + readerApplication.appConfig.ggid);
			}
			tv_GG.setVisibility(View.VISIBLE);
			guliTv.setText(readerApplication.appConfig.charge_money + "");
			doudouTv.setText(readerApplication.appConfig.gift_money + "");
			tv_GG.setText(readerApplication.appConfig.ggid);
			ggText.setVisibility(View.VISIBLE);

			String urlPath = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");
			// The cached avatar file is deleted once CacheStore reports it expired for the 60 * 24
			// window. The second check below then falls through to face_pic.
			if (CacheStore.getInstance().isExpired(urlPath, 60 * 24)) {
				File file = new File(urlPath);
				if (file.exists()) {
					file.delete();
				}
				DisplayHelper.getInstance(activity).remove(ggid + "avtar");
			}
			if (!CacheStore.getInstance().isExpired(urlPath, 60 * 24)) {
				File file = new File(urlPath);
				if (file.exists()) {
					GlideImageLoader.getInstance().display(getActivity(), urlPath, userIcon, R.drawable.user_head, true);
				}
			} else {
				// An empty face_pic shows the default head image instead of loading a URL.
				if (readerApplication.appConfig.face_pic.equals("")) {
					userIcon.setImageResource(R.drawable.user_head_rect);
				} else {
					GlideImageLoader.getInstance().display(getActivity(), readerApplication.appConfig.face_pic,
							userIcon, R.drawable.user_head, true);
				}
			}
			// The VIP label appears only for a level above 0.
			if (readerApplication.appConfig.level > 0) {

				tv_VIP.setText(getResources().getString(R.string.VIP) + readerApplication.appConfig.level);
				tv_VIP.setVisibility(View.VISIBLE);
			} else {
				tv_VIP.setVisibility(View.GONE);
			}

			if (readerApplication.debugMode) {
				tipIv.setVisibility(View.GONE);
				if (("".equals(resCount) || "0".equals(resCount)) && getTargetFragment() instanceof FragmentBookStore) {
					((FragmentBookStore) getTargetFragment()).setTipDotVisiable(true);
				}
			} else {
				tipIv.setVisibility(View.VISIBLE);
				if (getTargetFragment() instanceof FragmentBookStore) {
					((FragmentBookStore) getTargetFragment()).setTipDotVisiable(false);
				}

			}

			// Only a count other than "" and "0" makes the badge visible. The badge is never
			// hidden here.
			if (!readerApplication.appStatus.equals("") && !readerApplication.appStatus.equals("0")) {
				unreadCount.setText(readerApplication.appStatus);
				unreadCount.setVisibility(View.VISIBLE);
				if (getTargetFragment() instanceof FragmentBookStore) {
					((FragmentBookStore) getTargetFragment()).setTipDotVisiable(false);
				}
			}

		} else {
			tipIv.setVisibility(View.GONE);
			userNameTv.setText(getString(R.string.user_tourist));
			tv_VIP.setVisibility(View.GONE);
			tv_GG.setVisibility(View.GONE);
			ggText.setVisibility(View.GONE);
			guliTv.setText("");
			doudouTv.setText("");
			userIcon.setImageResource(R.drawable.user_head_rect);
			unreadCount.setVisibility(View.GONE);
			((FragmentBookStore) getTargetFragment()).setTipDotVisiable(true);
		}
	}

	/**
	 * 设置消息隐藏
	 */
	public void setMessageGone() {
		unreadCount.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.bt_recharge == v.getId()) {
			// 充值-统计功能
			StatisticsAgent.onEvent(activity, "recharge", "mine_recharge");
			Intent it = new Intent(activity, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			bundle.putString("from", "usercenter_activity");
			it.putExtras(bundle);
			// Activities are started through the target fragment, so any result is delivered to
			// that fragment's onActivityResult, not this one.
			this.getTargetFragment().startActivity(it);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_user_attendence == v.getId()) {
			// 签到
			if (readerApplication.appConfig != null && readerApplication.appConfig.ggid != null
					&& !readerApplication.appConfig.ggid.equals("")) {
				// 已登陆,签到-统计
				StatisticsAgent.onEvent(activity, "sign_in_mine");
				this.getTargetFragment().startActivityForResult(new Intent(activity,
						UserAttendanceActivity.class), ATTEND_MONEY);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				StatisticsAgent.onEvent(activity, "login_center");
				skipLogin();
			}
		} else if (R.id.bt_msg_center == v.getId()) {
			// 消息中心
			Intent it = new Intent(activity, MessageActivity.class);
			this.getTargetFragment().startActivity(it);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_consumer == v.getId()) {
			// 消费充值记录
			if (readerApplication.appConfig != null && readerApplication.appConfig.ggid != null
					&& !readerApplication.appConfig.ggid.equals("")) {
				// 消费充值-统计
				StatisticsAgent.onEvent(activity, "record_consumer_center");
				this.getTargetFragment().startActivity(new Intent(activity, ConsumerRechargeActivity.class));
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				StatisticsAgent.onEvent(activity, "login_center");
				skipLogin();
			}
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_setting == v.getId()) {
			// 设置
			// 阅读设置-统计
			StatisticsAgent.onEvent(activity, "reading_setting", "mine");
			this.getTargetFragment().startActivity(new Intent(activity, ReadSettingActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.bt_gift == v.getId()) {
			// 礼包
			if (readerApplication.appConfig != null && readerApplication.appConfig.ggid != null
					&& !readerApplication.appConfig.ggid.equals("")) {
				this.getTargetFragment().startActivityForResult(new Intent(activity, GiftActivity.class), GIFT_RESULT);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				StatisticsAgent.onEvent(activity, "login_center");
				skipLogin();
			}
		} else if (R.id.level_count == v.getId()) {
			// VIP
			this.getTargetFragment().startActivity(new Intent(activity, VIPActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (R.id.layout_user_head == v.getId()) {
			// Only a null ggid is checked here, so an empty ggid still opens UserInfoActivity. The
			// result goes to the activity because it starts the intent.
			if (readerApplication.appConfig != null && readerApplication.appConfig.ggid != null) {
				Intent it = new Intent();
				it.setClass(activity, UserInfoActivity.class);
				activity.startActivityForResult(it, UPDATE_USER);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

			} else {
				skipLogin();
			}
		} else if (v.getId() == R.id.bt_my_mouth) {
			StatisticsAgent.onEvent(activity, "into_my_monthly");
			startActivity(new Intent(activity, MyMonthAreaActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else if (v.getId() == R.id.bt_my_coupon) {
			if (readerApplication.appConfig != null && readerApplication.appConfig.ggid != null
					&& !readerApplication.appConfig.ggid.equals("")) {
				StatisticsAgent.onEvent(activity, "click_reading_coupon");
				startActivity(new Intent(activity, MyCouponActivity.class));
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

			} else {
				// Unlike skipLogin, this passes "usercenter" and requests no result, so
				// RESULT_LOGIN handling does not run afterwards.
				Intent it = new Intent(activity, UserLoginActivity.class);
				it.putExtra("frompage", "usercenter");
				activity.startActivity(it);
			}

		} else if (v.getId() == R.id.tv_username) {
			// A click on the name does something only when no ggid is stored.
			if (TextUtils.isEmpty(SharedPrefsHelper.getString2(activity, "ggid"))) {
				skipLogin();
			}
		}

	}

	private void skipLogin() {
		Intent it = new Intent(activity, UserLoginActivity.class);
		it.putExtra("frompage", "usercenter_activity");
		this.getTargetFragment().startActivityForResult(it, RESULT_LOGIN);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	public void setModifyGone() {
		isModifyName = false;
	}

	public final static int USER_CAMERA = 40;
	public final static int USER_GALLERY = 41;

	/**
	 * 上传头像按钮
	 */
	public void btnUploadPicture(View v) {
		if (PhotoUtil.isSDCardReady()) {
			try {
				ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// mkdir creates a single level, so each parent directory is made before its child:
			// 3GBOOK, then user, then images.
			String extDir_3GBOOK = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
			File file_extDir = new File(extDir_3GBOOK);
			if (!file_extDir.exists()) {
				file_extDir.mkdir();
			}

			String extDir_user = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user";
			file_extDir = new File(extDir_user);
			if (!file_extDir.exists()) {
				file_extDir.mkdir();
			}

			String extDir_images = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images";
			file_extDir = new File(extDir_images);
			if (!file_extDir.exists()) {
				file_extDir.mkdir();
			}

			final CommonDialog.OnDialogClickListener listener = new CommonDialog.OnDialogClickListener() {
				@Override
				public void onDialogClick(int which) {
					// A fresh name is made per choice from the current time in milliseconds, for
					// example 1700000000000.jpg.
					String urlPath = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images/"
							+ System.currentTimeMillis() + ".jpg";

					// The path is saved before leaving, because the camera writes to EXTRA_OUTPUT
					// and returns no path. onActivityResult reads it back from "avtarO".
					DisplayHelper.getInstance(activity).putString("avtarO", urlPath);
					// 10001 and 10002 are the dialog's camera and gallery choices. Any other value
					// only saves the path.
					if (which == 10001) {
						imageDialog.dismiss();
						// 拍照
						if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
							Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(urlPath)));
							FragmentUserCenterTwoNew.this.getTargetFragment().startActivityForResult(it, USER_CAMERA);
						} else {
							// 无法拍照
							Toast.makeText(activity,
									getResources().getString(R.string.selectcameraapp_none),
									Toast.LENGTH_LONG).show();
						}
					} else if (which == 10002) {
						imageDialog.dismiss();
						// 图库
						Intent it = new Intent();
						it.setType("image/*");
						it.setAction(Intent.ACTION_GET_CONTENT);
						FragmentUserCenterTwoNew.this.getTargetFragment().startActivityForResult(it, USER_GALLERY);
					}
				}
			};
			imageDialog = new CommonDialog(activity, R.style.select_dialog, 6,
					getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon, "",
					listener);
			imageDialog.setCanceledOnTouchOutside(true);
			imageDialog.show();
		} else {
			Toast.makeText(activity, getResources().getString(R.string.selectsdkapp_none),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setAvatar() {
		// The task flag ggid + "_7" is set once and is never cleared here.
		if (!SharedPrefsHelper.getBoolean2(activity, "task", ggid + "_7")) {
			if (ggid != null) {
				SharedPrefsHelper.putBoolean2(activity, "task", ggid + "_7", true);
			}
		}

		String urlPath = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");

		// The upload runs only if the file saved under ggid + "avtar" exists. Its result comes
		// back to handler as message 10004.
		File f = new File(urlPath);
		if (f.exists()) {
			AvatarUploadTask avatarUploadTask = new AvatarUploadTask(activity, handler, ggid, f);
			avatarUploadTask.execute();
		}
		refreshUI();
	}

	private void refreshMessage(String unRead) {
		// The strings "" and "0" both mean no unread messages.
		if (!"".equals(unRead) && !"0".equals(unRead)) {
			if (getTargetFragment() instanceof FragmentBookStore) {
				((FragmentBookStore) getTargetFragment()).setTipDotVisiable(false);
			}

			unreadCount.setVisibility(View.VISIBLE);
			unreadCount.setText(unRead + "");
		} else {
			// With no unread messages, the target's tip dot is turned on only for a user with
			// isBindMobile == 1.
			if (readerApplication.appConfig != null && readerApplication.appConfig.isBindMobile == 1) {
				if (getTargetFragment() instanceof FragmentBookStore) {
					((FragmentBookStore) getTargetFragment()).setTipDotVisiable(true);
				}
			}
			unreadCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_CAMERA: { // 拍照
			String urlPath = DisplayHelper.getInstance(activity).getString("avtarO", "");
			if (resultCode == Activity.RESULT_OK && urlPath != null) {
				// The captured image is compressed in place at the saved path before the crop
				// screen opens it.
				PhotoUtil.compressImage(urlPath, 100,
						activity.getWindowManager().getDefaultDisplay());
				Intent it = new Intent();
				it.setClass(activity, ImageViewZoomActivity.class);
				it.putExtra("imagePath", urlPath);
				this.getTargetFragment().startActivityForResult(it, IMAGECROP);
			}
		}
			break;

		case USER_GALLERY: { // 从图库选择图片
			String urlPath = DisplayHelper.getInstance(activity).getString("avtarO", "");
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
				String path = PhotoUtil.getPath(activity, uri);
				Bitmap bitmap = PhotoUtil.getBitpMap(activity, path, currentDisplay);
				if (bitmap != null) {
					// The gallery image is rotated by the angle from readPictureDegree and written
					// to the "avtarO" path. The crop screen then gets a file path, as in the
					// camera flow.
					Matrix m = new Matrix();
					int roateDregrees = PhotoUtil.readPictureDegree(path);
					m.setRotate(roateDregrees);
					Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, true);
					PhotoUtil.writeToFile(urlPath, newbitmap, 100);
					// Only the source bitmap is recycled, after the rotated copy has been written.
					bitmap.recycle();
					Intent it = new Intent(activity, ImageViewZoomActivity.class);
					it.putExtra("imagePath", urlPath);
					this.getTargetFragment().startActivityForResult(it, IMAGECROP);
				}
			}
		}
			break;
		case IMAGECROP:
			// Only result code 11000 from the crop screen starts the avatar upload.
			if (resultCode == 11000) {
				setAvatar();
			}
			break;
		// The result code is not checked, so user info and gifts reload after any return from
		// login.
		case RESULT_LOGIN:
			setLogining();

			getUserInfo();
			getActivityList();
			break;
		case ATTEND_MONEY:
			if (resultCode == 1000) {
				// data is read without a null check, so a 1000 result is expected to carry
				// money_kind and money_count.
				int money_kind = data.getExtras().getInt("money_kind");
				int money_count = data.getExtras().getInt("money_count");
				// Only kind 1 is applied locally. For example, gift_money 120 plus money_count 5
				// shows 125. Other kinds are ignored until the next fetch.
				if (money_kind == 1) {// 豆豆

					int dou = ReaderApplication.getApplicationInstance().appConfig.gift_money;
					dou += money_count;
					ReaderApplication.getApplicationInstance().appConfig.gift_money = dou;
					doudouTv.setText(ReaderApplication.getApplicationInstance().appConfig.gift_money + "");

				}
			}
			break;
		case GIFT_RESULT:
			if (data != null && data.getBooleanExtra("result", false)) {
				getActivityList();
			}
			break;
		case UPDATE_USER:
			Log.e("UserCenterTwo", "UPDATE_USER");
			refreshUI();
			break;
		}
	}

	@Override
	protected void showData() {
		// init must run before requestData, because setLogining and the loaders write to views
		// that init looks up.
		setContentShown(false);
		init();
		requestData();
	}
}
