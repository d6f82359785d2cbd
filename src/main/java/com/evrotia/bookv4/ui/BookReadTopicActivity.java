/*
 * Shows the discussion topics for one book, read from the "bookInfo" intent extra: a featured hot
 * topic in a list header, a paged topic list that loads more as the user reaches the end, and a
 * bottom bar for posting a text topic or opening an expression panel. HotTopicLoader,
 * TopicListLoader and VoiceContentTask are started with execute and report back through the shared
 * messageHandler using what codes 10001, 10002 and 10004. That handler writes into hotTopic,
 * topics and the footer views. The pageIndex, loading and scrolled fields together decide when the
 * next page is requested. Liking a topic and posting one both need a stored "ggid"; without it a
 * login screen is opened.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.DiscussAdapter;
import unnamed.FragmentsPagerAdapter;
import unnamed.BookDetail;
import unnamed.CommentItem;
import unnamed.DataLoader;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.TopicListLoader;
import unnamed.HotTopicLoader;
import unnamed.VoiceContentTask;
import unnamed.UserStatusTask;
import unnamed.StatisticsAgent;

/**
 * 
 * @Title: BookReadTopicActivity.java
 * @Package com.evrotia.bookv4.ui
 * @Description: 书念动态列表页
 * 
 */
public class BookReadTopicActivity extends BaseFragmentActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		DiscussAdapter.ItemActionListener, DiscussAdapter.OnPlayingListener{
	// 加载分页大小
	private int pageSize = 4;
	/**
	 * Paging starts at page 1 with pageSize 4. onScroll increments this before it asks for the
	 * next page, and a null list result in case 10002 decrements it again, so the next scroll
	 * retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * True while a list request is outstanding. It is set in loadTopicList and onScroll and
	 * cleared only in handler case 10002, which keeps a second page request from starting before
	 * the first one returns.
	 */
	private boolean loading = false;
	/**
	 * Set on any scroll state change and cleared after a page request. onScroll therefore pages
	 * only after real user scrolling, not just because the first layout already reaches the end of
	 * the list.
	 */
	private boolean scrolled = false;
	private View publishBar;
	private ImageView attachIcon;
	private ProgressBar titleProgress;
	private RecordButton recordButton;
	private Button sendButton;
	private EditText inputEdit;
	private ImageView expressionButton;
	private ImageView recordSwitch;
	private CustomViewPager expressionPager;
	private FragmentsPagerAdapter pagerAdapter;
	private ImageView dotOne;
	private ImageView dotTwo;
	private ImageView dotThree;
	private RelativeLayout expressionLayout;
	private FragmentExpression expressionFragmentOne;
	private FragmentExpression expressionFragmentTwo;
	private FragmentExpression expressionFragmentThree;
	/** 列表头部View */
	private View headerView;
	/** 空数据View */
	private View emptyView;
	/** 列表 */
	private ListView listView;
	/** 热点话题 */
	private CommentItem hotTopic;
	/** 讨论列表 */
	private List<CommentItem> topics;
	/** 列表适配器 */
	private DiscussAdapter topicAdapter;
	/** 书详情 */
	private BookDetail bookInfo;
	/** 热点话题用户头像 */
	private ImageView hotUserAvatar;
	/** 热点话题用户名 */
	private TextView hotUserName;
	/** 热点话题内容 */
	private TextView topicContent;
	/** 热点话题时间 */
	private TextView topicDate;
	/** 热点话题赞数 */
	private TextView zanView;
	/** 热点话题评论数 */
	private TextView commentView;
	/** 热点话题赞按钮 */
	private ImageView zanIcon;
	/** 热点话题评论数按钮 */
	private ImageView commentIcon;
	/** 热门用户级别 */
	private TextView userLevelView;
	/** 获取数据Loader */
	private DataLoader loader;

	/**
	 * The footer shows either a loading text with a spinner or the "full" text. refreshTopicList
	 * attaches it once, before the adapter is set.
	 */
	private View footerView;
	private TextView footerText;
	private AVLoadingIndicatorView footerProgress;
	/**
	 * Holds the three expression pages in pager order. Each page gets a "position" argument of 0,
	 * 1 or 2 that matches its pager index and its dot.
	 */
	private List<Fragment> expressionFragments = new ArrayList<Fragment>();

