/*
 * Shows a dialog-style window where the user either spends book coins on a reward for a book or
 * spends recommendation votes on it, chosen by the "type" extra (0 for reward, 1 for
 * recommendation). onCreate reads the intent, initViews shows the matching panel and sends every
 * clickable view to onClick, and loadUserInfo starts a background lookup whose result comes back
 * through the shared handler. onClick stores the chosen amount or vote count in fields, and the
 * submit button passes them, with the handler, to PurchaseTask or ChapterLoadTask. The handler
 * then updates the balance, the vote count, the shared app.appConfig and the dialogs, and closes
 * the window after a successful reward.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookDetail;
import unnamed.UserInfo;
import unnamed.ApiResponse;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;
import unnamed.UserInfoTask;
import unnamed.ChapterLoadTask;
import unnamed.PurchaseTask;
import unnamed.StatTask;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;

public class RewardActivity extends BaseActivity implements
	View.OnClickListener {

	/**
	 * 0 shows the coin panel and submits through submitReward, 1 shows the vote panel and submits
	 * through submitRecommend; any other value leaves the layout's default visibility, and the
	 * submit button then does nothing.
	 */
	private int rewardType;
	/**
	 * Book id from the intent, 0 when the extra is absent; with 0, submitReward shows its progress
	 * dialog but starts no purchase.
	 */
	private int bookId;
	/**
	 * Passed on to the login screen, and submitRecommend reads its BookId, so a recommendation
	 * needs this extra.
	 */
	private BookDetail bookInfo;
	/**
	 * Account id from shared preferences; null or empty means logged out, and it also prefixes the
	 * task keys ending in _19 and _21.
	 */
	private String userGgid;

	/**
	 * Coins to spend; it starts at 100 to match the first option, which initViews checks, and
	 * onClick replaces it for each amount option.
	 */
	private int rewardAmount = 100;

	/**
	 * Eight exclusive amount options, kept in step by selectRewardAmount rather than by a
	 * RadioGroup.
	 */
	private RadioButton rewardRadio1;
	private RadioButton rewardRadio2;
	private RadioButton rewardRadio3;
	private RadioButton rewardRadio4;
	private RadioButton rewardRadio5;
	private RadioButton rewardRadio6;
	private RadioButton rewardRadio7;
	private RadioButton rewardRadio8;

	/**
	 * The first three options stand for 1, 2 or 3 votes; the fourth stands for all remaining
	 * votes.
	 */
	private RadioButton commendRadio1;
	private RadioButton commendRadio2;
	private RadioButton commendRadio3;
	private RadioButton commendRadio4; 
	
	private Button submitButton;
	private TextView helpText;
	private View rewardAboveView;
	private RelativeLayout commendLayout, rewardLayout;
	private CommonDialog dialog;
	private PurchaseTask rewardTask;// 打赏任务

	/**
	 * Remaining votes from the user lookup, lowered locally after each successful recommendation.
	 */
	private int recommendNum = 0;// 推荐次数

	/**
	 * Coin balance from the user lookup; it is also the amount for the eighth option.
	 */
	private int balance = 0;// 账户余额

	/**
	 * Vote count to submit; it stays 0 until an option is clicked and is sent as the count by
	 * submitRecommend.
	 */
	private int selectedCommend = 0;// 已选推荐个数
	private TextView commendNumText;
	private ReaderApplication app;
	private TextView balanceText;//余额

	/**
	 * Runs the background tasks' results on the UI thread; each case reads msg.obj as the type its
	 * message carries.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 110:// 打赏成功后延时关闭页面
				// Runs three seconds after a successful reward; if the dialog was already
				// dismissed, through back or through finishDialogListener (both of which finish),
				// nothing happens here.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 1001:
				// 查询用户余额和推荐票个数
				if (msg.obj != null) {
					// Kept on the application so other screens share the same figures, which the
					// reward case later adjusts.
					app.appConfig = (UserInfo) msg.obj;
					UserInfo userInfo = (UserInfo) msg.obj;								
					balance = userInfo.balance;		
					recommendNum = userInfo.userRecommendNum;
					// The label is built as prefix string + count + suffix string.
					commendNumText.setText(getResources().getString(R.string.reduce_txt) + recommendNum +getResources().getString(R.string.rank_commend_tip));
					balanceText.setText(getResources().getString(R.string.reward_txt2,balance+""));
					// Also clears any checked vote option, because the allowed range may have
					// changed.
					setCommendEnabled(recommendNum);					
				}
				break;
			case 1003:				
				// 打赏结果
				dialog.dismiss();
				if (msg.obj != null && (Boolean) msg.obj) {
					//完成任务：打赏
					if(!SharedPrefsHelper.getBoolean2(RewardActivity.this, "task", userGgid+"_19") && userGgid!=null){
						SharedPrefsHelper.putBoolean2(RewardActivity.this, "task", userGgid+"_19", true);
					}
					
					dialog = new CommonDialog(RewardActivity.this,
							R.style.readerDialog,
							16,finishDialogListener);
					dialog.show();
					// Mirrors the deduction locally instead of reloading: gift money is spent
					// first, and any shortfall comes from charge_money. With gift_money 50 and
					// rewardAmount 100, gift is -50, so gift_money becomes 0 and charge_money
					// drops by 50.
					if(app.appConfig!=null){
						app.appConfig.balance = app.appConfig.balance - rewardAmount;
						int gift = app.appConfig.gift_money - rewardAmount;
						if (gift<0) {
							app.appConfig.gift_money = 0;
							app.appConfig.charge_money += gift;
						}else {
							app.appConfig.gift_money = gift;
						}
						
						// Tells listeners of the refresh_ui action to redraw with the new balance.
						Intent intent = new Intent("refresh_ui");
						sendBroadcast(intent);
					}
					new StatTask(RewardActivity.this, "41|1").execute();
					// 延时关闭页面
					handler.sendEmptyMessageDelayed(110, 3000);
				}else{
					String text = getResources().getString(R.string.reward_failed);
					dialog = new CommonDialog(RewardActivity.this,
							R.style.readerDialog,
							2, 
							getString(R.string.reward_dialog_tips),
							text);
					dialog.show();
					// Re-enables the submit button that submitReward disabled, so the user can try
					// again.
					submitButton.setEnabled(true);
				}
				break;
			// Not enough coins: offers to recharge through noMoneyDialogListener and re-enables
			// submit.
			case 1004:
				if(dialog!=null)dialog.dismiss();
				submitButton.setEnabled(true);
				dialog = new CommonDialog(RewardActivity.this,
						R.style.readerDialog,
						4, 
						getResources().getString(R.string.reward_dialog_tips), 
						getResources().getString(R.string.reward_nomoney_failed), 
						getResources().getString(R.string.reward_nomoney_btn),
						getResources().getString(R.string.cancle),
						noMoneyDialogListener);
				dialog.show();
				break;	
			// Recommendation result; ErrorMsg carries the outcome code, and a code matching no
			// branch shows an empty toast.
			case 10001:
				// 推荐结果
				if (msg.obj != null) {
					ApiResponse response = (ApiResponse) msg.obj;
					String tip = "";
					 if(response.ErrorMsg.equals("no_commend")){
						tip = getResources().getString(R.string.no_commend);
					 }else if(response.ErrorMsg.equals("recommend_true")){
						 String surplus_num = "";
						 try {
							// The remaining count comes from the commend_num field of the JSON in
							// Content; if parsing fails, the tip shows an empty count.
							JSONObject data = new JSONObject(response.Content);
							surplus_num = data.getString("commend_num");
						 } catch (JSONException e) {
							e.printStackTrace();
						 }
						 
						//完成任务：推荐
						if(!SharedPrefsHelper.getBoolean2(RewardActivity.this, "task", userGgid+"_21")  && userGgid!=null){
							SharedPrefsHelper.putBoolean2(RewardActivity.this, "task", userGgid+"_21", true);
						}
						tip = String.format(getResources().getString(R.string.recommend_true),surplus_num);
						// Subtracts the submitted count locally: 5 votes with 2 submitted leaves
						// 3, which then limits the enabled options.
						recommendNum = recommendNum-selectedCommend;
						 commendNumText.setText(getResources().getString(R.string.reduce_txt) + recommendNum +getResources().getString(R.string.rank_commend_tip));
						 setCommendEnabled(recommendNum);
						 // Reports a change to the caller even though this window stays open.
						 setResult(RESULT_OK);
					 }else if(response.ErrorMsg.equals("recommend_error")){
						 tip = getResources().getString(R.string.recommend_faied);
					 }
					Toast.makeText(RewardActivity.this, tip, Toast.LENGTH_SHORT).show();
				}
				break;	
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Night mode is read before setContentView so the theme applies to the inflated layout.
		boolean isNightStyle = DisplayHelper.getInstance(this).getBoolean("nightstyle",
				false);
		if (isNightStyle) {
			setTheme(R.style.popNightStyle);			
		}
		setContentView(R.layout.activity_reward);
		
		Window window = getWindow();
		// Full screen width with wrapped height, so the content sits as a panel.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		app = ReaderApplication.getApplicationInstance();
		Intent intent = this.getIntent();
		bookId = intent.getIntExtra("bookId", 0);
		bookInfo = (BookDetail) intent
				.getSerializableExtra("bookInfo");
		// 打赏类型：书币打赏；推荐打赏
		rewardType = intent.getIntExtra("type", 0);
		initViews();
		// Runs after initViews because the lookup's result writes into views found there.
		loadUserInfo();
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
	
	private void initViews() {
		commendNumText = (TextView) findViewById(R.id.commend_num);
		balanceText = (TextView)findViewById(R.id.textView1);
		helpText = (TextView)findViewById(R.id.textView2);
		rewardAboveView = findViewById(R.id.reward_above);
		commendRadio1 = (RadioButton)findViewById(R.id.rb_commend_1);
		commendRadio2 = (RadioButton)findViewById(R.id.rb_commend_2);
		commendRadio3 = (RadioButton)findViewById(R.id.rb_commend_3);
		commendRadio4 = (RadioButton)findViewById(R.id.rb_commend_4);
		
		rewardRadio1 = (RadioButton)findViewById(R.id.bt_reward_1);
		rewardRadio2 = (RadioButton)findViewById(R.id.bt_reward_2);
		rewardRadio3 = (RadioButton)findViewById(R.id.bt_reward_3);
		rewardRadio4 = (RadioButton)findViewById(R.id.bt_reward_4);
		rewardRadio5 = (RadioButton)findViewById(R.id.bt_reward_5);
		rewardRadio6 = (RadioButton)findViewById(R.id.bt_reward_6);
		rewardRadio7 = (RadioButton)findViewById(R.id.bt_reward_7);
		rewardRadio8 = (RadioButton)findViewById(R.id.bt_reward_8);
		submitButton = (Button)findViewById(R.id.bt_reward_submit);
		commendLayout = (RelativeLayout)findViewById(R.id.layout1);
		rewardLayout = (RelativeLayout)findViewById(R.id.layout2);
		// Shows only the panel for rewardType and labels the submit button to match.
		if(rewardType == 0){
			rewardLayout.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.VISIBLE);
			commendNumText.setVisibility(View.GONE);
			commendLayout.setVisibility(View.GONE);
			submitButton.setText(R.string.reward_sure_btn);
		}else if (rewardType == 1){
			rewardLayout.setVisibility(View.GONE);
			balanceText.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
			commendNumText.setVisibility(View.VISIBLE);
			commendLayout.setVisibility(View.VISIBLE);
			submitButton.setText(R.string.recommond_sure_btn);
		}
		rewardRadio8.setOnClickListener(this);
		rewardRadio7.setOnClickListener(this);
		rewardRadio6.setOnClickListener(this);
		rewardRadio5.setOnClickListener(this);
		rewardRadio4.setOnClickListener(this);
		rewardRadio3.setOnClickListener(this);
		rewardRadio2.setOnClickListener(this);
		rewardRadio1.setOnClickListener(this);
		rewardAboveView.setOnClickListener(this);
		helpText.setOnClickListener(this);
		commendRadio1.setOnClickListener(this);
		commendRadio2.setOnClickListener(this);
		commendRadio3.setOnClickListener(this);
		commendRadio4.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Checks the first amount option to match the default rewardAmount of 100.
		selectRewardAmount(0);
	}

	private void loadUserInfo() {
		userGgid = SharedPrefsHelper.getString2(RewardActivity.this,
				"ggid");
		// No lookup runs when logged out, so balance and recommendNum stay 0 and the vote options
		// keep their layout state.
		if (userGgid != null && !userGgid.equals("")) {
			UserInfoTask mUserInfoTask = new UserInfoTask(this, handler, true);
			mUserInfoTask.execute(new String[] {userGgid,""});
		}
	}
	/**
	 * 根据剩余推荐票数设置可选的推荐选项
	 * @param commendNum
	 */
	private void setCommendEnabled(int commendNum){
		// Enables an option only when enough votes remain: with 2 votes, options 1, 2 and 4 are
		// enabled and 3 is not; with 0, all are disabled.
		commendRadio1.setEnabled(commendNum>=1);
		commendRadio2.setEnabled(commendNum>=2);
		commendRadio3.setEnabled(commendNum>=3);
		commendRadio4.setEnabled(commendNum>0);
		commendRadio1.setChecked(false);
		commendRadio2.setChecked(false);
		commendRadio3.setChecked(false);
		commendRadio4.setChecked(false);
		
	}
	
	private void selectCommend(int position){
		// Checks only the option at index 0 to 3, and any other index unchecks all; onClick sets
		// the count itself.
		commendRadio1.setChecked(0 == position);
		commendRadio2.setChecked(1 == position);
		commendRadio3.setChecked(2 == position);
		commendRadio4.setChecked(3 == position);
	}
	
	
	/**
	 * 设置奖赏金额
	 * @param position
	 */
	private void selectRewardAmount(int position) {
		// Checks only the option at position 0 to 7; onClick sets rewardAmount before it calls
		// this.
		rewardRadio1.setChecked(0 == position);
		rewardRadio2.setChecked(1 == position);
		rewardRadio3.setChecked(2 == position);
		rewardRadio4.setChecked(3 == position);
		rewardRadio5.setChecked(4 == position);
		rewardRadio6.setChecked(5 == position);
		rewardRadio7.setChecked(6 == position);
		rewardRadio8.setChecked(7 == position);
	}

	private void submitReward() {
		// The progress dialog stays up until the handler's 1003 or 1004 case replaces it.
		String text = getResources().getString(R.string.reward_ing);
		dialog = new CommonDialog(RewardActivity.this,
				R.style.readerDialog,
				1,
				text);
		dialog.show();
		if (bookId != 0) {
			// Reads the account id again, in case the user logged in after this window opened.
			userGgid = SharedPrefsHelper.getString2(RewardActivity.this,
					"ggid");
			// When logged in, the purchase runs in the background and reports to the handler; when
			// logged out, the login screen opens with the book and frompage "reward".
			if (userGgid != null && !userGgid.equals("")) {
				// 异步提交打赏
				rewardTask = new PurchaseTask(RewardActivity.this,
						handler, bookId,rewardAmount,userGgid);
				rewardTask.execute();

			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				Bundle bundle = new Bundle();
				bundle.putString("frompage", "reward");
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		}
		// Stays disabled until a failure result re-enables it, so no second request starts while
		// one is pending.
		submitButton.setEnabled(false);
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, including the delayed close, so none reaches the finished
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.reward_above:
			onBackPressed();
			break;
		case R.id.bt_reward_1:
			rewardAmount = 100;
			selectRewardAmount(0);
			break;
		case R.id.bt_reward_2:
			rewardAmount = 200;
			selectRewardAmount(1);
			break;
		case R.id.bt_reward_3:
			rewardAmount = 300;
			selectRewardAmount(2);
			break;
		case R.id.bt_reward_4:
			rewardAmount = 500;
			selectRewardAmount(3);
			break;
		case R.id.bt_reward_5:
			rewardAmount = 1000;
			selectRewardAmount(4);
			break;
		case R.id.bt_reward_6:
			rewardAmount = 10000;
			selectRewardAmount(5);
			break;
		case R.id.bt_reward_7:
			rewardAmount = 20000;
			selectRewardAmount(6);
			break;
		case R.id.bt_reward_8:
			// Spends the whole balance from the lookup, or 0 if that result has not arrived.
			rewardAmount = balance;
			selectRewardAmount(7);
			break;
		// Submits with the values that earlier option clicks stored.
		case R.id.bt_reward_submit:
			if(rewardType == 0){
				submitReward();
			}else if(rewardType == 1){
				submitRecommend(selectedCommend);
			}			
			break;
		case R.id.rb_commend_1:
			selectedCommend = 1;
			selectCommend(0);
			break;
		case R.id.rb_commend_2:
			selectedCommend = 2;
			selectCommend(1);
			break;
		case R.id.rb_commend_3:
			selectedCommend = 3;
			selectCommend(2);
			break;
		case R.id.rb_commend_4:
			selectedCommend = recommendNum;
			selectCommend(3);
			break;
		case R.id.textView2:
			// Opens WebActivity with pageid 4 as the help page.
			Intent helpIntent = new Intent(this,WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			bundle.putString("from", "user_center");
			helpIntent.putExtras(bundle);
			startActivity(helpIntent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		default:
			break;
		}
	}
	
	CommonDialog.OnDialogClickListener noMoneyDialogListener = new CommonDialog.OnDialogClickListener(){

		@Override
		public void onDialogClick(int which) {
			// 10001 is the recharge button; any other button closes the window like back.
			if(which == 10001){
				// 书币余额不足-》充值
				Intent intent = new Intent(RewardActivity.this,
						WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}else{
				onBackPressed();
			}
		}
		
	};
	
	/**
	 * Given to the success dialog: any button returns RESULT_OK and closes the window.
	 */
	CommonDialog.OnDialogClickListener finishDialogListener = new CommonDialog.OnDialogClickListener(){

		@Override
		public void onDialogClick(int which) {
			setResult(RESULT_OK);
			finish();
		}
		
	};
	
	@SuppressLint("NewApi")
	private void submitRecommend(int position){
		// position is the vote count from selectedCommend, not an option index; the book id comes
		// from bookInfo.
		Integer[] params = new Integer[] { bookInfo.BookId, position };
        ChapterLoadTask chapterLoadTask =new ChapterLoadTask(RewardActivity.this,handler);
        chapterLoadTask.execute(params);
	}
	
	
	@Override
	public void onBackPressed() {
		// Dismisses the dialog first so its window is not left attached when the activity
		// finishes.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
		super.onBackPressed();		
	}
}
