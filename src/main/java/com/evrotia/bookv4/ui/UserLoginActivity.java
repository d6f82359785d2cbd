/*
 * Runs the login screen: password login through LoginTask, QQ and WeChat through ShareSDK, Huawei
 * ID through an HMS client, and WebActivity pages opened with REQUEST_WEB_LOGIN. Results from the
 * background tasks, the ShareSDK callbacks and the QQ union-id Rx chain all go to messageHandler
 * on the main thread. There the handler hides the loading dialog, writes login flags through
 * SharedPrefsHelper, calls onLoginSucceeded and then picks the next screen from the "frompage"
 * extra. onCreate runs initViews first, which reads fromPage, bookId, menuId, bookInfo and
 * pushData from the launching intent that this routing needs. loginType is set by the click that
 * starts a third-party flow and is read later, when that flow's callback arrives.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.http.Http;
import com.evrotia.bookv4.http.request.UserRequest;
import com.evrotia.bookv4.view.TitleBar;

import java.util.HashMap;

import com.google.gson.GsonBuilder;
import unnamed.ApiUtil;
import unnamed.BookDetail;
import unnamed.QqUserInfo;
import unnamed.ApiResponse;
import unnamed.DisplayHelper;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtils;
import unnamed.ActivityGiftLoadTask;
import unnamed.QqLoginTask;
import unnamed.LoginTask;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements the click, ShareSDK and HMS connection listener interfaces itself, so every listener
 * it registers is "this" and all callbacks share the activity's fields.
 */