	/**
	 * Only showExpressionPanel and hideExpressionPanel change this value. The touch listener on
	 * the input and the expression button read it to decide which way to switch.
	 */
	private int inputMode = 0; // 输入方式 0 普通软键盘 ，1表情

	@Override
	protected void onCreate(Bundle arg0) {
		// bookInfo must be read before loadData, because both loaders use bookInfo.BookId.
		// initViews must also run first, because the handler writes to titleProgress and the
		// footer views.
		super.onCreate(arg0);
		setContentView(R.layout.activity_book_reading_topic);

		bookInfo = (BookDetail) getIntent().getSerializableExtra(
				"bookInfo");
		topics = new ArrayList<CommentItem>();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page visibility is reported to StatisticsAgent here, paired with the pause report in
		// onPause.
		StatisticsAgent.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPagePause(this);
	}

	private void loadData() {
		// Both requests start without waiting for each other, so the hot topic and the first page
		// can reach messageHandler in either order.
		loadHotTopic();
		loadTopicList(pageIndex, pageSize);
	}

	/**
	 * 
	 * @Title: initViews
	 * @Description: 初始化界面内容
	 * @param
	 * @return void
	 * @throws
	 */
	private void initViews() {
		// 标题
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.reading_all_topic);
		// 列表项头部
		headerView = LayoutInflater.from(this).inflate(
				R.layout.item_discuss_head, null);
		// 列表
		listView = (ListView) findViewById(R.id.lv_discuss);

		// 空数据
		emptyView = findViewById(R.id.lo_topic_empty);

		// These views are looked up inside headerView rather than the activity, because the header
		// is inflated separately and is not part of the content layout.
		hotUserAvatar = (ImageView) headerView
				.findViewById(R.id.iv_hot_topic_user);
		hotUserName = (TextView) headerView.findViewById(R.id.tv_hot_topic_uname);
		topicContent = (TextView) headerView
				.findViewById(R.id.tv_current_comment);
		topicDate = (TextView) headerView.findViewById(R.id.tv_topic_date);
		zanView = (TextView) headerView.findViewById(R.id.tv_hot_topic_zan);
		commentView = (TextView) headerView
				.findViewById(R.id.tv_hot_topic_comment);
		zanIcon = (ImageView) headerView.findViewById(R.id.iv_hot_zan);
		commentIcon = (ImageView) headerView
				.findViewById(R.id.iv_hot_topic_comment);
		userLevelView = (TextView) headerView
				.findViewById(R.id.iv_discuss_user_level);

		// This is the title bar's right-side progress. loadHotTopic shows it, and the first line
		// of messageHandler hides it whenever any message arrives.
		titleProgress = titleBar.getRightBar();

		// 底部栏对象
		publishBar = findViewById(R.id.lo_publish_bottom);
		expressionButton = (ImageView) findViewById(R.id.iv_expression);
		recordSwitch = (ImageView) findViewById(R.id.iv_record_input);
		inputEdit = (EditText) findViewById(R.id.ed_topic);
		recordButton = (RecordButton) findViewById(R.id.bt_record);
		sendButton = (Button) findViewById(R.id.bt_send);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		expressionPager = (CustomViewPager) findViewById(R.id.viewpager);
		dotOne = (ImageView) findViewById(R.id.dot_one);
		dotTwo = (ImageView) findViewById(R.id.dot_two);
		dotThree = (ImageView) findViewById(R.id.dot_three);

		// 列表脚部View
		footerView = LayoutInflater.from(this).inflate(
				R.layout.item_pull_footer, null);
		footerText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footerProgress = (AVLoadingIndicatorView) footerView
				.findViewById(R.id.listview_foot_progress);

		// 事件绑定
		sendButton.setOnClickListener(this);
		zanIcon.setOnClickListener(this);
		commentIcon.setOnClickListener(this);
		zanView.setOnClickListener(this);

