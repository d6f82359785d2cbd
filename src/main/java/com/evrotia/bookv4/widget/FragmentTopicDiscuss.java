/*
 * Shows one discussion topic inside TopicDetailActivity, in either an editor-pick layout or a
 * weekly-recommend layout, with the linked book, a paged list of replies and a bottom bar for
 * posting. The topic comes from the launching intent, or, when a "push" extra is present, from one
 * of three background tasks chosen by "showType". Every background task reports back through one
 * shared handler, which fills the reply list, updates counts and inserts a newly posted reply at
 * the top. The scroll callbacks and the handler share the paging state (pageNow, isRefreshing), so
 * only one page request is outstanding at a time. The comment bar switches between keyboard input,
 * a three-page emoji pager and a record button.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.ui.TopicHistoryActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BookCollectionTask;
import unnamed.BookDetail;
import unnamed.BookRackLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CommentItem;
import unnamed.CountdownEnabler;
import unnamed.DiscussAdapter;
import unnamed.DiscussListAdapter;
import unnamed.DisplayHelper;
import unnamed.FragmentsPagerAdapter;
import unnamed.GuessTask;
import unnamed.HotTopicTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.SmileyManager;
import unnamed.StatisticsAgent;
import unnamed.StringUtils;
import unnamed.TopicEventListener;
import unnamed.TopicItem;
import unnamed.TopicPostTask;
import unnamed.TopicsListTask;
import unnamed.ViewUtils;
import unnamed.WeekTopicTask;

/**
 * Acts as its own listener for clicks, list and scroll-view scrolling, adapter callbacks and
 * recording events, so one instance receives all of these through the methods below.
 */
public class FragmentTopicDiscuss extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		DiscussAdapter.OnPlayingListener, DiscussListAdapter.DiscussActionListener, TopicEventListener, ControlableScrollView.OnScrollListener {
	private final static String TAG = "FragmentTopicDiscuss";
	private View mainView;
	private LinearLayout editor;
	private LinearLayout recommend;
	/**
	 * Replies are requested 15 per page, and the handler compares each page's size against this
	 * value to decide whether more pages exist.
	 */
	private int pageSize = 15;
	/**
	 * One-based index of the last requested page; it goes up before each load-more request and
	 * back down when a page comes back null.
	 */
	private int pageNow = 1;
	private RelativeLayout lookHistory;
	private RelativeLayout zanIv;
	private TextView zanCountTv;
	private TextView commentCountTv;
	private View headView;
	private View listFootV;

	private TextView userLeverIv;
	private LinearLayout listView;

	private TextView tv_desc_short;
	private TextView tv_desc_long;
	private ImageView plug_iv;
	private TextView plug_title;
	private TextView plug_content;
	private Button plug_read;
	private Button sendBt;
	private Button bt_more;
	private View iv_more_line;
	private TextView titleTv;
	private ImageView hotTopicUserIv;
	private TextView hotTopicBUNameTv;
	private TextView hotTopicContentTv;
	private TextView hotTopicDateTv;
	private TextView listFootMoreTv;

	private ImageView dot_one;
	private ImageView dot_two;
	private ImageView dot_three;

	/**
	 * True while a page request is outstanding. getDiscussList sets it, and it is cleared only
	 * when a non-empty page arrives, so a null page leaves further scroll loads blocked.
	 */
	private boolean isRefreshing = false;
	private TextView weekTitle;
	private TextView recommendText;

	private AVLoadingIndicatorView moreLoadingPb;
	private RelativeLayout sendLo;
	private RelativeLayout expression_layout;
	private EditText commentEd;

	private ImageView commentIv;
	private ImageView recordIv;
	private ImageView titleBack;
	private ImageView expressionIv;
	private ImageView bookSelf_tv;

	private TopicDetailActivity activity;
	/**
	 * Set by any list scroll-state change and cleared once a load is triggered, so one gesture
	 * starts at most one page request.
	 */
	private boolean stateChanged = false;
	private TopicItem topicBean;
	private List<TopicItem> topicList;
	private BookDetail bookInfo;

	private SmileyManager parser;
	public static final int RECOMMEND = 0;
	public static final int EDITOR = 1;

	public static String TYPE = "type";
	/**
	 * EDITOR or RECOMMEND, read from the intent in onCreateView; it picks which layout block is
	 * shown and which page name is reported to statistics.
	 */
	private int type;
	/**
	 * Id of the reply being answered, passed to TopicPostTask; null means a top-level post, and it
	 * is reset to null after a successful send.
	 */
	private String id;

	private RecordButton recordBt;
	private CustomViewPager viewpager;
	private FragmentsPagerAdapter expressionAdapter;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentExpression expressionFOne;
	private FragmentExpression expressionFTwo;
	private FragmentExpression expressionFThree;

	/**
	 * 0 while the keyboard is the input mode and 1 while the emoji panel is showing;
	 * showExpression and hideExpression keep it in step with expression_layout.
	 */
	private int expressionOrText = 0;
	private String ggid;

	private FrameLayout fl_desc;

