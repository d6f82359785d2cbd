/*
 * An end-of-book screen where the reader can tip the book with a chosen amount, spend
 * recommendation votes, or open one of up to three suggested books. onCreate sizes the suggestion
 * slots from the screen width, wires the views, then requests the account (balance and remaining
 * votes) and the suggestion list. The background tasks report back through message codes: the
 * account arrives on its own handler, while suggestions, tip results and vote results all go to
 * the shared handler field, which updates views and opens dialogs. The tip and vote submit buttons
 * use rewardAmount and selectedCommend as earlier clicks left them. onDestroy clears the handler,
 * which also stops the delayed close after a successful tip from being scheduled.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BookDetail;
import unnamed.BookListResponse;
import unnamed.ChapterLoadTask;
import unnamed.CommonDialog;
import unnamed.DisplayHelper;
import unnamed.BookHistory;
import unnamed.GuessLikeTask2;
import com.bumptech.glide.Glide;
import unnamed.PurchaseTask;
import unnamed.ReadRecord;
import unnamed.SharedPrefsHelper;
import unnamed.StatTask;
import unnamed.StatisticsAgent;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

public class ReadLastActivity extends BaseActivity implements View.OnClickListener
{
	private Button findButton;
	private Button commitButton;
	private RadioButton rewardRadio1;
	private RadioButton rewardRadio2;
	private RadioButton rewardRadio3;
	private RadioButton rewardRadio4;
	private RadioButton rewardRadio5;
	private RadioButton rewardRadio6;
	private Button rewardSubmitButton;
	private CommonDialog dialog;
	/**
	 * Read from the "bookid" extra and 0 when absent; with 0, submitReward shows its dialog but
	 * starts no purchase.
	 */
	private int bookId;
	private PurchaseTask rewardTask;
	private ProgressBar progressBar;
	private ReaderApplication app;
	private BookDetail bookInfo;
	private String userGgid;
	/**
	 * Amount sent with a tip; starts at 100 to match option 0, which initViews marks as selected,
	 * and is reset to 0 after a successful tip.
	 */
	private int rewardAmount = 100;
	/**
	 * Account balance from UserInfoTask; stays 0 until the account loads, and it is the amount
	 * chosen by the sixth tip option.
	 */
	private int balance = 0;
	private ImageView headerImage;
	private TextView commendNumText;

	// 推荐
	private RadioButton commendRadio1;
	private RadioButton commendRadio2;
	private RadioButton commendRadio3;
	private RadioButton commendRadio4;

	/**
	 * Vote count picked by the user; 0 means nothing picked, so the commit button then does
	 * nothing.
	 */
	private int selectedCommend = 0;

	/**
	 * Remaining votes as reported by the server, lowered locally by the spent amount after each
	 * successful recommendation.
	 */
	private int recommendNum = 0;

	// 猜你喜欢
	private ImageView guessBookImage2;
	private ImageView guessBookImage3;
	private ImageView guessBookImage4;
	private TextView guessBookName2;
	private TextView guessBookName3;
	private TextView guessBookName4;
	/**
	 * Suggestion response; null until message 1001 delivers a result, and the cover click handlers
	 * read it.
	 */
	private BookListResponse likeData;
	private GuessLikeTask2 guessBookTask;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_command);
		app = ReaderApplication.getApplicationInstance();
		bookId = getIntent().getIntExtra("bookid", 0);
		bookInfo = (BookDetail) getIntent().getSerializableExtra("bookInfo");
		screenWidth = DisplayHelper.getInstance(this).getScreenWidth();
		// initGuessBooks needs screenWidth from the line above, and initViews must run before
		// loadGuessBooks because it assigns the progressBar that loadGuessBooks shows.
		initGuessBooks();
		initViews();
		loadGuessBooks();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatisticsAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	private void initGuessBooks()
	{
		// Each cover takes a quarter of the width at a 3:4 ratio, dividing before multiplying;
		// width 1000 gives unit 250 and height 250/3*4 = 83*4 = 332.
		int unit = screenWidth / 4;
		int height = unit / 3 * 4;
		guessBookImage2 = (ImageView) findViewById(R.id.iv_guess_book_2);
		guessBookImage3 = (ImageView) findViewById(R.id.iv_guess_book_3);
		guessBookImage4 = (ImageView) findViewById(R.id.iv_guess_book_4);
		// One LayoutParams instance is shared by all three covers, so they get identical sizes.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(unit, height);
		guessBookImage2.setLayoutParams(lps);
		guessBookImage3.setLayoutParams(lps);
		guessBookImage4.setLayoutParams(lps);

		guessBookName2 = (TextView) findViewById(R.id.tv_guess_book_2);
		guessBookName3 = (TextView) findViewById(R.id.tv_guess_book_3);
		guessBookName4 = (TextView) findViewById(R.id.tv_guess_book_4);
		// Titles get the cover width so each name lines up under its cover.
		LinearLayout.LayoutParams lin_lps = new LinearLayout.LayoutParams(unit, LinearLayout.LayoutParams.WRAP_CONTENT);
		guessBookName2.setLayoutParams(lin_lps);
		guessBookName3.setLayoutParams(lin_lps);
		guessBookName4.setLayoutParams(lin_lps);
	}

	private void initViews()
	{
		TitleBar barView = TitleBar.from(this);
		barView.bindLeftBtn(this);
		barView.setTitleText(R.string.read_last_recommand);

		commendNumText = (TextView) findViewById(R.id.commend_num);
		commendRadio1 = (RadioButton) findViewById(R.id.rb_commend_1);
		commendRadio2 = (RadioButton) findViewById(R.id.rb_commend_2);
		commendRadio3 = (RadioButton) findViewById(R.id.rb_commend_3);
		commendRadio4 = (RadioButton) findViewById(R.id.rb_commend_4);

		rewardRadio1 = (RadioButton) findViewById(R.id.bt_reward_1);
		rewardRadio2 = (RadioButton) findViewById(R.id.bt_reward_2);
		rewardRadio3 = (RadioButton) findViewById(R.id.bt_reward_3);
		rewardRadio4 = (RadioButton) findViewById(R.id.bt_reward_4);
		rewardRadio5 = (RadioButton) findViewById(R.id.bt_reward_5);
		rewardRadio6 = (RadioButton) findViewById(R.id.bt_reward_6);
		rewardSubmitButton = (Button) findViewById(R.id.bt_reward_submit);
		rewardRadio6.setOnClickListener(this);
		rewardRadio5.setOnClickListener(this);
		rewardRadio4.setOnClickListener(this);
		rewardRadio3.setOnClickListener(this);
		rewardRadio2.setOnClickListener(this);
		rewardRadio1.setOnClickListener(this);

		commendRadio1.setOnClickListener(this);
		commendRadio2.setOnClickListener(this);
		commendRadio3.setOnClickListener(this);
		commendRadio4.setOnClickListener(this);

		findButton = (Button) findViewById(R.id.bt_read_last_find);
		commitButton = (Button) findViewById(R.id.bt_commit_submit);

		// Shown by loadGuessBooks and hidden by the shared handler after any message it receives.
		progressBar = barView.getRightBar();
		findButton.setOnClickListener(this);
		rewardRadio4.setOnClickListener(this);
		rewardRadio3.setOnClickListener(this);
		rewardRadio2.setOnClickListener(this);
		rewardRadio1.setOnClickListener(this);
		rewardSubmitButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		loadAccount();
		// Marks option 0 so the display matches the default rewardAmount of 100.
		selectRewardOption(0);
	}

	// 请求猜你喜欢列表
	private void loadGuessBooks()
	{

		progressBar.setVisibility(View.VISIBLE);
		guessBookTask = new GuessLikeTask2(this, handler);
		// The book id of the first history record is sent as the suggestion seed; it stays "0"
		// when history is null or empty.
		List<ReadRecord> readRecordTemp = new BookHistory().getAllHistory();
		guessBookTask = new GuessLikeTask2(this, handler);
		String bookId = "0";
		if (readRecordTemp != null && !readRecordTemp.isEmpty())
		{
			bookId = readRecordTemp.get(0).book_id + "";
		}
		// Sends the stored ggid and the seed id; the result comes back to the handler as message
		// 1001.
		guessBookTask.execute(new String[] { SharedPrefsHelper.getString2(this, "ggid"), bookId });
	}

	/**
	 * 刷新账户数据
	 */
	private void loadAccount()
	{
		String ggids = SharedPrefsHelper.getString2(this, "ggid");
		// The account is requested only when a ggid is stored; otherwise balance and recommendNum
		// stay 0 and the vote options keep their layout state.
		if (ggids != null && !ggids.equals(""))
		{
			// A separate handler, so code 1001 here carries a UserInfo, unlike the shared handler
			// where 1001 carries suggestions.
			UserInfoTask accountInfoTask = new UserInfoTask(this, new Handler(new Handler.Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 1001:
						if (msg.obj != null)
						{
							// Stored on the application object so the tip-success path can later
							// deduct from this cached balance.
							app.appConfig = (UserInfo) msg.obj;
							// 账户数据
							UserInfo info = (UserInfo) msg.obj;
							balance = info.balance;
							recommendNum = info.userRecommendNum;
							// The count is prefixed to the tip string; 5 votes gives "5" followed
							// by rank_commend_tip.
							String num = recommendNum + getResources().getString(R.string.rank_commend_tip);
							commendNumText.setText(num);
							// 服务端传回可推荐次数
							updateCommendEnabled(recommendNum);
						}

						break;
					}
					return false;
				}
			}), false);
			accountInfoTask.execute(new String[]
			{ ggids });
		}
	}

	private void bindGuessBooks()
	{
		if (likeData != null)
		{
			try
			{
				// 判断新用户
				if (likeData.isNew == 0 && likeData.like != null && !likeData.like.isEmpty())
				{
					// Slot n is shown when the list has more than n-1 entries, so a two-entry list
					// fills the first two slots and hides the third.
					if (likeData.like.size() > 0)
					{
						guessBookImage2.setVisibility(View.VISIBLE);
						Glide.with(this).load(likeData.like.get(0).Webface).centerCrop().placeholder(R.drawable.img_default)
								.error(R.drawable.img_default_failed).into(guessBookImage2);
						guessBookName2.setText(likeData.like.get(0).BookName);
						// The click listener is attached only here, so a cover can be clicked only
						// after likeData is set.
						guessBookImage2.setOnClickListener(this);
					}
					else
					{
						guessBookImage2.setVisibility(View.GONE);
					}
					if (likeData.like.size() > 1)
					{
						guessBookImage3.setVisibility(View.VISIBLE);
						Glide.with(this).load(likeData.like.get(1).Webface).centerCrop().placeholder(R.drawable.img_default)
								.error(R.drawable.img_default_failed).into(guessBookImage3);
						guessBookImage3.setOnClickListener(this);
						guessBookName3.setText(likeData.like.get(1).BookName);
					}
					else
					{
						guessBookImage3.setVisibility(View.GONE);
					}
					if (likeData.like.size() > 2)
					{
						guessBookImage4.setVisibility(View.VISIBLE);
						Glide.with(this).load(likeData.like.get(2).Webface).centerCrop().placeholder(R.drawable.img_default)
								.error(R.drawable.img_default_failed).into(guessBookImage4);
						guessBookImage4.setOnClickListener(this);
						guessBookName4.setText(likeData.like.get(2).BookName);
					}
					else
					{
						guessBookImage4.setVisibility(View.GONE);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (handler != null)
		{
			// Drops pending messages, including a queued 110 close.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * Highlights exactly one of the six tip options for positions 0 to 5 by swapping the
	 * right-hand drawable and checked state; any other position leaves all unmarked.
	 */
	private void selectRewardOption(int position)
	{
		rewardRadio1.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 0 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio2.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 1 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio3.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 2 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio4.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 3 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio5.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 4 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio6.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 5 ? getResources().getDrawable(
				R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);

		rewardRadio1.setChecked(position == 0);
		rewardRadio2.setChecked(position == 1);
		rewardRadio3.setChecked(position == 2);
		rewardRadio4.setChecked(position == 3);
		rewardRadio5.setChecked(position == 4);
		rewardRadio6.setChecked(position == 5);
	}

	/**
	 * Option n (1 to 3) needs at least n votes and the fourth needs any; with 2 votes options 1, 2
	 * and 4 are enabled and 3 is disabled.
	 */
	private void updateCommendEnabled(int count)
	{
		commendRadio1.setEnabled(count >= 1);
		commendRadio2.setEnabled(count >= 2);
		commendRadio3.setEnabled(count >= 3);
		commendRadio4.setEnabled(count > 0);
	}

	/**
	 * 打赏
	 */
	private void submitReward()
	{
		String text = getResources().getString(R.string.reward_ing);
		// The progress dialog opens before the checks and is closed by the 1003 or 1004 handler
		// messages.
		dialog = new CommonDialog(this, R.style.readerDialog, 1, text);
		dialog.show();
		if (bookId != 0)
		{
			userGgid = SharedPrefsHelper.getString2(this, "ggid");
			if (userGgid != null && !userGgid.equals(""))
			{
				// Sends the current rewardAmount; the result arrives as message 1003, or 1004 for
				// the insufficient-balance case.
				rewardTask = new PurchaseTask(ReadLastActivity.this, handler, bookId, rewardAmount, userGgid);
				rewardTask.execute();
			}
			else
			{
				// Without a stored ggid the user is sent to login with the book info and "reward"
				// as the source page instead of tipping.
				Intent intent = new Intent(ReadLastActivity.this, UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				// 给定来源页
				intent.putExtra("fromPage", "reward");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// bindGuessBooks runs even when obj is null, rebinding whatever likeData already
			// holds.
			case 1001:
				if (msg.obj != null)
				{
					likeData = (BookListResponse) msg.obj;
				}
				bindGuessBooks();

				break;
			// Queued 3 s after a successful tip; closes the success dialog and sets RESULT_OK only
			// if it is still showing.
			case 110:
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					setResult(Activity.RESULT_OK);
				}
				break;

			// Closes the progress dialog, re-enables the submit button and shows a two-button
			// dialog whose clicks go to rewardDialogListener.
			case 1004:
				if (dialog != null)
				{
					dialog.cancel();
				}
				rewardSubmitButton.setEnabled(true);
				String noMoneyText = getResources().getString(R.string.reward_nomoney_failed);
				String dialogTip = getResources().getString(R.string.reward_dialog_tips);
				String ok = getResources().getString(R.string.reward_nomoney_btn);
				String cancle = getResources().getString(R.string.cancle);
				dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,
						4, dialogTip, noMoneyText, ok, cancle, rewardDialogListener);
				dialog.show();
				break;
			case 1003:
				dialog.cancel();
				// obj carries a Boolean success flag; null or false takes the failure dialog.
				if (msg.obj != null && (Boolean) msg.obj)
				{
					// 打赏成功
					String text = getResources().getString(R.string.reward_success);
					dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,
							16, resultClickListener);
					dialog.show();
					if (app.appConfig != null)
					{
						// Deducts before rewardAmount is reset below; a cached balance of 1200 and
						// a tip of 500 leave 700, and the "refresh_ui" broadcast lets receivers
						// show it.
						app.appConfig.balance = app.appConfig.balance - rewardAmount;
						Intent intent = new Intent("refresh_ui");
						sendBroadcast(intent);
					}
					// 统计(打赏成功后)
					new StatTask(ReadLastActivity.this, "41|1").execute();
					rewardAmount = 0;
					if (handler != null)
					{
						// Guarded because onDestroy sets handler to null.
						handler.sendEmptyMessageDelayed(110, 3000);
					}
				}
				else
				{
					// 打赏失败
					String text = getResources().getString(R.string.reward_failed);
					dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,
							2, "提示", text);
					dialog.show();
				}
				break;
			// Result of submitRecommend; ErrorMsg selects the toast text.
			case 10001:
				if (msg.obj != null)
				{
					ApiResponse response = (ApiResponse) msg.obj;
					String toast = "";
					if (response.ErrorMsg.equals("no_commend"))
					{
						toast = getResources().getString(R.string.no_commend);
					}
					else if (response.ErrorMsg.equals("recommend_true"))
					{
						String commendNum = "";
						try
						{
							JSONObject obj = new JSONObject(response.Content);
							// On a parse failure commendNum stays empty and the toast is formatted
							// with an empty value.
							commendNum = obj.getString("commend_num");
						}
						catch (JSONException ex)
						{
							ex.printStackTrace();
						}
						toast = String.format(getResources().getString(R.string.recommend_true), commendNum);
						// With 5 votes left and 2 spent the label shows 3, and all options stay
						// enabled for count 3.
						recommendNum = recommendNum - selectedCommend;
						String num = "剩余" + recommendNum + getResources().getString(R.string.rank_commend_tip);
						commendNumText.setText(num);
						updateCommendEnabled(recommendNum);
					}
					else if (response.ErrorMsg.equals("recommend_error"))
					{
						toast = getResources().getString(R.string.recommend_faied);
					}
					Toast.makeText(ReadLastActivity.this, toast, Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after every message, matched or not.
			progressBar.setVisibility(View.GONE);
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	/**
	 * Any click on the tip-success dialog marks the result as OK for the caller.
	 */
	private CommonDialog.OnDialogClickListener resultClickListener = new CommonDialog.OnDialogClickListener()
	{

		@Override
		public void onDialogClick(int id)
		{
			ReadLastActivity.this.setResult(Activity.RESULT_OK);
		}
	};

	private CommonDialog.OnDialogClickListener rewardDialogListener = new CommonDialog.OnDialogClickListener()
	{
		@Override
		public void onDialogClick(int id)
		{
			// Only click id 10001 opens WebActivity with pageid 4 and the book id; other ids do
			// nothing here.
			if (id == 10001)
			{
				Intent intent = new Intent(ReadLastActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.bt_back:
			onBackPressed();
			break;
		// Tip options set 100, 500, 1000, 10000 or 50000, and the sixth uses the whole loaded
		// balance.
		case R.id.bt_reward_1:
			rewardAmount = 100;
			selectRewardOption(0);
			break;
		case R.id.bt_reward_2:
			rewardAmount = 500;
			selectRewardOption(1);
			break;
		case R.id.bt_reward_3:
			rewardAmount = 1000;
			selectRewardOption(2);
			break;
		case R.id.bt_reward_4:
			rewardAmount = 10000;
			selectRewardOption(3);
			break;
		case R.id.bt_reward_5:
			rewardAmount = 50000;
			selectRewardOption(4);
			break;
		case R.id.bt_reward_6:
			rewardAmount = balance;
			selectRewardOption(5);
			break;

		case R.id.bt_reward_submit:
			submitReward();
			break;
		case R.id.rb_commend_1:
			selectedCommend = 1;
			selectCommendOption(0);
			break;
		case R.id.rb_commend_2:
			selectedCommend = 2;
			selectCommendOption(1);
			break;
		case R.id.rb_commend_3:
			selectedCommend = 3;
			selectCommendOption(2);
			break;
		case R.id.rb_commend_4:
			// Uses the remaining count at click time, so a later decrease does not change this
			// choice.
			selectedCommend = recommendNum;
			selectCommendOption(3);
			break;
		case R.id.bt_read_last_find:
			intent.setClass(ReadLastActivity.this, MainActivity.class);
			// Opens MainActivity with the "openright" flag set.
			intent.putExtra("openright", true);
			startActivity(intent);
			break;
		case R.id.bt_commit_submit:
			if (selectedCommend != 0)
			{
				submitRecommend(selectedCommend);
			}
			break;
		case R.id.iv_guess_book_2:
			// The "readLast" marker goes along with the chosen book, and finish removes this
			// screen so Back from the detail page does not return here.
			intent.putExtra("bookInfo", (likeData.like.size() > 0 && likeData.like.get(0) != null) ? (BookDetail) likeData.like
					.get(0) : null);
			intent.putExtra("readLast", "readLast");
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_3:
			intent.putExtra("bookInfo", (likeData.like.size() > 1 && likeData.like.get(1) != null) ? (BookDetail) likeData.like
					.get(1) : null);
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_4:
			intent.putExtra("bookInfo", (likeData.like.size() > 2 && likeData.like.get(2) != null) ? (BookDetail) likeData.like
					.get(2) : null);
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		}
	}

	/**
	 * Checks exactly one of the four vote options for positions 0 to 3.
	 */
	private void selectCommendOption(int position)
	{
		commendRadio1.setChecked(position == 0);
		commendRadio2.setChecked(position == 1);
		commendRadio3.setChecked(position == 2);
		commendRadio4.setChecked(position == 3);
	}

	@SuppressLint("NewApi")
	private void submitRecommend(int number)
	{
		// Sends BookId from the intent's bookInfo, not the bookId field, plus the vote count; the
		// reply arrives as message 10001.
		Integer[] params = new Integer[]
		{ bookInfo.BookId, number };
		new ChapterLoadTask(ReadLastActivity.this, handler).execute(params);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Any open dialog is closed, then MainActivity is started and this screen finished with
		// the reverse slide animation.
		if (dialog != null && dialog.isShowing())
		{
			dialog.cancel();
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