public class UserLoginActivity extends BaseActivity implements OnClickListener, PlatformActionListener,
		HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
	private final String TAG = UserLoginActivity.class.getSimpleName();
	private EditText usernameInput, passwordInput;
	private Button loginButton, registButton;
	private RelativeLayout qqButton, sinaButton, wechatButton;
	private ImageView clearUsernameButton, clearPasswordButton;
	private View usernameLine, passwordLine;
	private CommonDialog loadingDialog;
	private ReaderApplication readerApp;
	private LoginTask passwordLoginTask;
	private QqLoginTask huaweiLoginTask;
	private UserRequest userRequest;
	private ImageView usernameIcon, passwordIcon, bannerImage;
	/**
	 * Picks the screen shown after a successful login; it stays null when the intent carries no
	 * extras, which is why every comparison checks isBlank first.
	 */
	private String fromPage;
	private BookDetail bookInfo;
	private int bookId = 0;// 跳转登陆界面源bookid
	/**
	 * bookId and menuId default to 0 when the extras are missing; both are passed on to
	 * OrderActivity, and menuId also to the offline download screen.
	 */
	private int menuId = 0;
	private String username, password; // entered in onClick(), passed to the password login task
	/**
	 * Set in onClick to "qq", "weixin" or "huawei" before a third-party flow starts;
	 * messageHandler uses it to choose between the union-id request and QqLoginTask.
	 */
	private String loginType;
	private HuaweiApiClient huaweiClient;

	/**
	 * When non-null, a login without a "frompage" match returns RESULT_OK to the caller instead of
	 * opening MainActivity, and back press returns RESULT_CANCELED.
	 */
	private String pushData;

	/**
	 * Key of the int result that the HMS update screen returns, read in the REQUEST_HMS_UPDATE
	 * branch.
	 */
	public static final String EXTRA_RESULT = "intent.extra.RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		readerApp = ReaderApplication.getApplicationInstance();
		ShareSDK.initSDK(this); // 初始化第三方登录
		initViews();
		// Retrofit-style API used only by loginWithQq for the union-id lookup and the server
		// login.
		userRequest = Http.http.createApi(UserRequest.class);
		// The client is built with the Huawei ID sign-in API and is connected right away, so it is
		// usually connected by the time the user taps; signInWithHuawei still checks the
		// connection before use.
		HuaweiIdSignInOptions huaweiIdSignInOptions = new HuaweiIdSignInOptions.Builder(
				HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();
		huaweiClient = new HuaweiApiClient.Builder(this)
				.addApi(HuaweiId.SIGN_IN_API, huaweiIdSignInOptions)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		huaweiClient.connect(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);// 参数为当前Activity实例
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	/**
	 * Uses the username and password fields that onClick has just filled in and checked as
	 * non-empty; the task's result arrives in messageHandler, which hides the dialog shown here.
	 */
	private void startPasswordLogin() {
		showLoading();
		passwordLoginTask = new LoginTask(this, messageHandler);
		passwordLoginTask.execute(username, password);
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards, so dismissLoading and
	 * onBackPressed always act on the same instance.
	 */
	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new CommonDialog(this, R.style.readerDialog,
					1, getString(R.string.login_loding));
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog was ever created, for example when a ShareSDK callback arrives
	 * before any password login.
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * open user agreement
	 */
	private void openUserAgreement() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("pageid", 5);
		// Page id 5 is passed to WebActivity; the result comes back under REQUEST_WEB_LOGIN and is
		// handled like a web login.
		startActivityForResult(intent, REQUEST_WEB_LOGIN);
	}

	/**
	 * Uses the same request code as the user agreement, so a result from either page goes through
	 * the web-login branch of onActivityResult.
	 */
	private void openPrivacyPolicy() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("pageid", 6);
		startActivityForResult(intent, REQUEST_WEB_LOGIN);
	}

	/**
	 * showUser(null) starts authorization and a user-info request for the chosen platform; the
	 * outcome arrives in onComplete, onError or onCancel, which pass it on to messageHandler.
	 */
	private void authorizePlatform(Platform platform) {
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		platform.showUser(null);
	}

	/**
	 * Request code shared by the two WebActivity pages; it differs from the HMS request codes so
	 * each branch of onActivityResult can tell them apart.
	 */
	public static final int REQUEST_WEB_LOGIN = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch returns once it has handled its request code, so only one branch runs per
		// result.
		if (requestCode == REQUEST_WEB_LOGIN) {
			// A login counts as done only when the returned intent has "success" set to true; a
			// missing intent, for example after back on the web page, shows the failure toast.
			if (data != null && data.getBooleanExtra("success", false)) {
				DisplayHelper.getInstance(this).putBoolean("sdk", true);

				Logger.log(TAG, "onActivityResult fromPage:" + fromPage);

				SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "activity", "gift", true);
				SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "attend", "login", true);
				// Runs before the routing below, so the stored user id starts the user services
				// and the dialog is gone before the activity finishes.
				onLoginSucceeded(1);
				SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login", true);
				// Routing follows the same pattern as messageHandler but with fewer destinations;
				// values handled only there, such as "comment" or "offlinedown", fall through here
				// to the pushData or MainActivity branch.
				if (!StringUtils.isBlank(fromPage) && fromPage.equals("order")) {
					Intent intent = new Intent(UserLoginActivity.this, OrderActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					intent.putExtra("bookid", bookId);
					intent.putExtra("menuid", menuId);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				// 跳转阅读
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("read")) {
					UserLoginActivity.this.setResult(1004);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				// 跳转个人中心
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("usercenter")) {
					Log.i("login", "qq登录");
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				// 跳转目录
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("menu")) {
					SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login", true);
					UserLoginActivity.this.setResult(12202);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!StringUtils.isBlank(fromPage)
						&& fromPage.equals("usercenter_activity")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("reward")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("gift")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}

				// 跳转web页面
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("web")) {
					UserLoginActivity.this.setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}

				// 跳转setting页面
				else if (!StringUtils.isBlank(fromPage) && fromPage.equals("setting")) {
					UserLoginActivity.this.setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
				// 跳转上次界面
				else if (pushData != null) {
					UserLoginActivity.this.setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}

				else {
					SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login", true);
					startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
			} else {
				Toast.makeText(UserLoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}

		// After the user signs in on the HMS screen, signInWithHuawei runs again, so the account
		// now comes back through SignInCallback.
		if (requestCode == REQUEST_HUAWEI_SIGN_IN) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "用户登录 成功");
				signInWithHuawei();
			} else {
				Log.i(TAG, "用户登录失败或者未登录");
			}
			return;
		} else if (requestCode == REQUEST_HUAWEI_AUTHORIZE) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "用户已经授权");
				// Parsing authorization results
				SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
				if (result.isSuccess()) {
					loginWithHuaweiAccount(result);
					Log.i(TAG, "用户授权成功，直接返回帐号信息");
				} else {
					Log.i(TAG, "授权失败 失败原因:" + result.getStatus().toString());
				}
			} else {
				Log.i(TAG, "用户未授权");
			}
			return;
		} else if (requestCode == REQUEST_HMS_UPDATE) {
			if (resultCode == RESULT_OK) {
				// Per the comments below, -1 means cancelled and 8 an inner error that a retry
				// fixes; only 0, a successful update, reconnects the client.
				int result = data.getIntExtra(EXTRA_RESULT, 0);
				if (result == -1) {
					// User cancels installation
					Log.i(TAG, "用户取消安装");
				} else if (result == 8) {
					// Try again if any inner error occurs.
					Log.i(TAG, "发生内部错误，重试可以解决");
				} else if (result == 0) {
					Log.i(TAG, "升级成功");
					huaweiClient.connect(this);
				} else {
					Log.i(TAG, "未知返回码");
				}
			} else {
				Log.i(TAG, "HMS APK更新失败，无法使用相关功能");
			}
			return;
		}
	}

	/**
	 * Binds views and listeners and copies the routing extras into fields; it must run before any
	 * click or login result, because the routing reads those fields.
	 */
	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);// Set title bar click listener
		titleBar.setTitleText(R.string.login);

		loginButton = (Button) findViewById(R.id.bt_bogin);
		qqButton = (RelativeLayout) findViewById(R.id.bt_qq);
		sinaButton = (RelativeLayout) findViewById(R.id.bt_sina);
		wechatButton = (RelativeLayout) findViewById(R.id.bt_wechat);
		usernameInput = (EditText) findViewById(R.id.ed_username);
		passwordInput = (EditText) findViewById(R.id.ed_password);
		registButton = (Button) findViewById(R.id.bt_to_regist);
		clearUsernameButton = (ImageView) findViewById(R.id.iv_u_clear);
		clearPasswordButton = (ImageView) findViewById(R.id.iv_p_clear);
		usernameIcon = (ImageView) findViewById(R.id.iv_u);
		passwordIcon = (ImageView) findViewById(R.id.iv_p);
		usernameLine = findViewById(R.id.line_u);
		passwordLine = findViewById(R.id.line_p);

		loginButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);

		// Shows the clear icon only while the username field holds text; the password field has
		// the same watcher further down.
		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (usernameInput.length() > 0) {
					clearUsernameButton.setVisibility(View.VISIBLE);
				} else {
					clearUsernameButton.setVisibility(View.GONE);
				}
			}
		});

		// Swaps the icon and underline color on focus; a validation failure in onClick turns the
		// underline red, and the next focus change resets it.
		usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					usernameIcon.setBackgroundResource(R.drawable.login_u_pressed);
					usernameLine.setBackgroundResource(R.color.color_title_bar);
				} else {
					usernameIcon.setBackgroundResource(R.drawable.login_u_normal);
					usernameLine.setBackgroundResource(R.color._e5e5e5);
				}
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordInput.length() > 0) {
					clearPasswordButton.setVisibility(View.VISIBLE);
				} else {
					clearPasswordButton.setVisibility(View.GONE);
				}
			}
		});

		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordIcon.setBackgroundResource(R.drawable.icon_new_password);
					passwordLine.setBackgroundResource(R.color.color_title_bar);
				} else {
					passwordIcon.setBackgroundResource(R.drawable.icon_old_password);
					passwordLine.setBackgroundResource(R.color._e5e5e5);
				}
			}
		});

		// getExtras returns null when the intent has no extras, leaving fromPage null and both ids
		// at 0.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			fromPage = bundle.getString("frompage");
			Log.i("login", "frompage--->" + fromPage);
			bookId = bundle.getInt("bookid", 0);
			menuId = bundle.getInt("menuid", 0); 
		}
		// Read outside the bundle check; bookInfo and pushData are simply null when the extras are
		// absent.
		bookInfo = (BookDetail) getIntent().getSerializableExtra("bookInfo");
		pushData = getIntent().getStringExtra("push");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				onBackPressed();
				break;
			case R.id.bt_bogin:// USERNAME PASSWORD LOGIN
				username = usernameInput.getText().toString();
				password = passwordInput.getText().toString();
				// The username is checked first, so when both fields are empty only the username
				// field shakes and turns red.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(this, R.string.username_null, Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					usernameInput.setAnimation(shake);
					usernameInput.startAnimation(shake);
					usernameLine.setBackgroundResource(R.color._ff5959);
				} else {
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
						Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
						passwordInput.setAnimation(shake);
						passwordInput.startAnimation(shake);
						passwordLine.setBackgroundResource(R.color._ff5959);
					} else {
						startPasswordLogin();
					}
				}
				break;
			case R.id.bt_sina:
				// This button starts Huawei ID sign-in; loginType is set first because
				// loginWithHuaweiAccount passes it to the server login.
				loginType = "huawei";
				signInWithHuawei();
				break;
			case R.id.bt_qq:// USING THIRD PLATFORM
				loginType = "qq";
				// QQ and WeChat share authorizePlatform; loginType decides later, in
				// messageHandler, which server call the returned token or open id feeds.
				authorizePlatform(ShareSDK.getPlatform(this, QQ.NAME));
				break;
			case R.id.bt_wechat: // USING THIRD PLATFORM
				loginType = "weixin";
				authorizePlatform(ShareSDK.getPlatform(this, Wechat.NAME));
				break;
			case R.id.bt_to_regist:
				startActivity(new Intent(this, UserRegistActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			// Clearing the text fires the watcher, which then hides the clear icon again.
			case R.id.iv_u_clear:
				usernameInput.setText("");
				break;
			case R.id.iv_p_clear:
				passwordInput.setText("");
				break;
		}
	}

	/**
	 * Turns the QQ access token into a union id and logs in with it, as one Rx chain whose result
	 * reaches messageHandler as message 1001.
	 */
	private void loginWithQq(String accessToken) {
		// Using temporal token to get unionId, then using unionId to perform
		// user login.
		userRequest
				.getUnionid(accessToken)
				.subscribeOn(Schedulers.io())
				.flatMap(new Function<String, ObservableSource<ApiResponse>>() {

					@Override
					public ObservableSource<ApiResponse> apply(String jsonString) throws Exception {
						return parseUnionId(jsonString);
					}

					public ObservableSource<ApiResponse> parseUnionId(final String jsonString)
							throws Exception {
						// Keeps the text from the first "{" through the first "}", e.g.
						// "cb({\"unionid\":\"u1\"});" gives {"unionid":"u1"}; when there is no
						// "{", indexOf returns -1, substring throws, and the error consumer
						// receives the exception.
						String openIdJson = jsonString.substring(jsonString.indexOf("{"),
								jsonString.indexOf("}") + 1);
						Log.e("UserLoginActivity", "openId:" + openIdJson);

						TypeToken<QqUserInfo> token = new TypeToken<QqUserInfo>() {};
						GsonBuilder builder = new GsonBuilder();
						QqUserInfo qqInfo = builder.create().fromJson(openIdJson, token.getType());
						// The parsed unionid and the fixed type "qq" become the server login; its
						// ApiResponse flows on to the subscriber.
						return userRequest.login(qqInfo.unionid, "qq", ApiUtil
								.buildCommonParams());
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ApiResponse>() {

					@Override
					public void accept(ApiResponse t) throws Exception {
						handleLoginResult(t);
					}

					public void handleLoginResult(ApiResponse response) throws Exception {

						// On success the server's Content is stored under "ggid", which
						// onLoginSucceeded later reads back to start the user services.
						if (response.Success) {
							SharedPrefsHelper.putString3(UserLoginActivity.this, "ggid", response.Content);
							DisplayHelper.getInstance(UserLoginActivity.this).putBoolean("sdk", true);
						}

						Log.e("qqlogin", "ggid-->" + response.Content);

						// Sends the response to messageHandler as message 1001 whatever its
						// Success value, so both outcomes go through the same routing and error
						// toasts.
						messageHandler.obtainMessage(1001, response).sendToTarget();
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable t) throws Exception {
						handleLoginError(t);
					}

					public void handleLoginError(Throwable t) throws Exception {
						// A failure in either request or in parsing ends here and is only logged;
						// no message reaches messageHandler.
						Log.e("UserLoginActivity", String.valueOf(t.getMessage()));
					}
				});
	}

	private void signInWithHuawei() {
		// When the client is not connected, this call only starts a new connection and returns;
		// onConnected does not resume sign-in, so it runs only on a later call.
		if (!huaweiClient.isConnected()) {
			Log.i(TAG, "登录帐号失败，原因：HuaweiApiClient 未连接");
			huaweiClient.connect(this);
			return;
		}
		// The result is delivered to SignInCallback, which either logs in directly or launches an
		// HMS screen whose result returns through onActivityResult.
		HuaweiId.HuaweiIdApi.signIn(this, huaweiClient).setResultCallback(new SignInCallback());
	}

	/**
	 * Uses the Huawei open id together with the current loginType as the credentials for
	 * QqLoginTask; the server response reaches messageHandler.
	 */
	private void loginWithHuaweiAccount(SignInResult signInResult) {
		SignInHuaweiId huaweiId = signInResult.getSignInHuaweiId();
		Log.i(TAG, "登录成功");
		huaweiLoginTask = new QqLoginTask(this, messageHandler);
		huaweiLoginTask.setCredentials(huaweiId.getOpenId(), loginType);
		huaweiLoginTask.execute();
	}

	@Override
	public void onBackPressed() {
		// While the loading dialog shows, back only hides it; a second back leaves the screen.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
		} else {
			// The "usercenter"/"login" flag is set even when the user leaves without logging in.
			SharedPrefsHelper.putBoolean2(this, "usercenter", "login", true);
			if (pushData != null) { 
				setResult(RESULT_CANCELED);

			}
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	/**
	 * All callers pass 1 as source, which is forwarded to initService; nothing is started when no
	 * user id is stored, but the dialog and flags are still handled.
	 */
	private void onLoginSucceeded(int source) {
		String ggid = SharedPrefsHelper.getString2(this, "ggid");

		// Null and empty ids are both skipped, so a failed login that never saved "ggid" starts no
		// services.
		if (ggid != null && !ggid.equals("")) {
			Log.i("login", "ggid-->" + ggid);

			fetchUserInfo(ggid);
			readerApp.initService(ggid, source);
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
		}
		SharedPrefsHelper.putBoolean2(this, "usercenter", "login", true);
		// Marks the user as logged in and clears the "exit" flag in the same "usercenter" group.
		SharedPrefsHelper.putBoolean2(this, "usercenter", "exit", false);
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/**
	 * Starts ActivityGiftLoadTask with the user id; the handler's callback returns false and does
	 * no work of its own.
	 */
	public void fetchUserInfo(String ggid) {
		new ActivityGiftLoadTask(UserLoginActivity.this, new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		})).execute(ggid);
	};

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// ShareSDK callbacks are packed into a Message, with the platform in obj and the action
		// code in arg1, so that messageHandler runs the work on the main thread.
		Message msg = new Message();
		msg.what = MSG_PLATFORM_COMPLETE;
		msg.arg1 = action;
		msg.obj = platform;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_PLATFORM_ERROR;
		msg.arg1 = action;
		msg.obj = platform;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_PLATFORM_CANCEL;
		msg.arg1 = action;
		msg.obj = platform;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Turns a ShareSDK action code into a label for log text; codes not listed, such as 3 or 4,
	 * give "UNKNOWN".
	 */
	public static String getActionName(int action) {
		switch (action) {
			case 1:
				return "ACTION_AUTHORIZING";
			case 2:
				return "ACTION_GETTING_FRIEND_LIST";
			case 6:
				return "ACTION_FOLLOWING_USER";
			case 5:
				return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7:
				return "ACTION_TIMELINE";
			case 8:
				return "ACTION_USER_INFOR";
			case 9:
				return "ACTION_SHARE";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * The values 1 to 3 do not clash with the 1000 and 1001 login messages handled by the same
	 * handler.
	 */
	public static final int MSG_PLATFORM_COMPLETE = 1;
	public static final int MSG_PLATFORM_ERROR = 2;
	public static final int MSG_PLATFORM_CANCEL = 3;

	/**
	 * Request codes for the HMS screens; each must differ from REQUEST_WEB_LOGIN and from the
	 * others so onActivityResult can route by code.
	 */
	private static final int REQUEST_HMS_UPDATE = 1000;
	private static final int REQUEST_HUAWEI_SIGN_IN = 1002;
	private static final int REQUEST_HUAWEI_AUTHORIZE = 1003;

	private static final int REQUEST_HUAWEI_RESOLVE = 1005;

	/**
	 * Created in a field initializer while the activity is being built, so it is bound to the main
	 * looper and its callbacks can touch views.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message, success or not, hides the loading dialog first.
			dismissLoading();
			switch (msg.what) {
				case MSG_PLATFORM_COMPLETE: {
					Platform platform = (Platform) msg.obj;
					String action = getActionName(msg.arg1);
					String res = platform.getName() + " completed at " + action;
					// The platform's stored user id and token come from the authorization that
					// showUser just completed.
					String openId = platform.getDb().getUserId();
					String userName = platform.getDb().getUserName();
					String accessToken = platform.getDb().getToken();
					String accessSecret = platform.getDb().getTokenSecret();
					// QQ goes through the union-id lookup, while any other platform, i.e. WeChat,
					// sends its open id straight to QqLoginTask.
					if ("qq".equals(loginType)) {
						Log.e("UserLogin", "token received");
						loginWithQq(accessToken);
					} else {
						huaweiLoginTask = new QqLoginTask(UserLoginActivity.this, messageHandler);
						huaweiLoginTask.setCredentials(openId, loginType);
						huaweiLoginTask.execute();
					}

				} break;
				case MSG_PLATFORM_ERROR: {
					Platform platform = (Platform) msg.obj;
					String action = getActionName(msg.arg1);
					String res = platform.getName() + " caught error at " + action;
				} break;
				case MSG_PLATFORM_CANCEL: {
					Platform platform = (Platform) msg.obj;
					String action = getActionName(msg.arg1);
					String res = platform.getName() + " canceled at " + action;
				} break;
				// Login results share one path: 1001 comes from loginWithQq, and 1000 is handled
				// the same way.
				case 1000:
				case 1001:
					if (msg.obj != null) {
						ApiResponse response = (ApiResponse) msg.obj;
						if (response.Success) {
							Logger.log(TAG, "handleMessage fromPage:" + fromPage);
							SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "activity", "gift", true);
							SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "attend", "login", true);
							onLoginSucceeded(1);
							// A successful response whose ErrorMsg is "404" and whose Content is
							// not blank shows that Content instead of the standard success text.
							if (!StringUtils.isBlank(response.ErrorMsg)
									&& "404".equals(response.ErrorMsg)
									&& !StringUtils.isBlank(response.Content)) {
								Toast.makeText(UserLoginActivity.this, response.Content,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(UserLoginActivity.this, R.string.login_success,
										Toast.LENGTH_SHORT).show();
							}
							dismissLoading();

							// Picks the next screen from fromPage; each branch finishes this
							// activity, and some set a result code such as 1004 or 12202 for the
							// caller.
							if (!StringUtils.isBlank(fromPage) && fromPage.equals("order")) {
								Intent intent = new Intent(UserLoginActivity.this,
										OrderActivity.class);
								intent.putExtra("bookInfo", bookInfo);
								intent.putExtra("bookid", bookId);
								intent.putExtra("menuid", menuId);
								startActivity(intent);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							// 跳转阅读
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("read")) {
								UserLoginActivity.this.setResult(1004);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							// 跳转个人中心
							else if (!StringUtils.isBlank(fromPage)
									&& fromPage.equals("usercenter")) {
								SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login",
										true);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							} else if (!StringUtils.isBlank(fromPage)
									&& fromPage.equals("usercenter_activity")) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							// 跳转目录
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("menu")) {
								SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login",
										true);
								UserLoginActivity.this.setResult(12202);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							else if (!StringUtils.isBlank(fromPage)
									&& fromPage.equals("usercard")) {
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("reward")) {
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("gift")) {
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							} // 跳转评论页面
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("comment")) {
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							// 跳转评论页面
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("discuss")) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}
							// 跳转离线下载
							else if (!StringUtils.isBlank(fromPage)
									&& fromPage.equals("offlinedown")) {
								// Builds a new BookDetail that holds only bookId instead of
								// passing bookInfo on, so the download screen receives just the
								// id.
								BookDetail book = new BookDetail();
								book.BookId = bookId;

								Intent intent = new Intent(UserLoginActivity.this,
										OfflineDnldChapterActvity.class);
								intent.putExtra("bookInfo", book);
								intent.putExtra("menuid", menuId);
								startActivity(intent);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}

							// 跳转web页面
							else if (!StringUtils.isBlank(fromPage) && fromPage.equals("web")) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							} else if (!StringUtils.isBlank(fromPage) && fromPage.equals("setting")) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}

							else if (!StringUtils.isBlank(fromPage)
									&& fromPage.equals("memberarea")) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}

							// 跳转上次界面
							else if (pushData != null) {
								UserLoginActivity.this.setResult(Activity.RESULT_OK);
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							} else { // 跳转首页
								SharedPrefsHelper.putBoolean2(UserLoginActivity.this, "usercenter", "login",
										true);
								startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
								UserLoginActivity.this.finish();
								overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
							}

						} else {
							if (response != null && !StringUtils.isBlank(response.Content)) {

								// The error code picks the field to mark: "402" turns the password
								// underline red, while "403", "404" and "405" turn the username
								// underline red; the server's Content is then shown as the toast.
								if (!StringUtils.isBlank(response.ErrorMsg)) {
									if (response.ErrorMsg.equals("402")) {
										passwordLine.setBackgroundResource(R.color._ff5959);
									} else if (response.ErrorMsg.equals("403")
											|| "405".equals(response.ErrorMsg)
											|| "404".equals(response.ErrorMsg)) {
										usernameLine.setBackgroundResource(R.color._ff5959);
									}

								}

								Toast.makeText(UserLoginActivity.this, response.Content,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(UserLoginActivity.this, R.string.login_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// A message with no response object shows the standard failure toast.
						Toast.makeText(UserLoginActivity.this, R.string.login_failed,
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
			// Returning false leaves the message to the Handler's own handleMessage, which does
			// nothing extra for this plain Handler.
			return false;
		}
	});

	/**
	 * SignIn callback class
	 */
	class SignInCallback implements ResultCallback<SignInResult> {
		private SignInCallback() {
		}

		@Override
		public void onResult(SignInResult result) {
			handleSignInResult(result);
		}

		/**
		 * Handle the SignIn result
		 *
		 * @param result SignIn result
		 */
		public void handleSignInResult(SignInResult result) {
			// Success logs in straight away; the status codes below launch the HMS screen given in
			// the result's intent, whose outcome returns to onActivityResult under the matching
			// request code.
			if (result.isSuccess()) {
				loginWithHuaweiAccount(result);
			} else {
				// 2002 means the account is signed in but not authorized, so the authorization
				// screen opens, and its result parses to a SignInResult.
				if (result.getStatus().getStatusCode() == 2002) {// Not authorized.
					Log.i(TAG, "帐号已登录，需要用户授权");
					Intent intent = result.getData();
					if (intent != null) {
						startActivityForResult(intent, REQUEST_HUAWEI_AUTHORIZE);
					}
				} else if (result.getStatus().getStatusCode() == 2001) {// Not logged on.
					Log.i(TAG, "帐号未登录");
					Intent intent = result.getData();
					if (intent != null) {
						startActivityForResult(intent, REQUEST_HUAWEI_SIGN_IN);
					}
				} else if (result.getStatus().getStatusCode() == 2004) {
					Intent intent = result.getData();
					if (intent != null) {
						startActivityForResult(intent, REQUEST_HUAWEI_RESOLVE);
					}
				} else {
					int statusCode = result.getStatus().getStatusCode();
				}
			}
		}
	}

	/**
	 * Connection state is not tracked here; signInWithHuawei checks isConnected at the moment of
	 * each call.
	 */
	@Override
	public void onConnected() {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}
}
