/*
 * Shows a book's discussion screen: a hot topic pinned as a list header, a paged topic list below
 * it, and a bottom bar for typing a topic, switching to voice recording, or opening a three-page
 * emoji pager. Loaders and tasks report back through the shared handler, which dispatches on the
 * message code and updates fields and views on the thread that built the fragment. onCreateView
 * must run before onActivityCreated, because the first fetch there fills views and a list created
 * in that order. The scroll callbacks and the handler share pageNow, isRefreshing and
 * stateChanged, so a new page is requested only while no other is marked in flight.
 */
package com.evrotia.bookv4.widget;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.DiscussAdapter;
import unnamed.DiscussListener;
import unnamed.DataLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.FragmentsPagerAdapter;
import unnamed.HotTopicLoader;
import com.bumptech.glide.Glide;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.StringUtils;
import unnamed.CommentItem;
import unnamed.TopicListLoader;
import unnamed.UserStatusTask;
import unnamed.VoiceContentTask;

/**
 * 发表讨论
 */
public class FragmentBookDiscuss extends Fragment implements OnClickListener, OnScrollListener, OnItemClickListener,
		DiscussAdapter.ItemActionListener, DiscussAdapter.OnPlayingListener, DiscussListener {
	
	private static final String TAG = "FragmentBookDiscuss";
	
	private View mainView;
	private View headView;// 热门话题
	private ListView topicListLv;
	private BookDetail bookInfo;

	// 热门话题的内容
	private ImageView hotTopicUserIv;
	private TextView hotTopicBUNameTv;
	private TextView hotTopicContentTv;
	private TextView hotTopicDateTv;
	private TextView userLeverIv;// 等级控件
	// 赞和评论的内容
	private TextView zanCountTv;
	private TextView commentCountTv;

	private CommentItem hotTopic;

	private List<CommentItem> topicList;

	/**
	 * Topics requested per page; a reply shorter than this marks the list as fully loaded in the
	 * 10002 branch.
	 */
	private int pageSize = 4;
	/**
	 * 1-based page of the last request; onScroll raises it before asking and the handler lowers it
	 * again when a page reply has no list.
	 */
	private int pageNow = 1;

	/**
	 * True from sending a page request until its 10002 reply is handled; blocks further paging and
	 * stops an idle scroll from bringing the bottom bar back.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set on any scroll-state change and cleared once a page load starts, so layout passes alone
	 * never chain page requests; the user has to scroll again.
	 */
	private boolean stateChanged = false;

	private View listFootV;
	private TextView listFootMoreTv;
	private AVLoadingIndicatorView moreLoadingPb;

	private Button sendBt;
	private EditText commentEd;

	private RelativeLayout zanIv;
	private ImageView commentIv;

	private Context context;

	private DiscussAdapter discussAdapter;

	private View emptyView;

	private RecordButton recordBt;


	private RelativeLayout sendLo;


	// 表情相关
	private RelativeLayout expression_layout;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentExpression expressionFOne;
	private FragmentExpression expressionFTwo;
	private FragmentExpression expressionFThree;
	private CustomViewPager viewpager;
	private ImageView dot_one;
	private ImageView dot_two;
	private ImageView dot_three;
	private FragmentsPagerAdapter expressionAdapter;
	// 标示：从输入文字状态，切换到输入表情状态
	private int expressionOrText = 0;// 0: 文字 1：表情
	// 表情图标
	private ImageView expressionIv;
	// 录音图标或者输入文字
	private ImageView recordIv;
	private DataLoader bitmapDisplayConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Toasts use the application context, which stays valid even when a late handler message
		// arrives after getActivity() has become null.
		context = ReaderApplication.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();

		StatisticsAgent.onPageStart("bookDiscuss");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the intent has no book, bookInfo stays null and both loaders return without fetching
		// until refreshData supplies one.
		bookInfo = (BookDetail) getActivity().getIntent().getSerializableExtra("bookInfo");

		mainView = inflater.inflate(R.layout.fragment_book_discuss, container, false);
		// Inflated without a parent; it joins the list only in refresHotDiscussUI and only while
		// the adapter is still null, so the header shows when the hot topic reply is handled
		// before the first list reply.
		headView = inflater.inflate(R.layout.item_discuss_head, null);

		TitleBar tb = TitleBar.from(mainView);
		tb.bindLeftBtn(this);
		tb.setTitleText(R.string.tv_book_discuss_new);

		topicListLv = (ListView) mainView.findViewById(R.id.lv_discuss);
		emptyView = mainView.findViewById(R.id.lo_topic_empty);

		hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
		hotTopicDateTv = (TextView) headView.findViewById(R.id.tv_topic_date);

		zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
		zanIv = (RelativeLayout) headView.findViewById(R.id.lo_zan);
		commentIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_comment);
		
		userLeverIv = (TextView) headView.findViewById(R.id.iv_discuss_user_level);

		expressionIv = (ImageView) mainView.findViewById(R.id.iv_expression);
		recordIv = (ImageView) mainView.findViewById(R.id.iv_record_input);
		commentEd = (EditText) mainView.findViewById(R.id.ed_topic);
		recordBt = (RecordButton) mainView.findViewById(R.id.bt_record);
		// Recording events come back to this fragment through onStartRecord and onFinishedRecord.
		recordBt.setOnEventListener(this);
		sendLo = (RelativeLayout) mainView.findViewById(R.id.lo_publish_bottom);
		sendBt = (Button) mainView.findViewById(R.id.bt_send);

		// 表情相关
		expression_layout = (RelativeLayout) mainView.findViewById(R.id.expression_layout);
		viewpager = (CustomViewPager) mainView.findViewById(R.id.viewpager);
		dot_one = (ImageView) mainView.findViewById(R.id.dot_one);
		dot_two = (ImageView) mainView.findViewById(R.id.dot_two);
		dot_three = (ImageView) mainView.findViewById(R.id.dot_three);

		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);

		sendBt.setOnClickListener(this);
		zanIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		zanCountTv.setOnClickListener(this);
		topicListLv.setOnScrollListener(this);
		topicListLv.setOnItemClickListener(this);
		hotTopicUserIv.setOnClickListener(this);
		recordBt.setOnClickListener(this);
		expressionIv.setOnClickListener(this);
		recordIv.setOnClickListener(this);
		commentEd.addTextChangedListener(new CommentTextWatcher());
		// Touching the text box while the emoji panel is open switches back to keyboard input;
		// returning false lets the EditText still take the touch for focus and cursor.
		commentEd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (expressionOrText == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
					Logger.d(TAG, "=====onTouch=========");
					hideExpression();
				}
				return false;
			}
		});

		// 表情相关
		expressionFOne = new FragmentExpression();
		// The three emoji pages differ only in their position argument, 0, 1 and 2.
		Bundle arg1 = new Bundle();
		arg1.putInt("position", 0);
		expressionFOne.setArguments(arg1);

		expressionFTwo = new FragmentExpression();
		Bundle arg2 = new Bundle();
		arg2.putInt("position", 1);
		expressionFTwo.setArguments(arg2);

		expressionFThree = new FragmentExpression();
		Bundle arg3 = new Bundle();
		arg3.putInt("position", 2);
		expressionFThree.setArguments(arg3);

		// Cleared first because the field outlives the view, and onCreateView can run again when
		// the view is recreated.
		fragmentList.clear();
		fragmentList.add(expressionFOne);
		fragmentList.add(expressionFTwo);
		fragmentList.add(expressionFThree);
		// Each emoji page can reach this fragment through getTargetFragment.
		for (Fragment f : fragmentList) f.setTargetFragment(this, 0);

		expressionAdapter = new FragmentsPagerAdapter(this.getFragmentManager(), fragmentList);
		viewpager.setAdapter(expressionAdapter);
		// 除当前页外再保留两个页卡
		viewpager.setOffscreenPageLimit(2);
		viewpager.setOnPageChangeListener(new PageChangeListener());

		return mainView;
	}

	public CustomViewPager getCustomViewPager() {
		return viewpager;
	}

	/**
	 * Marks the dot of the given emoji page with dark_dot and the other two with white_dot; a
	 * position outside 0..2 leaves all dots as they are.
	 */
	private void updateViewPagerBottomUI(int position) {
		switch (position) {
		case 0:
			dot_one.setBackgroundResource(R.drawable.dark_dot);
			dot_two.setBackgroundResource(R.drawable.white_dot);
			dot_three.setBackgroundResource(R.drawable.white_dot);
			break;
		case 1:
			dot_one.setBackgroundResource(R.drawable.white_dot);
			dot_two.setBackgroundResource(R.drawable.dark_dot);
			dot_three.setBackgroundResource(R.drawable.white_dot);
			break;
		case 2:
			dot_one.setBackgroundResource(R.drawable.white_dot);
			dot_two.setBackgroundResource(R.drawable.white_dot);
			dot_three.setBackgroundResource(R.drawable.dark_dot);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter later holds this same list object, so addAll and add(0, …) on it show up
		// after notifyDataSetChanged.
		topicList = new ArrayList<CommentItem>();
		getHotTopic();
		getDiscussList(pageNow, pageSize);
	}

	/**
	 * Requires onActivityCreated to have run, since topicList is created there; clears the shared
	 * list and restarts at page 1 for the new book.
	 */
	public void refreshData(BookDetail book) {
		bookInfo = book;
		topicList.clear();
		pageNow = 1;
		getHotTopic();
		getDiscussList(pageNow, pageSize);
	}

	private void getHotTopic() {
		if (getActivity() == null || bookInfo == null)
			return;

		// The result arrives on handler as 10001 with a CommentItem in obj.
		new HotTopicLoader(getActivity(), handler, String.valueOf(bookInfo.BookId)).execute();
	}

	/**
	 * 获取话题列表的数据。
	 */
	private void getDiscussList(int pageNo, int pageSize) {
		if (getActivity() == null || bookInfo == null)
			return;

		// Set before sending so the scroll listener won't start a second page; the 10002 branch
		// clears it.
		isRefreshing = true;

		// The reply arrives as 10002 with a List of CommentItem in obj, or with obj null.
		new TopicListLoader(getActivity(), handler, String.valueOf(bookInfo.BookId), pageNo, pageSize).execute();
	}

	private void refresHotDiscussUI() {
		if (hotTopic == null || getActivity() == null)
			return;

		hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv.setText(hotTopic.userName);
		hotTopicContentTv.setText(hotTopic.topicContent);
		hotTopicDateTv.setText(hotTopic.topicTime);
		zanCountTv.setText(String.valueOf(hotTopic.zanCount));
		commentCountTv.setText(String.valueOf(hotTopic.commentCount));
		// Level 0 hides the badge; level 3, for example, shows the VIP string followed by "3".
		if(hotTopic.userLevel == 0) {
			userLeverIv.setVisibility(View.GONE);
		} else {
			userLeverIv.setVisibility(View.VISIBLE);
			userLeverIv.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
		}
		// Headers are added before setAdapter, as ListView on older platforms requires; once an
		// adapter exists, only a redraw is asked for.
		if (discussAdapter == null) {
			topicListLv.addHeaderView(headView);
		} else {
			if (hotTopic != null)
				discussAdapter.notifyDataSetChanged();
		}

		// Avatar is cached on disk, center-cropped and drawn as a circle, with the default user
		// image shown while loading and on error.
		Glide.with(getActivity()).load(hotTopic.userImage).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
				.placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default)
				.transform(new GlideCircleTransform(getActivity())).into(hotTopicUserIv);
	}

	private void refreshDiscussListUI() {

		if (topicList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		// The first call builds the adapter and adds the footer before setAdapter; later calls
		// only redraw from topicList.
		if (discussAdapter == null) {
			if (getActivity() != null) {
				discussAdapter = new DiscussAdapter(getActivity(), topicList, this, this);
				topicListLv.addFooterView(listFootV);
				topicListLv.setAdapter(discussAdapter);
			}

		} else {
			discussAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 将发送成功的话题插入列表顶部。
	 */
	private void refreshSendTopic(CommentItem topic) {
		// Requires discussAdapter to exist, since it is notified without a null check.
		if (topic != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}


			// Newest topic goes to index 0 and the list scrolls to the top so the user sees it.
			topicList.add(0, topic);
			discussAdapter.notifyDataSetChanged();
			
			topicListLv.setSelection(0);
			sendLo.setEnabled(true);
			Toast.makeText(context, context.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; every loader and send task
	 * in this class reports here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:

				if (msg != null && msg.obj != null) {
					hotTopic = (CommentItem) msg.obj;
					refresHotDiscussUI();
				}
				break;

			case 10002:
				if (msg != null && msg.obj != null) {
					// Unchecked cast; the 10002 sender is expected to put a List of CommentItem in
					// obj.
					List<CommentItem> temp = (List<CommentItem>) msg.obj;

					if (temp != null && !temp.isEmpty()) {
						topicList.addAll(temp);
					}

					// With pageSize 4, a reply of 3 topics means no further page, so the spinner
					// hides and the footer reads load_full; a reply of exactly 4 leaves the footer
					// ready for the next scroll.
					if (temp.size() < pageSize) {
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
					}

				} else {
					// A null list undoes onScroll's increment, e.g. pageNow 3 goes back to 2, so
					// the next scroll asks for the same page again.
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					pageNow--;
				}

				refreshDiscussListUI();
				// Brings the bottom bar back once a page has been handled, then frees paging.
				setVisable(0);
				isRefreshing = false;
				break;

			case 10004:
				// The send button is re-enabled on both outcomes; a non-null obj is the posted
				// topic.
				sendBt.setEnabled(true);
				if (msg != null && msg.obj != null) {
					commentEd.setText("");
					
					CommentItem topic = (CommentItem) msg.obj;
					refreshSendTopic(topic);
					hideSoftInput();
					expression_layout.setVisibility(View.GONE);
				} else {
					sendLo.setEnabled(true);
					Toast.makeText(context, context.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
				}

				break;

			default:
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("bookDiscuss");
		if (discussAdapter != null) {
			System.out.println("话题圈的bitmap回收了...");
			discussAdapter.refresh();
		}
	}

	@Override
	public void onStartRecord() {
	}

	/**
	 * Logged-out users go to login instead of liking; isHot picks how the new count is shown,
	 * since the header views are not redrawn by the adapter.
	 */
	private void zanTopic(final CommentItem topic, final boolean isHot) {
		String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		if (ggid == null || ggid.equals("")) {
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			intent.putExtra("fromPage", "discuss");
			getActivity().startActivity(intent);
			return;
		}

		// isZan is set before the request, so repeated taps during it get the limit toast instead
		// of a second request.
		if (!topic.isZan) {
			topic.isZan = true;
			new UserStatusTask(getActivity(), new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1003:
						Log.i("zan", "点赞成功了");
						// 1003 raises the count locally; 1004 keeps isZan set, while 1005 clears
						// it so the user can try again.
						topic.zanCount = topic.zanCount + 1;
						if (isHot) {
							zanCountTv.setText(String.valueOf(topic.zanCount));
						} else {
							discussAdapter.notifyDataSetChanged();
						}

						break;
					case 1004:
						Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
						break;
					case 1005:
						topic.isZan = false;
						Toast.makeText(context, context.getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}

					return false;
				}
			}), topic.topicId, ggid).execute();

		} else {
			Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
		}
	}

	// 打开软键盘
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(commentEd.getWindowToken(), 0);
		imm.toggleSoftInputFromWindow(commentEd.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 隐藏软键盘
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEd.getWindowToken(), 0); // 强制隐藏键盘
	}

	// 显示表情
	private void showExpression() {
		// Focus stays on the comment box while the keyboard hides and the emoji panel shows.
		commentEd.requestFocus();
		hideSoftInput();
		expressionOrText = 1;
		expression_layout.setVisibility(View.VISIBLE);

	}

	// 隐藏表情
	private void hideExpression() {
		expressionOrText = 0;
		expression_layout.setVisibility(View.GONE);
		commentEd.requestFocus();
		showSoftInput();
		// ADJUST_RESIZE shrinks the window above the keyboard, keeping the bottom bar visible
		// instead of covered.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			getActivity().onBackPressed();
			break;
		case R.id.bt_send:
			sendTopic(commentEd.getText().toString(), null);
			break;

		case R.id.lo_zan:
			zanTopic(hotTopic, true);
			break;

		case R.id.tv_hot_topic_zan:
			zanTopic(hotTopic, true);
			break;

		case R.id.iv_hot_topic_comment:
			commentOnclick(hotTopic);
			break;
		case R.id.iv_hot_topic_user:
			Intent intent = new Intent(getActivity(), UserCardActivity.class);
			intent.putExtra("Topic", hotTopic);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_expression:
			if (expressionOrText == 0) {//文字
				showExpression();
			} else if (expressionOrText == 1) {//表情
				hideExpression();
			}
			break;
		// Toggles typing and recording; when the text box is visible, a logged-out user is sent to
		// login first.
		case R.id.iv_record_input:
			String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
			if (commentEd.getVisibility() == View.VISIBLE && StringUtils.isBlank(ggid)) {
				Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
				intent_login.putExtra("frompage","discuss");
				getActivity().startActivity(intent_login);
				return;
			}
			if(commentEd.getVisibility() == View.VISIBLE){
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			// Both lines read the box's visibility before the next line flips it, so their order
			// matters: leaving text shows the input icon and the record button.
			recordIv.setImageResource(commentEd.getVisibility() == View.VISIBLE ? R.drawable.input : R.drawable.record);
			recordBt.setVisibility(commentEd.getVisibility() == View.VISIBLE?View.VISIBLE : View.GONE);
			commentEd.setVisibility(commentEd.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
			break;
		}
	}

	@Override
	public void zanOnclick(CommentItem topic) {
		zanTopic(topic, false);
	}

	@Override
	public void commentOnclick(CommentItem topic) {
		Intent intent = new Intent(getActivity(), CommentActivity.class);
		intent.putExtra("topic", topic);
		getActivity().startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows come first: with the hot-topic header attached, position 0 gives index -1
		// (the hot topic) and position 1 gives topicList[0]; the footer gives index equal to the
		// size and is ignored.
		int index = position - topicListLv.getHeaderViewsCount();
		if (index < topicList.size()) {
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			if (index < 0) {
				intent.putExtra("topic", hotTopic);
			} else {
				intent.putExtra("topic", topicList.get(index));
			}
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	public EditText getEditText() {
		return commentEd;
	}

	// 滚动监听相关
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
		// Idle shows the bottom bar unless a page is loading; touch-scroll and fling hide it.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isRefreshing) {
			setVisable(0);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setVisable(1);
		}else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			setVisable(1);
		}
	}

	// 滑动监听相关
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The footer counts as a row: with 1 header, 4 topics and 1 footer, totalItemCount is 6,
		// so first visible 2 plus 4 visible starts a request for page 2.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefreshing && stateChanged) {
			// No paging from an empty list, so a failed first load is not retried by scrolling.
			if (topicList.size() > 0) {

				isRefreshing = true;

				listFootMoreTv.setText(R.string.consumer_loading);
				moreLoadingPb.setVisibility(View.VISIBLE);

				pageNow = pageNow + 1;
				getDiscussList(pageNow, pageSize);
				stateChanged = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with these codes carries a posted topic in the "topic" extra, inserted at the
		// top like a sent one.
		if (10200 == requestCode) {
			if (resultCode == 20210) {
				CommentItem topic = (CommentItem) data.getSerializableExtra("topic");
				refreshSendTopic(topic);
			}
		}
	}

	/**
	 * 发表话题。
	 */
	private void sendTopic(String content, String imgPath) {

		// Text must have at least 5 characters, e.g. "abcd" is refused with a hint, and the length
		// check comes before the login check.
		if (StringUtils.isBlank(imgPath)) {// 发表文字
			if (content.equals("") || content.length() < 5) {
				Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
				return;
			}

			String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
			if (ggid == null || ggid.equals("")) {
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				intent.putExtra("frompage","discuss");
				getActivity().startActivity(intent);
				return;
			}

			if (content == null || content.equals(""))
				return;

			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			// Disabled until the 10004 reply re-enables it, so one tap sends once.
			sendBt.setEnabled(false);
			new VoiceContentTask(handler, String.valueOf(bookInfo.BookId), ggid, content).execute();

		} else {// 发送文件
			// The file branch uses the same task and handler, so its reply also lands in the 10004
			// branch.
			new VoiceContentTask(handler, String.valueOf(bookInfo.BookId), "ggid", new File(imgPath)).execute();

		}

	}

	/**
	 * 1：隐藏底部编辑框 0：显示底部编辑框
	 */
	private void setVisable(int res) {

		// Animates only on an actual change of visibility, so repeated scroll events don't restart
		// it; 400 ms overrides the resource's duration.
		if (res == 1) {
			if (sendLo.getVisibility() == View.VISIBLE && getActivity() != null) {
				Animation popupAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
				popupAnim.setDuration(400);
				sendLo.setAnimation(popupAnim);
				sendLo.setVisibility(View.GONE);
			}

		} else {
			if (sendLo.getVisibility() == View.GONE && getActivity() != null) {
				Animation popupAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
				popupAnim.setDuration(400);
				sendLo.setAnimation(popupAnim);
				sendLo.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onFinishedRecord(String audioPath, int secs) {
		Toast.makeText(context, "录音成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnPlaying(CommentItem topic) {
		// Sets playing on topics whose topicId matches and clears it on every other type-2 topic;
		// items of other types keep their flag.
		for (int i = 0; i < topicList.size(); i++) {
			if (topicList.get(i).topicId == topic.topicId)
				topicList.get(i).playing = true;
			else if (topicList.get(i).topicType == 2)
				topicList.get(i).playing = false;
		}

		if (discussAdapter != null) {
			discussAdapter.notifyDataSetChanged();
		}
	}
	
	public int getExpressionOrText() {
		return expressionOrText;
	}
	
	public View getExpressionLayout() {
		return expression_layout;
	}
	
	public void setExpressionOrText(int type) {
		expressionOrText = type;
	}
	
	public void setLayoutVisi() {
		expression_layout.setVisibility(View.GONE);
	}
	
	class CommentTextWatcher implements TextWatcher {

		private CommentTextWatcher() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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

			// arg0 is the leftmost visible page, so dragging from page 1 toward 2 keeps the dot on
			// 1 until page 2 fills the screen.
			updateViewPagerBottomUI(arg0);
		}

		@Override
		public void onPageSelected(int arg0) {

		}
	}
}
