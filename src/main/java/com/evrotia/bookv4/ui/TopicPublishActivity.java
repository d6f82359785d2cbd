/*
 * Collects a short text in a panel-sized window and sends it as a topic reply, a comment or a
 * private message, depending on the "flag" extra read in onCreate. A click on the submit button
 * picks the sender in onClick. Each sender checks the login id and a minimum length, disables the
 * button, and starts an async task that reports back through resultHandler. The handler returns
 * the outcome to the caller via setResult and finishes, or re-enables the button on failure. An
 * expression panel of three swipeable pages, with a dot indicator, takes turns with the soft
 * keyboard, and expressionShown records which one is visible.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.CustomViewPager;
import com.evrotia.bookv4.widget.FragmentExpression;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentsPagerAdapter;
import unnamed.BookDetail;
import unnamed.BookComment;
import unnamed.SendCommentTask;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.PublishTopicTask;
import unnamed.SendMessageTask;
import unnamed.StatisticsAgent;

/**
 * 评论，用户卡片，名著主报－－－评论
 */
public class TopicPublishActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View rewardAbove;
	private Button submitButton;
	private EditText discussEdit;
	private ImageView expressionIcon; // 表情icon
	private RelativeLayout expressionLayout; // 表情布局
	private BookDetail bookInfo;
	/**
	 * Read from the launching extras: 0 reads bookInfo, 2 reads commentId and commentName, 3 reads
	 * the reply keys; onClick uses it to choose the sender.
	 */
	private int flag = 0; // 从不同入口进入
	/**
	 * Set to this in onCreate; the handler and send methods rely on it, so they must not run
	 * before onCreate.
	 */
	private Context context;
	private CustomViewPager viewPager;
	private ImageView dotOne;
	private ImageView dotTwo;
	private ImageView dotThree;
	private FragmentsPagerAdapter pagerAdapter;
	private FragmentExpression firstExpressionFragment;
	private FragmentExpression secondExpressionFragment;
	private FragmentExpression thirdExpressionFragment;
	/**
	 * The three expression pages in pager order, so a list index equals the page's "position".
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private String commentId;
	private String commentName;
	private String reviewId, topicId;
	/**
	 * Recipient passed to SendMessageTask along with the typed text.
	 */
	private String desggId;
	// 表情是否显示
	private int expressionShown = 0;

	/**
	 * Each handled message code treats a non-null obj as success: it sets RESULT_OK and finishes
	 * with the push-down animation. A null obj re-enables the submit button, which the send
	 * methods disabled, so the user can retry. Returning false lets other handling continue.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 289:
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
					Toast.makeText(context, context.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
				} else {
					submitButton.setEnabled(true);
					Toast.makeText(context, context.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
				}
				break;

			case 34:
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					// The caller receives the task's returned string under "usercard".
					intent.putExtra("usercard", (String) msg.obj);
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
				} else {
					submitButton.setEnabled(true);
					Toast.makeText(TopicPublishActivity.this, getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
				}
				break;

			case 10002:
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The returned comment travels back as a Serializable under "comment" so the
					// caller can show it.
					bundle.putSerializable("comment", (BookComment) msg.obj);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
				} else {
					submitButton.setEnabled(true);
					Toast.makeText(TopicPublishActivity.this, getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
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
		// The theme must be applied before setContentView, or the inflated views keep the default
		// style.
		if (DisplayHelper.getInstance(TopicPublishActivity.this).getBoolean("nightstyle", false)) {
			this.setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_topic_publish);
		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry extras. Missing keys fall back to 0 or null; for
		// example, no "flag" means the book branch.
		flag = bundle.getInt("flag", 0);
		desggId = bundle.getString("desggid");
		if (flag == 0) {
			bookInfo = (BookDetail) bundle.getSerializable("bookInfo");
		} else if (flag == 2) {
			commentId = bundle.getString("commentId");
			commentName = bundle.getString("commentName");
		} else if (flag == 3) {
			commentName = bundle.getString("commentName");
			bundle.getString("reply");
			topicId = bundle.getString("topicId");
			reviewId = bundle.getString("reviewId");
		}

		context = this;
		// Full width but content height, so the activity appears as a panel rather than covering
		// the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rewardAbove = findViewById(R.id.reward_above);
		rewardAbove.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.bt_topic_submit);
		submitButton.setOnClickListener(this);
		discussEdit = (EditText) findViewById(R.id.ed_discuss_topic);
		// flag 1 takes commentName as hint, but no branch above fills it for flag 1, so the hint
		// stays null there.
		if (flag == 0) {
			discussEdit.setHint(getResources().getString(R.string.topic_hint));
		} else if (flag == 1) {
			discussEdit.setHint(commentName);
		} else if (flag == 3) {
			discussEdit.setHint(commentName);
		}
		expressionIcon = (ImageView) findViewById(R.id.iv_expression);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		dotOne = (ImageView) findViewById(R.id.dot_one);
		dotTwo = (ImageView) findViewById(R.id.dot_two);
		dotThree = (ImageView) findViewById(R.id.dot_three);

		expressionIcon.setOnClickListener(this);
		// While the expression panel is shown, the first touch on the field swaps it back to the
		// keyboard. Returning false still lets the EditText place the cursor and take focus.
		discussEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (expressionShown == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hideExpression();
					}
				}
				return false;
			}
		});

		firstExpressionFragment = new FragmentExpression();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("position", 0);
		firstExpressionFragment.setArguments(bundle);
		secondExpressionFragment = new FragmentExpression();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("position", 1);
		secondExpressionFragment.setArguments(bundle2);
		thirdExpressionFragment = new FragmentExpression();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("position", 2);
		thirdExpressionFragment.setArguments(bundle3);

		fragments.add(firstExpressionFragment);
		fragments.add(secondExpressionFragment);
		fragments.add(thirdExpressionFragment);

		pagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive, so swiping never recreates a page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	public EditText getDiscussEdit() {
		return discussEdit;
	}

	/**
	 * 显示键盘
	 */
	private void showSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Asks for the keyboard, then toggles it for the field's window as a second attempt.
		inputMethodManager.showSoftInputFromInputMethod(discussEdit.getWindowToken(), 0);
		inputMethodManager.toggleSoftInputFromWindow(discussEdit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(discussEdit.getWindowToken(), 0);
	}

	/**
	 * 显示表情
	 */
	private void showExpression() {
		// Focus stays on the field while the keyboard hides and the panel shows. expressionShown=1
		// is the state both the icon click and the touch listener check.
		discussEdit.requestFocus();
		hideSoftInput();
		expressionShown = 1;
		expressionLayout.setVisibility(View.VISIBLE);
	}

	private void hideExpression() {
		expressionShown = 0;
		expressionLayout.setVisibility(View.GONE);
		discussEdit.requestFocus();
		showSoftInput();
		// Resize mode makes the window shrink above the keyboard instead of letting it cover the
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Dots follow onPageScrolled, whose first argument is the leftmost visible page. Dragging from
	 * 0 to 1 keeps dot one dark until page 1 settles, while dragging back switches as soon as page
	 * 0 appears.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			updateDots(arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * One dark dot marks the page; positions other than 0 to 2 leave the dots as they were.
	 */
	private void updateDots(int selectedPagePosition) {
		switch (selectedPagePosition) {
		case 0:
			dotOne.setBackgroundResource(R.drawable.dark_dot);
			dotTwo.setBackgroundResource(R.drawable.white_dot);
			dotThree.setBackgroundResource(R.drawable.white_dot);
			break;
		case 1:
			dotOne.setBackgroundResource(R.drawable.white_dot);
			dotTwo.setBackgroundResource(R.drawable.dark_dot);
			dotThree.setBackgroundResource(R.drawable.white_dot);
			break;
		case 2:
			dotOne.setBackgroundResource(R.drawable.white_dot);
			dotTwo.setBackgroundResource(R.drawable.white_dot);
			dotThree.setBackgroundResource(R.drawable.dark_dot);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the statistics library can time the screen visit.
		StatisticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_above:
			onBackPressed();
			break;
		case R.id.bt_topic_submit:
			// Order matters: flag 3 with a topicId posts a topic, and flag 2 posts a comment. flag
			// 0, or flag 3 with a blank topicId, goes to sendUserCard. Any other flag does
			// nothing, for example flag 3 with topicId "" lands in sendUserCard.
			if (flag == 3 && !DateTextUtils.isBlank(topicId)) {
				// 发表话题
				sendTopic(discussEdit.getText().toString());
			} else if (flag == 2) {
				sendComment(discussEdit.getText().toString());
			} else if (flag == 0 || flag == 3) { // 私信
				sendUserCard(discussEdit.getText().toString());
			}
			break;
		case R.id.iv_expression:
			if (expressionShown == 0) {
				showExpression();
			} else if (expressionShown == 1) {
				hideExpression();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表话题
	 */
	private void sendTopic(String topicContent) {
		// Length counts UTF-16 chars: "abcd" (4) gets the too-short toast, "abcde" (5) passes.
		if ("".equals(topicContent) || topicContent.length() < 5) {
			// 提示发表的内容太短
			Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
		} else {
			// 判断是否已登录
			String ggid = SharedPrefsHelper.getString2(this, "ggid");
			// An empty login id opens the login screen tagged "discuss", and this activity stays
			// open underneath.
			if (ggid == null || "".equals(ggid)) {
				// 未登录
				Intent loginIntent = new Intent(context, UserLoginActivity.class);
				loginIntent.putExtra("frompage", "discuss");
				context.startActivity(loginIntent);
			} else {
				if (topicContent == null || topicContent.equals("")) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The button stays disabled until resultHandler's failure branch re-enables it,
				// blocking double submits.
				submitButton.setEnabled(false);
				if (DateTextUtils.isBlank(topicId)) {
					return;
				}
				// A non-numeric topicId throws NumberFormatException here. The parsed value fills
				// the task's first id slot, and the reviewId field goes in a later slot.
				int reviewId = Integer.parseInt(topicId);
				new PublishTopicTask(this, resultHandler, reviewId, null, null, this.reviewId, topicContent).execute();
			}
		}
	}

	/**
	 * 评论
	 */
	private void sendComment(String content) {
		// 判断是否已登录
		String ggid = SharedPrefsHelper.getString2(this, "ggid");
		// A missing commentId is routed to login just like a missing login id.
		if (ggid == null || "".equals(ggid) || commentId == null || "".equals(commentId)) {
			// 未登录
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("frompage", "comment");
			startActivity(intent);
		} else {
			if ("".equals(content) || content.length() < 5) {
				// 提示发表的内容太短
				Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				submitButton.setEnabled(false);
				new SendCommentTask(commentId, content, ggid, resultHandler).execute();
			}
		}
	}

	/**
	 * 发表评论
	 */
	private void sendUserCard(String topicContent) {
		// 判断是否已登录
		String ggid = SharedPrefsHelper.getString2(this, "ggid");
		// Not logged in: opens login tagged "usercard" and sends nothing.
		if (ggid == null || "".equals(ggid)) {
			// 未登录
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("frompage", "usercard");
			startActivity(intent);
		} else {
			if ("".equals(topicContent) || topicContent.length() < 5) {
				// 提示发表的内容太短
				Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				submitButton.setEnabled(false);
				// Content and recipient go as the task's execute arguments; the sender id goes to
				// the constructor.
				new SendMessageTask(ggid, resultHandler).execute(topicContent, desggId);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}
}
