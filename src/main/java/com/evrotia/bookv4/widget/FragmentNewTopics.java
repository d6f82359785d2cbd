/*
 * Assembles a topic page from four sections: a featured head topic, a hot list, guessed topics and
 * the topics the user joined. requestData starts one task per section on every onResume and
 * whenever a REFRESH result comes back. Each task reports through the shared handler, and the
 * message code (GET_HEAD to GET_BELONG_ME) decides which section view receives the payload. The
 * joined-topics list is backed by myTopicList, which updateBelongMeUI refills and onItemClick
 * reads by position to open the topic detail screen. The activity field is set in onAttach, before
 * initUI and requestData use it, and is cleared in onDetach.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BelongMeTask;
import unnamed.BookCommentAdapter;
import unnamed.GuessTask;
import unnamed.GuessTopicsView;
import unnamed.HeadTopicTask;
import unnamed.CommentItem;
import unnamed.HotTopicListTask;
import unnamed.HotTopicsCard;
import unnamed.NewTopicView;
import unnamed.StatisticsAgent;
import unnamed.Logger;
import unnamed.TopicItem;

public class FragmentNewTopics extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, BookCommentAdapter.BookCommentListener {

	private static final String TAG = "FragmentNewTopics";
	/**
	 * Backing list for the joined-topics adapter. It is refilled in place and never reassigned, so
	 * the adapter given this instance in initUI and onItemClick both read the same list.
	 */
	private List<TopicItem> myTopicList = new ArrayList<TopicItem>();
	private View mainView;
	private View guessView;
	private View headView;
	private View hotView;
	private Activity activity;
	private GuessTopicsView topicGuessAdpter;
	private NewTopicView topicHeadAdapter;
	private HotTopicsCard topicHotAdpter;
	private HeadTopicTask topicHeadUtil;
	private HotTopicListTask topicHotUtil;
	private GuessTask topicGuessUtil;
	private BelongMeTask topicBelongMeUtil;
	private BookCommentAdapter topicAdapter;
	private CustomListView listView;
	private TextView textView1;
	private View belongMeView;
	private ReaderApplication readerApplication;
	private ErrMsgView errmsgView;
	private ScrollView myScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against a
		// container.
		mainView = inflater.inflate(R.layout.fragment_new_topic, null);
		initUI();
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("topic");
		// Every resume starts all four tasks again, so returning to the page reloads every
		// section.
		requestData();
		myScroll.smoothScrollBy(0, 20);
		listView.setFocusable(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("topic");
	}

	/**
	 * Request code that makes onActivityResult reload all sections; any other request code is
	 * ignored here.
	 */
	public static final int REFRESH = 0x10;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REFRESH) {
			requestData();
		}
	}

	private void initUI() {
		TitleBar titleBar = TitleBar.from(mainView);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.topic_ring);
		guessView = mainView.findViewById(R.id.topic_guess_layout);
		headView = mainView.findViewById(R.id.topic_head_layout);
		hotView = mainView.findViewById(R.id.topic_hot_layout);
		belongMeView = mainView.findViewById(R.id.progress_container);

		// The list and its empty-state text live inside belongMeView, so they are looked up there
		// rather than in mainView.
		listView = (CustomListView) belongMeView
				.findViewById(R.id.lv_my_join_topics);
		textView1 = (TextView) belongMeView.findViewById(R.id.textView1);
		myScroll = (ScrollView) mainView.findViewById(R.id.boutique_scrollView);

		// Of the section views, only the guess section receives the handler; the head and hot
		// sections are filled only when the handler calls setTopic and bindTopics.
		topicGuessAdpter = new GuessTopicsView(activity, guessView, handler);
		topicHeadAdapter = new NewTopicView(activity, headView);
		topicHotAdpter = new HotTopicsCard(activity, hotView);
		topicAdapter = new BookCommentAdapter(activity, myTopicList, this);
		listView.setAdapter(topicAdapter);

		errmsgView = (ErrMsgView) mainView.findViewById(R.id.errmsg);
		errmsgView.setHeadView(getActivity());
		errmsgView.setBackgroundColor(getResources()
				.getColor(R.color._fffff2));
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// activity must already have been set by onAttach, and the cast requires the host
		// application to be a ReaderApplication.
		readerApplication = (ReaderApplication) activity.getApplication();
	}

	/**
	 * Each call builds fresh task objects and replaces the previous references; results from every
	 * round arrive on the same handler.
	 */
	private void requestData() {
		topicHeadUtil = new HeadTopicTask(activity, handler);
		topicHeadUtil.execute();

		topicHotUtil = new HotTopicListTask(activity, handler);
		topicHotUtil.execute();

		topicGuessUtil = new GuessTask(activity, handler);
		topicGuessUtil.execute();
		
		topicBelongMeUtil = new BelongMeTask(activity, handler);
		topicBelongMeUtil.execute();
	}

	public static final int GET_HEAD = 1;
	public static final int GET_HOT = 2;
	public static final int GET_GUESS = 3;
	public static final int GET_BELONG_ME = 4;
	/**
	 * Bound to the looper of the thread that constructs the fragment. msg.obj is a single
	 * TopicItem for GET_HEAD and a List<TopicItem> for the other codes; a null payload leaves the
	 * head, hot and guess sections unchanged.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HEAD:
				if (msg.obj != null) {
					TopicItem topicItems = (TopicItem) msg.obj;
					topicHeadAdapter.setTopic(topicItems);
				}
				break;
			case GET_HOT:
				if (msg.obj != null) {
					List<TopicItem> topicList = (List<TopicItem>) msg.obj;
					topicHotAdpter.bindTopics(topicList);
				}
				break;
			case GET_GUESS:
				if (msg.obj != null) {
					List<TopicItem> topicItems = (List<TopicItem>) msg.obj;
					topicGuessAdpter.setTopics(topicItems);
				}
				break;
			case GET_BELONG_ME :
				// Unlike the other cases, a null or empty payload here switches the section to its
				// no-data view.
				updateBelongMeUI(msg.obj,true);
				break;
					
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * Shows the joined topics when obj is a non-empty list, replacing the previous contents. For
	 * null or an empty list it shows textView1 and hides the list. For example, three topics give
	 * a visible three-row list, while an empty result hides whatever rows were shown before.
	 */
	@SuppressWarnings("unchecked")
	private void updateBelongMeUI(Object obj,Boolean isMore) {
		if (obj != null) {
			List<TopicItem> ls = (List<TopicItem>) obj;
			if (!ls.isEmpty()) {
				myTopicList.clear();
				myTopicList.addAll(ls);
				if(myTopicList == null || myTopicList.isEmpty()){
					updateNoDataView();
					return;
				}
				// The empty-state text and the list are toggled together so exactly one of them is
				// visible.
				textView1.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				refreshDiscussListUI();
				return;
			}
		}
		updateNoDataView();
	}

	private void updateNoDataView() {
		textView1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			activity.onBackPressed();
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/**
	 * Row-button callbacks from BookCommentAdapter are accepted and do nothing here.
	 */
	@Override
	public void zanOnclick(CommentItem topic) {
	}

	@Override
	public void commentOnclick(CommentItem topic) {
	}

	@Override
	public void introOnclick(CommentItem topic) {
	}

	/**
	 * 刷新列表UI
	 */
	private void refreshDiscussListUI() {
		topicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/** 统计record -- 点击我加入了的话题*/
		StatisticsAgent.onEvent(activity, "belong_topic");
		Intent intent = new Intent();
		// position indexes myTopicList directly, so it must match the adapter's row order.
		intent.putExtra("topic", myTopicList.get(position));
		intent.putExtra(FragmentTopicDiscuss.TYPE, 1);
		intent.setClass(getActivity(), TopicDetailActivity.class);
		// Because 32021 is not REFRESH, coming back from the detail screen does not reload
		// anything through onActivityResult; the reload happens in onResume instead.
		getActivity().startActivityForResult(intent, 32021);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);
	}
}