		// The scroll callbacks drive paging through the scrolled and loading flags.
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		hotUserAvatar.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		recordSwitch.setOnClickListener(this);

		inputEdit.addTextChangedListener(new InputTextWatcher());
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input while the expression panel is open switches back to the soft
				// keyboard. Returning false lets the EditText still handle the touch for focus and
				// caret placement.
				if (inputMode == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
					hideExpressionPanel();
				}
				return false;
			}
		});

		// Each FragmentExpression receives its page index through the "position" argument.
		expressionFragmentOne = new FragmentExpression();
		Bundle bundle_one = new Bundle();
		bundle_one.putInt("position", 0);
		expressionFragmentOne.setArguments(bundle_one);

		expressionFragmentTwo = new FragmentExpression();
		Bundle bundle_two = new Bundle();
		bundle_two.putInt("position", 1);
		expressionFragmentTwo.setArguments(bundle_two);

		expressionFragmentThree = new FragmentExpression();
		Bundle bundle_three = new Bundle();
		bundle_three.putInt("position", 2);
		expressionFragmentThree.setArguments(bundle_three);

		expressionFragments.add(expressionFragmentOne);
		expressionFragments.add(expressionFragmentTwo);
		expressionFragments.add(expressionFragmentThree);

		pagerAdapter = new FragmentsPagerAdapter(
				getSupportFragmentManager(), expressionFragments);
		expressionPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive, since from any page the other two are at most
		// two pages away.
		expressionPager.setOffscreenPageLimit(2);
		// Page movement updates the indicator dots through PageDotListener.
		expressionPager.setOnPageChangeListener(new PageDotListener());
	}

	public EditText getInputEdit() {
		return inputEdit;
	}

	/**
	 * 键盘显示
	 */
	private void showSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInputFromWindow flips the current keyboard state, so it shows the keyboard
		// when the keyboard is hidden.
		inputManager.showSoftInputFromInputMethod(inputEdit.getWindowToken(), 0);
		inputManager.toggleSoftInputFromWindow(inputEdit.getWindowToken(),
				0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 键盘隐藏
	 */
	private void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	private void showExpressionPanel() {
		// Focus is requested first so the input keeps its caret while the keyboard is hidden and
		// the panel takes its place. Mode 1 is set before the panel becomes visible.
		inputEdit.requestFocus();
		hideSoftKeyboard();
		inputMode = 1;
		expressionLayout.setVisibility(View.VISIBLE);
	}

	private void hideExpressionPanel() {
		// Mode 0 is set and the panel is removed before the keyboard is shown. Adjust-resize then
		// shrinks the window to fit above the keyboard.
		inputMode = 0;
		expressionLayout.setVisibility(View.GONE);
		inputEdit.requestFocus();
		showSoftKeyboard();
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 
	 * @Title: updatePageDots
	 * @Description: 更新页面指示点
	 * @param position
	 * @return void
	 * @throws
	 */
	private void updatePageDots(int position) {
		// A position outside 0..2 leaves the dots unchanged. Because onPageScrolled passes the
		// page at the left edge, the dark dot follows that page during a drag.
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
		}
	}

	/**
	 * 
	 * @Title: loadHotTopic
	 * @Description: 加载热点话题数据
	 * @param
	 * @return void
	 * @throws
	 */
	@SuppressLint("NewApi")
	private void loadHotTopic() {
		titleProgress.setVisibility(View.VISIBLE);
		// The result comes back on messageHandler as what 10001, with a CommentItem in obj.
		new HotTopicLoader(this, messageHandler, String.valueOf(bookInfo.BookId)).execute(new String[0]);
	}

	/**
	 * 
	 * @Title: loadTopicList
	 * @Description: 加载话题列表数据
	 * @param pageIndex
	 * @param pageSize
	 * @return void
	 * @throws
	 */
	@SuppressLint("NewApi")
	private void loadTopicList(int pageIndex, int pageSize) {
		// The flag is also set for the first page, so onScroll cannot start a second request while
		// the first one is pending.
		loading = true;
		// The result comes back as what 10002, with a List of CommentItem in obj, or a null obj.
		new TopicListLoader(this, messageHandler, String.valueOf(bookInfo.BookId),
				pageIndex, pageSize).execute(new String[0]);
	}

	/**
	 * 
	 * @Title: bindHotTopic
	 * @Description: 绑定热门话题数据
	 * @param
	 * @return void
	 * @throws
	 */
	private void bindHotTopic() {
		// A null hotTopic leaves the header untouched and keeps it off the list.
		if (hotTopic != null) {
			hotUserAvatar = (ImageView) headerView
					.findViewById(R.id.iv_hot_topic_user);
			hotUserName.setText(hotTopic.userName);
			topicContent.setText(hotTopic.topicContent);
			topicDate.setText(hotTopic.topicTime);
			zanView.setText(String.valueOf(hotTopic.zanCount));
			commentView.setText(String.valueOf(hotTopic.commentCount));

			// Level 0 hides the badge. Any other level shows the VIP string followed by the
			// number, so level 3 shows that string with 3 appended.
			if (hotTopic.userLevel == 0) {
				userLevelView.setVisibility(View.GONE);
			} else {
				userLevelView.setVisibility(View.VISIBLE);
				userLevelView.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
			}

			
			// If the first page has not arrived yet, the header is added before refreshTopicList
			// calls setAdapter. Otherwise the existing adapter is told to redraw.
			if (topicAdapter == null) {
				listView.addHeaderView(headerView);
			} else {
				if (hotTopic != null) {
					listView.addHeaderView(headerView);
					topicAdapter.notifyDataSetChanged();
				}
			}

			try {
				// Glide shows img_default while the avatar loads and img_default_failed if loading
				// fails. Any exception is printed, and the text already bound stays in place.
				Glide.with(this)
						.load(hotTopic.userImage)
						.asBitmap()
						.placeholder(R.drawable.img_default)
						.error(R.drawable.img_default_failed)
						.into(hotUserAvatar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title: refreshTopicList
	 * @Description: 刷新讨论列表
	 * @param
	 * @return void
	 * @throws
	 */
	private void refreshTopicList() {
		// The empty view follows the whole topics list, which refreshTopicList checks on every
		// call.
		if (topics.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (topicAdapter == null) {
			// The adapter shares the topics list by reference, so items added to topics appear
			// after a notify. This activity serves as both the item action listener and the
			// playing listener.
			topicAdapter = new DiscussAdapter(this, topics, this, this);

			// The footer is added just before setAdapter and only on the first call, so it is
			// attached once.
			listView.addFooterView(footerView);
			listView.setAdapter(topicAdapter);
		} else {
			topicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Messages already queued for this handler are dropped, so no pending loader result is
		// delivered to a finishing activity.
		messageHandler.removeCallbacksAndMessages(null);
		if (topicAdapter != null) {
			topicAdapter.refresh();
		}
		
		super.onDestroy();
	}

	/**
	 * The handler is created in a field initializer while the activity is built, so callbacks run
	 * on that thread's looper and may touch views.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			titleProgress.setVisibility(View.GONE);
			switch (msg.what) {
			// 获取热点话题(主题贴)成功
			case 10001:
				// A hot topic result is stored and then bound into the header.
				if (msg != null && msg.obj != null) {
					hotTopic = (CommentItem) msg.obj;
					System.out.println("热话题返回结果---->" + msg.obj);
					bindHotTopic();
				}
				break;
			// 获取热话题列表成功
			case 10002:
				if (msg != null && msg.obj != null) {
					List<CommentItem> temps = (List<CommentItem>) msg.obj;
					if (temps != null && (!temps.isEmpty())) {
						// An empty page adds nothing but still goes through the size check below.
						topics.addAll(temps);
					}
					// 如果返回的结果数量小于设定的每页加载数量则不显示获取更多按钮
					if (temps.size() < pageSize) {
						footerProgress.setVisibility(View.GONE);
						footerText.setText(R.string.load_full);
					}	
				} else {
					footerProgress.setVisibility(View.GONE);
					footerText.setText(R.string.load_full);
					// A failed page is rolled back, so a later request asks for the same index
					// again.
					--pageIndex;
				}

				// The list is refreshed before loading is cleared, so onScroll sees the new item
				// count before it can request another page.
				refreshTopicList();
				onScrollIdle(SCROLL_STATE_IDLE);
				loading = false;
				break;
			// 发送话题结果
			case 10004:
				// The send button is enabled again for both outcomes. On success the input is
				// cleared, the new topic goes to the top, and the keyboard and expression panel
				// are closed.
				sendButton.setEnabled(true);
				if (msg != null && msg.obj != null) {
					inputEdit.setText("");
					addTopic((CommentItem) msg.obj);
					
					//隐藏表情键盘
					hideSoftKeyboard();
					expressionLayout.setVisibility(View.GONE);
				} else {
					publishBar.setEnabled(true);
					Toast.makeText(BookReadTopicActivity.this,
							getString(R.string.topic_send_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 
	 * @Title: addTopic
	 * @Description: 增加主题贴
	 * @param topic
	 * @return void
	 * @throws
	 */
	private void addTopic(CommentItem topic) {
		// A null topic is ignored. A new topic is inserted at index 0 and the list scrolls to the
		// top. topicAdapter must already exist here; onClick only sends once the adapter has been
		// built.
		if (topic != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
			topics.add(0, topic);
			topicAdapter.notifyDataSetChanged();
			// 滚动到首位置
			listView.setSelection(0);
			sendButton.setEnabled(true);
			Toast.makeText(this, getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * @Title: zanTopic
	 * @Description: 主题贴点赞
	 * @param
	 * @return void
	 * @throws
	 */
	private void zanTopic(final CommentItem topic, final boolean fromHotTopic) {
		// A missing or empty stored "ggid" opens UserLoginActivity with fromPage "discuss" instead
		// of sending a like.
		String ggId = SharedPrefsHelper.getString2(this, "ggid");
		if (ggId != null && !ggId.equals("")) {
			if (!topic.isZan) {
				// 设置赞当前状态
				topic.isZan = true;
				// Each like gets its own handler, which captures the topic and where it came from.
				// Code 1003 increments zanCount, then updates the header count text for the hot
				// topic or redraws the list for any other topic.
				Handler zanHanlder = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
							case 1003:
								Log.i("zan", "点赞成功了");
								topic.zanCount++;
								if (fromHotTopic) {
									zanView.setText(String.valueOf(topic.zanCount));
								} else {
									topicAdapter.notifyDataSetChanged();
								}
								break;
							case 1005:
								topic.isZan = false;
								Toast.makeText(BookReadTopicActivity.this,
										getString(R.string.zan_failed),
										Toast.LENGTH_LONG).show();
								break;
							case 1004:
								Toast.makeText(BookReadTopicActivity.this,
										getString(R.string.zan_limited),
										Toast.LENGTH_LONG).show();
								break;
						}
						return false;
					}
				});
				new UserStatusTask(this, zanHanlder, topic.topicId, ggId)
						.execute();
			} else {
				Toast.makeText(this, getString(R.string.zan_limited),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent loginIntent = new Intent(this, UserLoginActivity.class);
			loginIntent.putExtra("fromPage", "discuss");
			startActivity(loginIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// The hot topic's like icon and its count text both send a like. The comment icon opens
		// comments. The expression button switches between keyboard and panel based on inputMode.
		switch (v.getId()) {
		// 返回
		case R.id.bt_back:
			onBackPressed();
			break;
		// 发送
		case R.id.bt_send:
			// Sending is ignored until the first list page has built topicAdapter, because
			// addTopic depends on it.
			if (topicAdapter != null) {
				sendTopic(inputEdit.getText().toString(), null);
			}
			break;
		case R.id.iv_hot_zan:
			zanTopic(hotTopic, true);
			break;

		case R.id.tv_hot_topic_zan:
			zanTopic(hotTopic, true);
			break;
			
		case R.id.iv_hot_topic_comment:
			commentOnclick(hotTopic);
			break;
		case R.id.iv_expression:
			if(inputMode == 0) {
				showExpressionPanel();
			} else if(inputMode == 1){
				hideExpressionPanel();
			}
			break;
		}
	}

	/**
	 * 
	 * @Title: sendTopic
	 * @Description: 发送话题
	 * @param str
	 * @param pathFile
	 * @return void
	 * @throws
	 */
	private void sendTopic(String str,String pathFile) {

		// A blank pathFile means a text post. Text shorter than 5 characters is rejected with a
		// tip, so "abcd" is refused and "abcde" is sent.
		if (DateTextUtils.isBlank(pathFile)) {
			if (str.equals("") || str.length() < 5) {
				Toast.makeText(this, getString(R.string.send_topic_word_tips),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String ggId = SharedPrefsHelper.getString2(this, "ggid");
			if (ggId != null && !ggId.equals("")) {
				String content = str;
				if (content == null || content.equals("")) {
					return;
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the window that currently has focus. The send
				// button stays disabled until handler case 10004 turns it back on.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				sendButton.setEnabled(false);
				new VoiceContentTask(messageHandler,
						String.valueOf(bookInfo.BookId), ggId, content)
						.execute();
			} else {
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				loginIntent.putExtra("frompage", "discuss");
				startActivity(loginIntent);
			}
		} else {
			// A non-blank path sends the file through VoiceContentTask, and its result also
			// arrives as what 10004.
			new VoiceContentTask(messageHandler, String.valueOf(bookInfo.BookId), "ggid",new File(pathFile)).execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The activity is finished and the custom fade-in and push-down-out exit animation is
		// applied.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state counts as user scrolling, which allows onScroll to page once.
		scrolled = true;
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL: // 手触滑屏
			onScrollIdle(SCROLL_STATE_TOUCH_SCROLL);
			break;
		case SCROLL_STATE_IDLE: // 闲置
			if (!loading) {
				onScrollIdle(SCROLL_STATE_IDLE);
			}
			break;
		case SCROLL_STATE_FLING: // 抛滑
			onScrollIdle(SCROLL_STATE_TOUCH_SCROLL);
			break;
		}
	}

	private void onScrollIdle(int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The end is reached when the first visible item plus the visible count equals the total,
		// which includes header and footer. For example, 2 + 5 = 7 of 7 rows. An empty topics list
		// never triggers paging.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
				&& scrolled && topics.size() > 0) {
			loading = true;
			footerText.setText(R.string.consumer_loading);
			footerProgress.setVisibility(View.VISIBLE);
			// Pre-increment means that after page 1 the next request is for page 2.
			loadTopicList(++pageIndex, pageSize);
			scrolled = false;
		}
	}

	@Override
	public void zanOnclick(CommentItem topic) {
		zanTopic(topic, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10200 with result code 20210 takes the "topic" extra and puts it at
		// the top of the list.
		if (10200 == requestCode
				&& 20210 == resultCode) {
			addTopic((CommentItem) data.getSerializableExtra("topic"));
		}
	}

	@Override
	public void commentOnclick(CommentItem topic) {
		Intent commentIntent = new Intent(this, CommentActivity.class);
		commentIntent.putExtra("topic", topic);
		startActivity(commentIntent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions include header rows. With the hot-topic header, position 0 gives index
		// -1, which opens the hot topic, and position 1 opens topics[0]. An index at or beyond the
		// size, such as the footer row, is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < topics.size()) {
			Intent commentIntent = new Intent(this, CommentActivity.class);
			if (index < 0) {
				commentIntent.putExtra("topic", hotTopic);
			} else {
				commentIntent.putExtra("topic", topics.get(index));
			}
			startActivity(commentIntent);
		}
	}

	class InputTextWatcher implements TextWatcher {
		private InputTextWatcher() {
		}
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

	/**
	 * Forwards page scroll positions to updatePageDots so the dark dot follows the visible
	 * expression page.
	 */
	public class PageDotListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			updatePageDots(position);
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	@Override
	public void OnPlaying(CommentItem topic) {
	}
}
