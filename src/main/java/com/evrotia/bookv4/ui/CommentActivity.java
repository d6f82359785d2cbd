/*
 * Shows one topic (header row) with a paged list of its comments, and lets the user post a
 * comment, reply to one, add emoji and give the topic a zan. onCreate reads the topic, builds the
 * views, binds the header and requests page 1; the load and send tasks report back through
 * resultHandler, which appends or prepends to the comments list backing the adapter. Scrolling to
 * the list bottom requests the next page, with the loading and scrolled flags stopping duplicate
 * requests. commentId is the send target: the topic id by default, briefly a comment id while a
 * reply screen is opened.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.CustomViewPager;
import com.evrotia.bookv4.widget.FragmentExpression;
import com.evrotia.bookv4.widget.RecordButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookComment;
import unnamed.CommentListAdapter;
import unnamed.CommentListAdapter.CommentReplyListener;
import unnamed.CommentListLoadTask;
import unnamed.FragmentsPagerAdapter;
import com.bumptech.glide.Glide;
import unnamed.SendCommentTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.CommentItem;
import unnamed.UserStatusTask;

public class CommentActivity extends BaseFragmentActivity implements OnClickListener, OnScrollListener, OnItemClickListener, CommentReplyListener {
	private EditText commentEdit;
	private ImageView zanIcon;
	private ImageView moreIcon;
	private TextView zanText;
	private TextView commentCountText;
	private ImageView userIcon;
	private TextView userNameText;
	private TextView contentText;
	private TextView dateText;
	private ListView listView;
	private View headerView;
	private TextView footerText;
	private View footerView;
	private AVLoadingIndicatorView footerProgress;
	private ProgressBar progressBar;
	private RecordButton recordButton;
	private ImageView expressionIcon;
	private ImageView recordIcon;
	private View bottomLayout;
	private Button sendButton;

	private CustomViewPager viewPager;
	private FragmentsPagerAdapter pagerAdapter;
	private ImageView dotOne;
	private ImageView dotTwo;
	private ImageView dotThree;
	private FragmentExpression firstExpression;
	private FragmentExpression secondExpression;
	private FragmentExpression thirdExpression;

	private CommentItem topic;
	private List<BookComment> comments = new ArrayList<BookComment>();
	private int page = 1;
	private int pageSize = 5;
	private boolean loading = false;
	private boolean scrolled = false;
	private CommentListAdapter adapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 表情View的当前状态
	private int expressionState = 0;
	private RelativeLayout expressionLayout;
	private String commentName;
	private String commentId;
	private String topicId;

	/**
	 * Shared by the comment list task and the send task, so both report back on the UI thread
	 * through this callback.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Page result: a page shorter than pageSize is taken as the last one, e.g. with
			// pageSize 5 a page of 3 items switches the footer to "full".
			case 1001:
				if (msg != null && msg.obj != null) {
					List<BookComment> tmp = (List<BookComment>) msg.obj;
					if (!tmp.isEmpty()) {
						comments.addAll(tmp);
						notifyAdapter();
					}
					if (tmp.size() < pageSize) {
						footerProgress.setVisibility(View.GONE);
						footerText.setText(R.string.load_full);
					}
				} else {
					if (comments.isEmpty()) {
						footerText.setText(R.string.comment_no_record);
					} else {
						footerText.setText(R.string.load_full);
					}
					footerProgress.setVisibility(View.GONE);
					page--;
				}
				// Brings the send button back now that loading is over, since onScrollStateChanged
				// skips that step while loading is true.
				updateSendButton(OnScrollListener.SCROLL_STATE_IDLE);
				loading = false;
				break;
			// Send result: on success the edit box is cleared and addComment re-enables the
			// button; on failure the button is re-enabled here so the user can retry.
			case 10002:
				if (msg != null && msg.obj != null) {
					BookComment comment = (BookComment) msg.obj;
					commentEdit.setText("");
					addComment(comment);
				} else {
					sendButton.setEnabled(true);
					Toast.makeText(CommentActivity.this, getString(R.string.comment_send_failed),
							Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_comment);
		// Both ids start as the topic id; with no "topic" extra, bindTopic and the first load are
		// skipped and the list never gets an adapter.
		topic = (CommentItem) getIntent().getSerializableExtra("topic");
		if (topic != null) {
			topicId = topic.topicId;
			commentId = topic.topicId;
		}

		initViews();
		if (topic != null) {
			bindTopic();
			loadComments(page, pageSize);
		}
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
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.tv_comment_title);

		// Header and footer are inflated without a parent because ListView attaches them itself in
		// bindTopic.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_comment_head, null);
		userIcon = (ImageView) headerView.findViewById(R.id.iv_hot_topic_user);
		userNameText = (TextView) headerView.findViewById(R.id.tv_hot_topic_uname);
		contentText = (TextView) headerView.findViewById(R.id.tv_current_comment);
		dateText = (TextView) headerView.findViewById(R.id.tv_topic_date);
		zanText = (TextView) headerView.findViewById(R.id.tv_hot_topic_zan);
		commentCountText = (TextView) headerView.findViewById(R.id.tv_hot_topic_comment);
		zanIcon = (ImageView) headerView.findViewById(R.id.iv_hot_zan);

		listView = (ListView) findViewById(R.id.lv_comment);
		footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

		bottomLayout = findViewById(R.id.lo_publish_bottom);
		expressionIcon = (ImageView) findViewById(R.id.iv_expression);
		recordIcon = (ImageView) findViewById(R.id.iv_record_input);
		commentEdit = (EditText) findViewById(R.id.ed_topic);
		recordButton = (RecordButton) findViewById(R.id.bt_record);
		sendButton = (Button) findViewById(R.id.bt_send);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		dotOne = (ImageView) findViewById(R.id.dot_one);
		dotTwo = (ImageView) findViewById(R.id.dot_two);
		dotThree = (ImageView) findViewById(R.id.dot_three);

		sendButton.setOnClickListener(this);
		zanIcon.setOnClickListener(this);
		zanText.setOnClickListener(this);

		recordButton.setOnClickListener(this);
		expressionIcon.setOnClickListener(this);
		recordIcon.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		commentEdit.addTextChangedListener(new CommentTextWatcher());
		// Touching the edit box while the emoji panel is open closes the panel and brings back the
		// keyboard; returning false lets the EditText still take the touch for focus and cursor.
		commentEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (expressionState == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hideExpression();
					}
				}
				return false;
			}
		});

		// Three emoji pages, each told its index through the "position" argument.
		firstExpression = new FragmentExpression();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("position", 0);
		firstExpression.setArguments(bundle1);
		secondExpression = new FragmentExpression();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("position", 1);
		secondExpression.setArguments(bundle2);
		thirdExpression = new FragmentExpression();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("position", 2);
		thirdExpression.setArguments(bundle3);

		fragments.add(firstExpression);
		fragments.add(secondExpression);
		fragments.add(thirdExpression);

		pagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three emoji pages alive as the user swipes between them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	public EditText getCommentEdit() {
		return commentEdit;
	}

	/**
	 * Toggles the keyboard from the edit box's window so it appears after showExpression hid it.
	 */
	private void showSoftInput() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInputFromInputMethod(commentEdit.getWindowToken(), 0);
		m.toggleSoftInputFromWindow(commentEdit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}

	/**
	 * The keyboard is hidden before the panel is shown, so the two do not appear together.
	 */
	private void showExpression() {
		commentEdit.requestFocus();
		hideSoftInput();
		expressionState = 1;
		expressionLayout.setVisibility(View.VISIBLE);
	}

	private void hideExpression() {
		expressionState = 0;
		expressionLayout.setVisibility(View.GONE);
		commentEdit.requestFocus();
		showSoftInput();
		// Adjust-resize lets the window shrink above the keyboard, so the input bar stays in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	class CommentTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Dots follow the page index reported while scrolling, not onPageSelected, so they can
			// change before a swipe settles.
			updateDots(arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Exactly one dot is dark, matching page 0, 1 or 2; other positions leave the dots as they
	 * are.
	 */
	private void updateDots(int position) {
		switch (position) {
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
		default:
			break;
		}
	}

	private void bindTopic() {
		if (topic != null) {
			userNameText.setText(topic.userName);
			contentText.setText(topic.topicContent);
			dateText.setText(topic.topicTime);
			zanText.setText(String.valueOf(topic.zanCount));

			commentCountText.setText(String.valueOf(topic.commentCount));
			// The header and footer are added before setAdapter, as older ListView versions
			// require, and the adapter check keeps a second call from adding them twice.
			if (adapter == null) {
				listView.addHeaderView(headerView);
				listView.addFooterView(footerView);
				// The adapter holds the same comments list object, so later addAll or add calls
				// only need notifyDataSetChanged.
				adapter = new CommentListAdapter(this, comments, this);
				listView.setAdapter(adapter);
			}
			Glide.with(CommentActivity.this).load(topic.userImage).crossFade()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(userIcon);
		}
	}

	private void loadComments(int page, int pageSize) {
		// Set here as well as in onScroll, so the first load also blocks scroll paging until the
		// handler clears it.
		loading = true;
		new CommentListLoadTask(this, resultHandler, topicId, page, pageSize).execute();
	}

	private void addComment(BookComment comment) {
		if (comment != null) {
			// New comments go on top, and the list jumps to row 0 so the user sees them.
			comments.add(0, comment);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			sendButton.setEnabled(true);
			Toast.makeText(this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();
		}
	}

	private void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; the ids match the listeners set up in initViews and the title bar's
		// left button.
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.iv_hot_topic_user:
			if (topic != null) {
				Intent intent = new Intent(this, UserCardActivity.class);
				intent.putExtra("Topic", topic);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		case R.id.bt_send:
			sendComment(commentEdit.getText().toString());
			break;
		case R.id.iv_expression:
			if (expressionState == 0) {
				showExpression();
			} else if (expressionState == 1) {
				hideExpression();
			}
			break;
		case R.id.iv_hot_zan:
			zanTopic(topic);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a stored "ggid" and a commentId; if either is empty the user goes to login and nothing
	 * is sent.
	 */
	private void sendComment(String content) {
		String ggId = SharedPrefsHelper.getString2(this, "ggid");
		if (ggId == null || ggId.equals("") || commentId == null || commentId.equals("")) {
			// 用户未登录
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("frompage", "comment");
			startActivity(intent);
			return;
		}

		// Anything under 5 characters is refused, e.g. "abcd" (4) is rejected while "abcde" is
		// sent.
		if (content.equals("") || content.length() < 5) {
			// 评论内容为空或过短
			Toast.makeText(this, getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Disabled until resultHandler handles the send result, so repeated taps cannot send the
		// same text twice.
		sendButton.setEnabled(false);
		new SendCommentTask(commentId, content, ggId, resultHandler).execute();
	}

	// 赞一个话题
	private void zanTopic(final CommentItem topicItem) {
		String ggId = SharedPrefsHelper.getString2(this, "ggid");
		if (ggId == null || ggId.equals("")) {
			// 用户未登录
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("fromPage", "discuss");
			startActivity(intent);
			return;
		}

		// Marked as zanned before the request returns; only code 1005 clears the mark again.
		topicItem.isZan = true;
		new UserStatusTask(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1003:
					topicItem.isZan = true;
					// Increments the count on the topic itself before showing it, e.g. 12 becomes
					// 13; onClick passes that same topic as topicItem.
					zanText.setText(String.valueOf(++topic.zanCount));
					break;
				case 1005:
					topicItem.isZan = false;
					Toast.makeText(CommentActivity.this, getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
					break;
				case 1004:
					Toast.makeText(CommentActivity.this, getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				return false;
			}
		}), topicItem.topicId, ggId).execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the header, since it was added before the adapter; tapping it points replies
		// back at the topic.
		if (position == 0) {
			commentId = topicId;
			commentName = getString(R.string.comment_hint);
		}
	}

	@Override
	public void onReply(BookComment comment) {
		// The reply target and "@name" prefix are passed to the publish screen, then commentId is
		// set back to topicId so a later send from this screen still goes to the topic.
		commentId = comment.commentId;
		commentName = "@" + comment.userName;

		Intent intent = new Intent(this, TopicPublishActivity.class);
		intent.putExtra("commentId", commentId);
		intent.putExtra("commentName", commentName);
		intent.putExtra("flag", 2);
		// The result comes back through onActivityResult under the same request code, 10200.
		startActivityForResult(intent, 10200);
		commentId = topicId;

		overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Marks that the user has actually scrolled; onScroll needs this because ListView also
		// calls onScroll on layout, which would otherwise start a load by itself.
		scrolled = true;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (!loading) {
				updateSendButton(OnScrollListener.SCROLL_STATE_IDLE);
			}
			break;
		// A fling hides the send button just as a touch scroll does.
		case OnScrollListener.SCROLL_STATE_FLING:
			updateSendButton(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateSendButton(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 下拉到最底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!loading && scrolled) {
				// No paging while the list is empty, so an empty first page does not keep asking
				// for page 2.
				if (comments.size() > 0) {
					loading = true;
					footerText.setText(R.string.consumer_loading);
					footerProgress.setVisibility(View.VISIBLE);
					// page is raised before the call, e.g. 1 to 2; resultHandler lowers it again
					// if that page comes back null.
					loadComments(++page, pageSize);
					// Cleared so another load waits for a new user scroll, not just the re-layout
					// after new rows arrive.
					scrolled = false;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10200:
			if (resultCode == RESULT_OK) {
				// The publish screen returns the new reply under "comment"; addComment ignores a
				// null one.
				BookComment comment = (BookComment) data.getSerializableExtra("comment");
				addComment(comment);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A touch-scroll state slides the button out over 400 ms; any other state slides it back in,
	 * each only when it is not already in that state.
	 */
	private void updateSendButton(int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (sendButton.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.push_down_out);
				animation.setDuration(400);
				sendButton.setAnimation(animation);
				sendButton.setVisibility(View.GONE);
			}
		} else {
			if (sendButton.getVisibility() == View.GONE) {
				sendButton.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.push_up_in);
				animation.setDuration(400);
				sendButton.setAnimation(animation);
			}
		}
	}
}