	/**
	 * Guards the pre-draw listener so the description is measured only on the first frame after
	 * initData.
	 */
	private boolean isInit = false;
	/**
	 * Tracks which description view bt_more reveals next; it flips on each press.
	 */
	private boolean isShowShortText = true;
	/**
	 * A non-null push extra means the topic is not in the intent, so a task must load it before
	 * the reply list can be requested.
	 */
	private String push;
	private String showType;
	/**
	 * Index into the topic list delivered by a task, selecting which topic this screen shows.
	 */
	private int num;
	private WeekTopicTask topicHeadUtil;
	private HotTopicTask topicHotUtil;
	private GuessTask topicGuessUtil;

	private CommentItem hotTopic;
	/**
	 * Mirrors whether the book is on the shelf. It flips on click before the task runs and is set
	 * again by the collection task callback.
	 */
	private boolean isCollect;
	private BookCollectionTask collectionAsynUtil;
	private ProgressDialog mWaitDialog;
	private ReaderApplication readerApplication;
	private CountdownEnabler timerCount;
	private Button plug_collect;
	private View emptyView;
	private ControlableScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is assigned in onAttach, which runs before onCreate, so this normally passes;
		// it keeps the helpers from being touched while detached.
		if (activity != null) {

			parser = SmileyManager.getInstance();
			ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
			readerApplication = ReaderApplication.getApplicationInstance();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is reported under the same page
		// name.
		switch (type) {
		case RECOMMEND:
			StatisticsAgent.onPageStart("topic_recommend");
			break;
		case EDITOR:
			StatisticsAgent.onPageStart("topic_editor");
			break;
		}
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast ties this fragment to TopicDetailActivity; attaching it to any other activity
		// throws ClassCastException.
		activity = (TopicDetailActivity) a;
	}

	@Override
	public void onDetach() {
		// Cleared so the handler and the refresh methods can detect a detached fragment and return
		// early.
		activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_topic_discuss, container, false);
		listView = (LinearLayout) mainView.findViewById(R.id.my_listview);

		Intent intent = getActivity().getIntent();
		// A missing type extra defaults to EDITOR.
		type = intent.getIntExtra(TYPE, EDITOR);
		topicBean = (TopicItem) intent.getSerializableExtra("topic");
		push = intent.getStringExtra("push");
		showType = intent.getStringExtra("showType");
		num = intent.getIntExtra("num", 0);

		editor = (LinearLayout) mainView.findViewById(R.id.editor);
		recommend = (LinearLayout) mainView.findViewById(R.id.recommend);
		titleTv = (TextView) mainView.findViewById(R.id.tv_introduce_title);
		scrollView = (ControlableScrollView) mainView.findViewById(R.id.topic_scrollview);
		// The init method for the chosen layout assigns plug_collect, plug_read and plug_iv, so it
		// must run before initData and before the listeners below are set.
		if (type == EDITOR) {
			editor.setVisibility(View.VISIBLE);
			recommend.setVisibility(View.GONE);
			titleTv.setText(R.string.topic_detail);
			initTopicEditor();
		} else if (type == RECOMMEND) {
			recommend.setVisibility(View.VISIBLE);
			editor.setVisibility(View.GONE);
			titleTv.setText(R.string.topic_week);
			initTopicRecommend();
		}
		// With a push extra the topic is not ready yet; initData runs later from the handler once
		// the task delivers it.
		if (push == null) {
			initData(topicBean);
		}
		plug_collect.setOnClickListener(this);

		emptyView = mainView.findViewById(R.id.lo_topic_empty);
		titleBack = (ImageView) mainView.findViewById(R.id.iv_back_intro);
		bookSelf_tv = (ImageView) mainView.findViewById(R.id.tv_index_bookshelf);
		expressionIv = (ImageView) mainView.findViewById(R.id.iv_expression);
		recordIv = (ImageView) mainView.findViewById(R.id.iv_record_input);
		commentEd = (EditText) mainView.findViewById(R.id.ed_topic);

		sendLo = (RelativeLayout) mainView.findViewById(R.id.lo_publish_bottom);
		sendBt = (Button) mainView.findViewById(R.id.bt_send);
		expression_layout = (RelativeLayout) mainView.findViewById(R.id.expression_layout);
		viewpager = (CustomViewPager) mainView.findViewById(R.id.viewpager);

		dot_one = (ImageView) mainView.findViewById(R.id.dot_one);
		dot_two = (ImageView) mainView.findViewById(R.id.dot_two);
		dot_three = (ImageView) mainView.findViewById(R.id.dot_three);

		// The footer is inflated once and moved to the end of the list by addView after every
		// appended page.
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);

		bookSelf_tv.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		plug_collect.setOnClickListener(this);
		plug_read.setOnClickListener(this);
		sendBt.setOnClickListener(this);
		expressionIv.setOnClickListener(this);

		commentEd.addTextChangedListener(new CommentTextWatcher());

		// Touching the edit text while the emoji panel is open switches back to the keyboard;
		// returning false lets the EditText still handle the touch normally.
		commentEd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (expressionOrText == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Logger.log(TAG, "=====onTouch=========");
						hideExpression();
					}
				}
				return false;
			}
		});

		// Three emoji pages are built with positions 0, 1 and 2; setTargetFragment lets each page
		// reach this fragment.
		expressionFOne = new FragmentExpression();
		Bundle bundleOne = new Bundle();
		bundleOne.putInt("position", 0);
		expressionFOne.setArguments(bundleOne);
		expressionFOne.setTargetFragment(this, 0);

		expressionFTwo = new FragmentExpression();
		Bundle bundleTwo = new Bundle();
		bundleTwo.putInt("position", 1);
		expressionFTwo.setArguments(bundleTwo);
		expressionFTwo.setTargetFragment(this, 0);

		expressionFThree = new FragmentExpression();
		Bundle bundleThree = new Bundle();
		bundleThree.putInt("position", 2);
		expressionFThree.setArguments(bundleThree);
		expressionFThree.setTargetFragment(this, 0);

		fragmentList.clear();
		fragmentList.add(expressionFOne);
		fragmentList.add(expressionFTwo);
		fragmentList.add(expressionFThree);

		expressionAdapter = new FragmentsPagerAdapter(getFragmentManager(), fragmentList);
		viewpager.setAdapter(expressionAdapter);
		// An offscreen limit of 2 keeps all three emoji pages alive, so swiping never recreates
		// them.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setOnPageChangeListener(new DotPageChangeListener());

		// Built with 2000, 1000 and the collect button; onClick starts it each time that button is
		// pressed.
		timerCount = new CountdownEnabler(2000, 1000, plug_collect);
		scrollView.setOnScrollListener(this);
		return mainView;
	}

	/**
	 * Fills the book card and the topic header from a loaded TopicItem. It checks the local shelf
	 * to set isCollect and the collect button label, loads the cover with Glide, then fills the
	 * editor header or the recommend description depending on type. The view fields it writes are
	 * assigned by initTopicEditor or initTopicRecommend, so one of those must run first.
	 */
	private void initData(TopicItem topic) {

		bookInfo = topic.bookInfo;
		if (BookRackLoader.isBookInRack(activity, topic.book_id)) {
			isCollect = true;
			plug_collect.setText(R.string.book_had_collected);
		} else {
			isCollect = false;
			plug_collect.setText(R.string.intro_book_add_to_bookself);
		}

		Glide.with(getActivity()).load(topic.image_url).centerCrop().into(plug_iv);
		plug_title.setText(topic.book_name);
		plug_content.setText(topic.author);
		if (type == EDITOR) {
			hotTopicBUNameTv.setText(topic.people);
			hotTopicContentTv.setText(topic.content);
			hotTopicDateTv.setText(topic.add_time);
			zanCountTv.setText(String.valueOf("11"));
			commentCountTv.setText(String.valueOf(topic.count));
		} else if (type == RECOMMEND) {
			weekTitle.setText(topic.period);
			String detail = bookInfo.Detail;
			tv_desc_short.setText(detail);
			tv_desc_long.setText(detail);
			recommendText.setText(topic.content);
			// Both description views must be laid out before their heights can be compared, so the
			// comparison waits for the first pre-draw pass.
			fl_desc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (isInit) {
						return true;
					}
					// If the full text is taller than the short version, the short one stays
					// visible and bt_more replaces the divider line.
					boolean needShowButton = mesureDescription(tv_desc_short, tv_desc_long);
					if (needShowButton) {
						iv_more_line.setVisibility(View.GONE);
						bt_more.setVisibility(View.VISIBLE);
					}
					isInit = true;
					// Returning true lets the frame draw; later passes return at once because
					// isInit is set.
					return true;
				}
			});
		}

	}

	/**
	 * Binds the editor-pick header views and the book card inside the editor block, hides its tips
	 * view, and loads a default avatar, cropped to a circle, into the header image.
	 */
	private void initTopicEditor() {

		View descript = editor.findViewById(R.id.tips);
		descript.setVisibility(View.GONE);
		hotTopicUserIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv = (TextView) editor.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv = (TextView) editor.findViewById(R.id.tv_current_comment);
		hotTopicDateTv = (TextView) editor.findViewById(R.id.tv_topic_date);
		zanCountTv = (TextView) editor.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv = (TextView) editor.findViewById(R.id.tv_hot_topic_comment);

		zanIv = (RelativeLayout) editor.findViewById(R.id.lo_zan);
		commentIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_comment);

		userLeverIv = (TextView) editor.findViewById(R.id.iv_discuss_user_level);
		plug_iv = (ImageView) editor.findViewById(R.id.iv_plug_topic_user);
		plug_title = (TextView) editor.findViewById(R.id.tv_plug_topic_uname);
		plug_content = (TextView) editor.findViewById(R.id.tv_plug_current_comment);
		plug_collect = (Button) editor.findViewById(R.id.topic_pulg_collect);
		plug_read = (Button) editor.findViewById(R.id.topic_pulg_read);

		plug_iv.setOnClickListener(this);
		String url = "http://images.example/bookimage/hadpic/default/boy.png";
		Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop().placeholder(R.drawable.comment_user_default)
				.error(R.drawable.comment_user_default).transform(new BitmapTransformation[] { new GlideCircleTransform(getActivity()) }).into(hotTopicUserIv);
	}

	/**
	 * Binds the recommend block's description views, more button, history link and its own copy of
	 * the book card. Only one of the two init methods runs, so the card fields point into
	 * whichever block is visible.
	 */
	private void initTopicRecommend() {
		fl_desc = (FrameLayout) recommend.findViewById(R.id.fl_desc);
		tv_desc_short = (TextView) recommend.findViewById(R.id.tv_desc_short);
		tv_desc_long = (TextView) recommend.findViewById(R.id.tv_desc_long);
		bt_more = (Button) recommend.findViewById(R.id.bt_more);
		iv_more_line = recommend.findViewById(R.id.iv_more_line);
		weekTitle = (TextView) recommend.findViewById(R.id.new_topic_title);
		recommendText = (TextView) recommend.findViewById(R.id.new_topic_content);
		lookHistory = (RelativeLayout) recommend.findViewById(R.id.rl_public_bt);

		bt_more.setOnClickListener(this);
		lookHistory.setOnClickListener(this);
		plug_iv = (ImageView) recommend.findViewById(R.id.iv_plug_topic_user);
		plug_title = (TextView) recommend.findViewById(R.id.tv_plug_topic_uname);
		plug_content = (TextView) recommend.findViewById(R.id.tv_plug_current_comment);
		plug_collect = (Button) recommend.findViewById(R.id.topic_pulg_collect);
		plug_read = (Button) recommend.findViewById(R.id.topic_pulg_read);
		plug_iv.setOnClickListener(this);
	}

	/**
	 * Decides whether a more button is needed by comparing the laid-out heights of the two views.
	 * For example, a short height of 120 px against a long height of 300 px gives true and leaves
	 * only the short view showing. Equal heights leave only the full view showing.
	 */
	private boolean mesureDescription(TextView tv_short, TextView tv_long) {
		int height_short = tv_short.getHeight();
		int height_long = tv_long.getHeight();
		boolean needMore = height_long > height_short;
		if (needMore) {
			tv_short.setVisibility(View.VISIBLE);
			tv_long.setVisibility(View.GONE);
		} else {
			tv_short.setVisibility(View.GONE);
			tv_long.setVisibility(View.VISIBLE);
		}
		return needMore;
	}

	/**
	 * Swaps the button between its two fixed labels by comparing the current text with the
	 * collapse label; any other text becomes the collapse label.
	 */
	private void toogleMoreButton(Button bt_more) {
		String buttonText = (String) bt_more.getText();
		if ("收起".equals(buttonText)) {
			bt_more.setText("展开");
		} else {
			bt_more.setText("收起");
		}
	}

	public CustomViewPager getCustomViewPager() {
		return viewpager;
	}

	/**
	 * Drives the three page dots from onPageScrolled, which reports the position of the leftmost
	 * visible page, so the highlight follows the swipe.
	 */
	public class DotPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			updateViewPagerBottomUI(arg0);
		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}

	/**
	 * Marks the dot for page 0, 1 or 2 dark and the other two white; any other page number leaves
	 * the dots unchanged.
	 */
	private void updateViewPagerBottomUI(int page) {
		switch (page) {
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

	/**
	 * Creates the dialog on first use and reuses it afterwards; if it is already showing, only its
	 * message changes.
	 */
	private void showProgressDialog(String msg) {
		if (mWaitDialog == null) {
			mWaitDialog = ViewUtils.createProgressDialog(getActivity());
		}
		mWaitDialog.setMessage(msg);

		if (!mWaitDialog.isShowing())
			mWaitDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void disMissDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Scroll-view callback. Each call made while no request is outstanding shows the footer
	 * spinner and asks for the next page. getDiscussList sets isRefreshing, so further calls do
	 * nothing until the handler clears it.
	 */
	@Override
	public void onScroll(ControlableScrollView view) {
		if (isRefreshing == false) {
			moreLoadingPb.setVisibility(View.VISIBLE);
			pageNow++;
			getDiscussList(pageNow, pageSize);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list must exist before any task reports back, because the handler adds to it and
		// refreshDiscussListUI checks it.
		topicList = new ArrayList<TopicItem>();

		// The dialog stays up until the first reply page is handled and refreshDiscussListUI
		// dismisses it.
		showProgressDialog("正在加载");

		hideSoftInput();

		// showType picks one of three tasks. Each task posts its topic result to the handler,
		// whose topic branches call initData and then request the first reply page.
		if (push != null) {
			if (showType.equals("week")) {
				topicHeadUtil = new WeekTopicTask(activity, handler);
				topicHeadUtil.execute();
			} else if (showType.equals("hot")) {
				topicHotUtil = new HotTopicTask(activity, handler);
				topicHotUtil.execute();
			} else if (showType.equals("guess")) {
				topicGuessUtil = new GuessTask(activity, handler);
				topicGuessUtil.execute();
			}
		} else {
			getDiscussList(pageNow, pageSize);
		}
	}

	/**
	 * Shared callback for every task in this fragment, dispatched on msg.what. Every branch
	 * returns false. Messages that arrive after onDetach are ignored because activity is null.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (activity == null) {
				return false;
			}
			switch (msg.what) {
			// Both codes carry a CommentItem, which becomes the hot comment shown in the editor
			// header.
			case 10011:
			case 10001:
				if (msg != null) {
					if (msg.obj != null) {
						hotTopic = (CommentItem) msg.obj;
						refresHotDiscussUI();
					}
				}
				break;
			// Reply page result. A non-empty list is appended to topicList and to the layout, and
			// paging reopens.
			case 10002:
				if (msg != null) {

					if (msg.obj != null) {
						List<TopicItem> topicTem = (List<TopicItem>) msg.obj;
						if (topicTem != null && !topicTem.isEmpty()) {
							topicList.addAll(topicTem);
							addView(topicTem, false);
							isRefreshing = false;
						}

						// A page shorter than pageSize marks the list as full. For example, 9
						// items against 15 hides the spinner and shows the full-list text.
						if (topicTem.size() < pageSize) {
							moreLoadingPb.setVisibility(View.GONE);
							listFootMoreTv.setText(R.string.load_full);
						}
					} else {
						// A null result keeps isRefreshing true and steps pageNow back. For
						// example, a failed page 3 leaves pageNow at 2 and blocks further
						// load-more requests.
						isRefreshing = true;
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
						pageNow--;
					}
				}
				// Runs for every page result: it dismisses the loading dialog, toggles the empty
				// view and brings the send bar back.
				refreshDiscussListUI();
				setVisable(0);
				break;
			// Post result. On success the editor is cleared, the reply target is reset, the count
			// goes up by one and the new reply is inserted at the top. On failure sendLo is
			// re-enabled and a failure toast is shown.
			case 10004:
				// Re-enabled first, so the send button works again whether or not the post
				// succeeded.
				sendBt.setEnabled(true);
				if (msg != null && msg.obj != null) {
					commentEd.setText("");
					id = null;
					refreshDiscussCount();
					refreshSendTopic((TopicItem) msg.obj);

					hideSoftInput();
					expression_layout.setVisibility(View.GONE);
				} else {
					sendLo.setEnabled(true);
					Toast.makeText(activity, activity.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
				}
				break;
			// A single delivered topic. It is stored in topicBean before getDiscussList runs,
			// because that method reads its topic_id.
			case 1:
				if (msg.obj != null) {
					TopicItem topic = (TopicItem) msg.obj;
					initData(topic);
					topicBean = topic;
					getDiscussList(pageNow, pageSize);
				}
				break;
			// List results pick the topic at index num from the intent; a num past the end of the
			// list throws IndexOutOfBoundsException.
			case 2:
				if (msg.obj != null) {
					List<TopicItem> topic = (List<TopicItem>) msg.obj;
					initData(topic.get(num));
					topicBean = topic.get(num);
					getDiscussList(pageNow, pageSize);
				}
				break;
			case 3:
				if (msg.obj != null) {
					List<TopicItem> topic = (List<TopicItem>) msg.obj;
					initData(topic.get(num));
					topicBean = topic.get(num);
					getDiscussList(pageNow, pageSize);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Marks a request as outstanding and starts TopicsListTask for the current topic; the page
	 * comes back to the handler. topicBean must already be set, since its topic_id is read here.
	 */
	private void getDiscussList(int page, int pageSize) {
		isRefreshing = true;
		new TopicsListTask(activity, handler, topicBean.topic_id + "", page, pageSize).execute();
	}

	/**
	 * Copies hotTopic into the editor header. The VIP level label is shown only for a non-zero
	 * level, and the avatar is loaded as a circle.
	 */
	private void refresHotDiscussUI() {
		if (hotTopic == null) {
			return;
		}
		if (activity == null) {
			return;
		}
		hotTopicUserIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv.setText(hotTopic.userName);
		hotTopicContentTv.setText(hotTopic.topicContent);
		hotTopicDateTv.setText(hotTopic.topicTime);
		zanCountTv.setText(String.valueOf(hotTopic.zanCount));
		commentCountTv.setText(String.valueOf(hotTopic.commentCount));

		if (hotTopic.userLevel == 0) {
			userLeverIv.setVisibility(View.GONE);
		} else {
			userLeverIv.setVisibility(View.VISIBLE);
			userLeverIv.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
		}

		Glide.with(getActivity()).load(hotTopic.userImage).diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop().placeholder(R.drawable.comment_user_default)
				.error(R.drawable.comment_user_default).transform(new BitmapTransformation[] { new GlideCircleTransform(getActivity()) }).into(hotTopicUserIv);
	}

	/**
	 * Shows the empty placeholder only while no replies are loaded.
	 */
	private void refreshDiscussListUI() {
		disMissDialog();
		if (topicList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts a newly posted reply at the top of both the layout and topicList and hides the empty
	 * placeholder. A missing avatar is filled from the app config's face picture when the config
	 * is available.
	 */
	private void refreshSendTopic(TopicItem topic) {
		if (topic != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
			List<TopicItem> topiclist = new ArrayList<TopicItem>();
			if (topic.userImage == null) {
				if (readerApplication.appConfig != null) {
					topic.userImage = readerApplication.appConfig.face_pic;
				}
			}
			topiclist.add(topic);
			addView(topiclist, true);
			// Index 0 keeps topicList in the same order as the views, where the row went in at
			// position 0.
			topicList.add(0, topic);
			sendLo.setEnabled(true);
			Toast.makeText(activity, activity.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		switch (type) {
		case RECOMMEND:
			StatisticsAgent.onPageEnd("topic_recommend");
			break;
		case EDITOR:
			StatisticsAgent.onPageEnd("topic_editor");
			break;
		}
	}

	/**
	 * Inflates one row per TopicItem, prepending the rows when isInsert is true and appending them
	 * otherwise. The footer must leave the layout before it is re-added, because a view that
	 * already has a parent cannot be added again. Inserts never touch the footer.
	 */
	private void addView(List<TopicItem> topicTem, boolean isInsert) {

		// the last child is the footer; drop it before appending a new page
		if (!isInsert) {
			if (listView.getChildCount() > 0) {
				listView.removeViewAt(listView.getChildCount() - 1);
			}
		}

		for (int i = 0; i < topicTem.size(); i++) {
			View view = LayoutInflater.from(activity).inflate(R.layout.item_topic_discuss_list, null);
			ImageView userImg = (ImageView) view.findViewById(R.id.iv_item_hot_topic_user);
			TextView userLeverTv = (TextView) view.findViewById(R.id.iv_item_discuss_user_level);
			TextView userNameTv = (TextView) view.findViewById(R.id.tv_item_hot_topic_uname);
			TextView dateTv = (TextView) view.findViewById(R.id.tv_item_topic_date);
			TextView contentTv = (TextView) view.findViewById(R.id.tv_item_topic_content);
			TextView commentCount = (TextView) view.findViewById(R.id.tv_item_comment);

			RelativeLayout recommendLo = (RelativeLayout) view.findViewById(R.id.lo_join_topics);
			RelativeLayout commentLo = (RelativeLayout) view.findViewById(R.id.lo_item_comment);
			recommendLo.setVisibility(View.GONE);

			userNameTv.setText(topicTem.get(i).user_name);
			dateTv.setText(topicTem.get(i).add_time);
			// Content passes through the smiley manager, so emoji codes in the text are shown as
			// spans.
			contentTv.setText(parser.addSmileySpans(topicTem.get(i).content));
			// Each row's reply button carries its TopicItem as a tag, so onClick can tell which
			// reply is being answered.
			commentLo.setOnClickListener(this);
			commentLo.setTag(topicTem.get(i));

			// Level 0 hides the VIP label; any other level shows the VIP text followed by the
			// number, so level 3 ends in 3.
			if (topicTem.get(i).user_level == 0) {
				userLeverTv.setVisibility(View.GONE);
			} else {
				userLeverTv.setVisibility(View.VISIBLE);
				userLeverTv.setText(activity.getResources().getString(R.string.VIP) + topicTem.get(i).user_level);
			}
			// Rows whose avatar URL is null or empty get the default drawable instead of a Glide
			// request.
			if (topicTem.get(i).userImage != null && !topicTem.get(i).userImage.equals("")) {
				Glide.with(getActivity()).load(topicTem.get(i).userImage).diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop().placeholder(R.drawable.comment_user_default)
						.error(R.drawable.comment_user_default).transform(new BitmapTransformation[] { new GlideCircleTransform(getActivity()) }).into(userImg);
			} else {
				userImg.setImageResource(R.drawable.comment_user_default);
			}
			// Adding each row at index 0 reverses a multi-item list; refreshSendTopic always
			// passes a single item.
			if (isInsert) {
				listView.addView(view, 0);
			} else {
				listView.addView(view);
			}

		}
		// After a non-empty page the footer goes back at the end, below the new rows. An empty
		// page leaves the list without a footer.
		if (!isInsert && topicTem.size() > 0) {
			listView.addView(listFootV);
		}
	}

	/**
	 * Adds one to the shown reply count, so "11" becomes "12". The label must hold a plain
	 * integer, or parseInt throws. commentCountTv is bound only in the editor layout, so in
	 * recommend mode this does nothing.
	 */
	private void refreshDiscussCount() {
		if (commentCountTv != null) {
			int count = Integer.parseInt(commentCountTv.getText().toString()) + 1;
			commentCountTv.setText(count + "");
		}
	}

	/**
	 * Toggles the keyboard through the comment field's window token.
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(commentEd.getWindowToken(), 0);
		imm.toggleSoftInputFromWindow(commentEd.getWindowToken(),
				0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEd.getWindowToken(), 0);
	}

	/**
	 * Switches input to the emoji panel: focus stays on the comment field while the keyboard is
	 * hidden and the panel is shown.
	 */
	private void showExpression() {
		commentEd.requestFocus();
		hideSoftInput();
		expressionOrText = 1;
		expression_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to keyboard input and sets adjust-resize, so the window shrinks above the keyboard
	 * instead of being covered by it.
	 */
	private void hideExpression() {
		expressionOrText = 0;
		expression_layout.setVisibility(View.GONE);
		commentEd.requestFocus();
		showSoftInput();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Single click dispatcher for every view this fragment registered, keyed by view id. Row reply
	 * buttons share one id and are told apart by their tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Flips between the short and the full description, then swaps the button label and the
		// flag together.
		case R.id.bt_more:
			if (isShowShortText) {
				tv_desc_short.setVisibility(View.GONE);
				tv_desc_long.setVisibility(View.VISIBLE);
			} else {
				tv_desc_short.setVisibility(View.VISIBLE);
				tv_desc_long.setVisibility(View.GONE);
			}
			toogleMoreButton(bt_more);
			isShowShortText = !isShowShortText;
			break;
		case R.id.iv_hot_topic_user:
			Intent intent = new Intent(activity, UserCardActivity.class);
			intent.putExtra("Topic", hotTopic);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.rl_public_bt:
			Intent intentHistory = new Intent();
			intentHistory.setClass(activity, TopicHistoryActivity.class);
			activity.startActivityForResult(intentHistory, 32021);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		// Switches between typing and recording. Leaving text mode requires a saved ggid; without
		// one the login screen opens instead. Otherwise the keyboard is closed, the icon and the
		// record button follow the current mode, and the edit text is toggled last, because the
		// two lines before it read its visibility.
		case R.id.iv_record_input:
			ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
			if (commentEd.getVisibility() == View.VISIBLE && StringUtils.isBlank(ggid)) {
				Intent lintent = new Intent(activity, UserLoginActivity.class);
				lintent.putExtra("frompage", "discuss");
				activity.startActivity(lintent);
			} else {
				if (commentEd.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				recordIv.setImageResource(commentEd.getVisibility() == View.VISIBLE ? R.drawable.input
						: R.drawable.record);
				recordBt.setVisibility(commentEd.getVisibility() == View.VISIBLE ? View.VISIBLE
						: View.GONE);
				commentEd.setVisibility(commentEd.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
			break;
		case R.id.iv_back_intro:
			getActivity().onBackPressed();
			break;
		// Opens MainActivity on the bookshelf, then leaves this screen.
		case R.id.tv_index_bookshelf:
			Intent bookIntent = new Intent(getActivity(), MainActivity.class);
			bookIntent.putExtra("onbookshelf", 1);
			startActivity(bookIntent);
			activity.onBackPressed();
			break;
		case R.id.iv_expression:
			if (expressionOrText == 0) {
				showExpression();
			} else if (expressionOrText == 1) {
				hideExpression();
			}
			break;
		// Sends the typed text as a reply to id, or as a top-level post when id is null.
		case R.id.bt_send:
			sendTopic(commentEd.getText().toString(), null);
			break;
		// Starts a reply to this row: id takes the row's id and the field is prefilled with the
		// reply label and the user name, with the cursor after the prefix.
		case R.id.lo_item_comment:
			final TopicItem topic = (TopicItem) v.getTag();
			showSoftInput();
			id = topic.id;
			commentEd.setText("回复" + topic.user_name + "：");
			commentEd.setFocusable(true);
			commentEd.setFocusableInTouchMode(true);
			commentEd.requestFocus();
			commentEd.setSelection(commentEd.getText().toString().length());
			break;
		// The label and isCollect change at once, before the task finishes. The button is disabled
		// while timerCount runs, so quick repeat taps are ignored.
		case R.id.topic_pulg_collect:
			if (!isCollect) {
				isCollect = true;
				timerCount.start();
				collectBook();
				plug_collect.setEnabled(false);
				plug_collect.setText(R.string.book_had_collected);
			} else {
				isCollect = false;
				timerCount.start();
				deleteBook();
				plug_collect.setEnabled(false);
				plug_collect.setText(R.string.intro_book_add_to_bookself);
			}
			break;
		case R.id.topic_pulg_read:
			// The reader opens only when bookInfo is set. It is launched with request code 30002
			// and the continue-read flag.
			if (bookInfo != null) {
				// the reading effect setting picks the horizontal or vertical reader
				String readModel = DisplayHelper.getInstance(activity).getString("rdreadspecialeffects", "0");
				Intent mintent = new Intent();
				mintent.putExtra("bookInfo", bookInfo);
				mintent.putExtra("menuid", 1);
				mintent.putExtra("continueread", 1);
				if (readModel.equals("0") || readModel.equals("2")) {
					mintent.setClass(activity, BookReadActivity.class);
				} else if (readModel.equals("1")) {
					mintent.setClass(activity, BookReadVerticalActivity.class);
				}
				activity.startActivityForResult(mintent, 30002);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		case R.id.iv_plug_topic_user:
			Intent introduceIntent = new Intent();
			introduceIntent.putExtra("bookInfo", bookInfo);
			introduceIntent.setClass(activity, BookDetailActivity.class);
			activity.startActivityForResult(introduceIntent, 32021);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown is cancelled and dropped so it cannot act on the collect button after the
	 * views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timerCount != null) {
			timerCount.cancel();
			timerCount = null;
		}
	}

	/**
	 * Adds the book to the shelf in the background. It first stamps the current time as yyyy-MM-dd
	 * HH:mm:ss on bookInfo itself, clears its delete flag and sets type 1. With a null or empty
	 * ggid the user id is "tourist". A callback with what 1005 confirms isCollect as true.
	 */
	private void collectBook() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		bookInfo.addTime = date;
		bookInfo.isDelete = false;
		bookInfo.type = 1;

		List<BookDetail> books = new ArrayList<BookDetail>();
		books.add(bookInfo);
		String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		String user_id = (ggid == null || ggid.equals("")) ? "tourist" : ggid;
		collectionAsynUtil = new BookCollectionTask(activity, books, user_id, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1005:
					isCollect = true;
					break;
				}
				return false;
			}
		}));
		collectionAsynUtil.setForceSync(false);
		collectionAsynUtil.execute(1);
	}

	/**
	 * Removes the book from the shelf, using the same user id rule as collectBook but running the
	 * task with 3 and force sync on. A 1005 callback confirms isCollect as false.
	 */
	private void deleteBook() {
		List<BookDetail> books = new ArrayList<BookDetail>();
		books.add(bookInfo);
		String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		String user_id = (ggid == null || ggid.equals("")) ? "tourist" : ggid;
		collectionAsynUtil = new BookCollectionTask(activity, books, user_id, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1005:
					isCollect = false;
					break;
				}
				return false;
			}
		}));
		collectionAsynUtil.setForceSync(true);
		collectionAsynUtil.execute(3);
	}

	@Override
	public void zanOnclick(CommentItem item) { }

	/**
	 * Reply started from the adapter, with the same setup as a row's reply button: target id,
	 * prefixed text, focus and the cursor at the end.
	 */
	@Override
	public void commentOnclick(TopicItem topic) {
		showSoftInput();
		id = topic.id;
		commentEd.setText("回复" + topic.user_name + "：");
		commentEd.setFocusable(true);
		commentEd.setFocusableInTouchMode(true);
		commentEd.requestFocus();
		commentEd.setSelection(commentEd.getText().toString().length());
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long rowid) {
		int count = topicList.size();
	}

	public EditText getEditText() {
		return commentEd;
	}

	/**
	 * Hides the send bar while the list is dragged or flung and shows it again when scrolling
	 * stops, unless a page request is running. Every state change arms stateChanged for the load
	 * check.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (isRefreshing == false) {
				setVisable(0);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			setVisable(1);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			setVisable(1);
			break;
		}

	}

	/**
	 * Requests the next page when the last item is visible, nothing is loading, a gesture has
	 * happened since the last trigger and at least one reply is loaded. For example, first 10,
	 * visible 5 and total 15 trigger a load of page pageNow+1.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && isRefreshing == false && stateChanged && topicList.size() > 0) {
			isRefreshing = true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			pageNow++;
			getDiscussList(pageNow, pageSize);

			stateChanged = false;
		}
	}

	/**
	 * A topic returned with request 10200 and result 20210 is inserted at the top, like a fresh
	 * post.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (10200 == requestCode && resultCode == 20210) {
			TopicItem topic = (TopicItem) data.getSerializableExtra("topic");
			refreshSendTopic(topic);
		}

	}

	/**
	 * Posts a reply. A text post needs at least 5 characters, so four letters only show the length
	 * tip, and a saved ggid, without which the login screen opens. The send button stays disabled
	 * until the handler's post branch re-enables it. A non-blank imagePath skips these checks and
	 * uploads the file instead.
	 */
	private void sendTopic(final String content, final String imagePath) {

		if (StringUtils.isBlank(imagePath)) {
			if (!content.equals("") && content.length() >= 5) {
				ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
				if (ggid == null || ggid.equals("")) {
					Intent lintent = new Intent(activity, UserLoginActivity.class);
					lintent.putExtra("frompage", "discuss");
					activity.startActivity(lintent);
				} else {
					if (content != null && !content.equals("")) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						sendBt.setEnabled(false);
						new TopicPostTask(handler, topicBean.topic_id + "", ggid, content, id).execute();
					}
				}
			} else {
				Toast.makeText(activity, activity.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			}
		} else {
			new TopicPostTask(handler, topicBean.topic_id + "", "ggid", new File(imagePath)).execute();
		}
	}

	class CommentTextWatcher implements TextWatcher {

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

	/**
	 * Tag 1 slides the send bar out downward; any other value slides it in upward, both over 400
	 * ms. Each branch checks the current visibility first, so repeated calls with the same tag do
	 * not restart the animation.
	 */
	private void setVisable(int tag) {
		if (tag == 1) {
			if (sendLo.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_down_out);
				anim.setDuration(400);
				sendLo.setAnimation(anim);
				sendLo.setVisibility(View.GONE);
			}
		} else {
			if (sendLo.getVisibility() == View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
				anim.setDuration(400);
				sendLo.setAnimation(anim);
				sendLo.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void OnPlaying(CommentItem item) { }

	@Override
	public void onStartRecord() { }

	/**
	 * Shows a short toast when a recording finishes.
	 */
	@Override
	public void onFinishedRecord(String path, int time) {
		Toast.makeText(activity, "录音成功", Toast.LENGTH_SHORT).show();
	}
}
