/*
 * Builds the interaction tab of a listening screen: a flipping reward ticker, buttons for
 * rewarding and for recommendation tickets, and a short preview of discussion topics. initView
 * takes the BookDetail from the host Intent's "bookInfo" extra, and requestData starts an
 * IntroRewardTask and a TopicListLoader that both report to the shared handler. Message 1002
 * carries an IntroRewardInfo that fills the ViewFlipper, and message 10002 carries CommentItem
 * entries that are appended to topicList and drawn as rows. The two buttons check the stored
 * "ggid" value and open either the login screen or RewardActivity. canScrollVertically reports
 * whether the inner ScrollView can still scroll.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CommentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.IntroRewardInfo;
import unnamed.IntroRewardTask;
import unnamed.SharedPrefsHelper;
import unnamed.SmileyManager;
import unnamed.StatisticsAgent;
import unnamed.TopicListLoader;

/**
 * 听书互动界面
 * 
 */
public class FragmentListenInteractive extends ListenFragment implements
		View.OnClickListener {

	private Activity activity;
	private BookDetail bookInfo;
	private View mainView;
	private ScrollView scrollView;
	private ViewFlipper rewardVF;
	private TextView dashangTopTv;
	/**
	 * Set only by message 1002; refreahRewardUI does nothing while it is null.
	 */
	private IntroRewardInfo rewardInfo;
	private LinearLayout discussLayout;
	private SmileyManager parser;
	/**
	 * Each 10002 message appends to this list, and refreshDiscussListUI inflates a row for every
	 * entry in it.
	 */
	private List<CommentItem> topicList;
	private View emptyView;
	private View discussLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parser = SmileyManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_listen_interactive,
				container, false);
		// initView reads activity.getIntent(), which relies on onAttach having run before
		// onCreateView.
		initView();
		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("listenInteractive");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("listenInteractive");
	}

	/**
	 * 初始化view UI
	 */
	private void initView() {
		// If the Intent has no "bookInfo" extra, bookInfo stays null and requestData below starts
		// nothing.
		Intent intent = activity.getIntent();
		if (intent != null) {
			bookInfo = (BookDetail) intent
					.getSerializableExtra("bookInfo");
		}
		ImageView dashangBtn = (ImageView) mainView
				.findViewById(R.id.imageView1);
		ImageView recommendBtn = (ImageView) mainView
				.findViewById(R.id.imageView2);
		rewardVF = (ViewFlipper) mainView.findViewById(R.id.vf_intro_reward);
		dashangTopTv = (TextView) mainView.findViewById(R.id.tv_intro_top_person);
		discussLayout = (LinearLayout) mainView.findViewById(R.id.discuss_content);
		emptyView = (View) mainView.findViewById(R.id.lo_topic_empty);
		discussLine = (View)mainView.findViewById(R.id.line22);
		View discuss_more = mainView.findViewById(R.id.discuss_more);
		scrollView = (ScrollView) mainView.findViewById(R.id.intro_scroller);
		discuss_more.setOnClickListener(this);
		topicList = new ArrayList<CommentItem>();
		dashangBtn.setOnClickListener(this);
		recommendBtn.setOnClickListener(this);
		requestData(bookInfo);
	}

	/**
	 * 请求网络数据
	 */
	@SuppressLint("NewApi")
	public void requestData(final BookDetail bookInfo) {

		// Public so it can be called again with a book. Both the activity and the book must be
		// present, or no request is made.
		if (activity != null && bookInfo != null) {
			IntroRewardTask intro_requestDataTask = new IntroRewardTask(activity, handler);
			intro_requestDataTask.execute(bookInfo.BookId);
			new TopicListLoader(activity, handler, String.valueOf(bookInfo.BookId), 1, 3).execute();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 打赏
		case R.id.imageView1:
			StatisticsAgent.onEvent(activity, "reward", "voicenovel_detail");
			// A null or empty "ggid" sends the user to UserLoginActivity with frompage "reward"
			// instead of opening the reward screen.
			String mid = SharedPrefsHelper.getString2(getActivity(), "ggid");
			if (mid == null || mid.equals("")) {
				Intent intent = new Intent(activity,UserLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("frompage", "reward");
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				// 打赏
				Intent mIntent = new Intent(activity, RewardActivity.class);
				mIntent.putExtra("bookInfo", bookInfo);
				mIntent.putExtra("bookId", bookInfo.BookId);
				// RewardActivity receives both the book and its id; type 0 is used here and type 1
				// by the recommendation button.
				mIntent.putExtra("type", 0);
				activity.startActivity(mIntent);
				activity.overridePendingTransition(R.anim.push_up_in,R.anim.alpha_out);
			}
			break;
		// 推荐票
		case R.id.imageView2:
			StatisticsAgent.onEvent(activity, "recommend", "voicenovel_detail");
			String mid_ = SharedPrefsHelper.getString2(getActivity(), "ggid");
			// Same login check as the reward button, but frompage is "comment".
			if (mid_ == null || mid_.equals("")) {
				Intent intent = new Intent(activity,UserLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("frompage", "comment");
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				Intent mIntent = new Intent(activity, RewardActivity.class);
				mIntent.putExtra("bookInfo", bookInfo);
				mIntent.putExtra("bookId", bookInfo.BookId);
				mIntent.putExtra("type", 1);
				activity.startActivity(mIntent);
				activity.overridePendingTransition(R.anim.push_up_in,R.anim.alpha_out);
			}
			break;
			// 查看全部讨论
		case R.id.discuss_more:
			StatisticsAgent.onEvent(activity, "discussion_board", "voicenovel_detail");
			Intent goDiussItent = new Intent();
			goDiussItent.putExtra("bookInfo", bookInfo);
			// TopicActivity is opened with type 2 and the book.
			goDiussItent.putExtra("type", 2);
			goDiussItent.setClass(activity, TopicActivity.class);
			activity.startActivity(goDiussItent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {


		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 打赏相关数据
			case 1002:
				if (msg.obj != null) {
					rewardInfo = (IntroRewardInfo) msg.obj;
					refreahRewardUI();
				}
				break;
			case 10002:
				if (msg != null && msg.obj != null) 
				{
					List<CommentItem> list = (List<CommentItem>) msg.obj;
					if (list != null && !list.isEmpty()) {
						topicList.addAll(list);
					}
				}
				// This runs even when the list is null or empty, so a failed or empty load still
				// shows the empty-topic view.
				refreshDiscussListUI();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 打赏相关UI刷新
	 */
	private void refreahRewardUI() {
		if (rewardInfo != null && activity != null) {
			// A Wapallhit that is empty or "0" shows the no-reward text; otherwise it appears in
			// parentheses between the two tip strings, e.g. "12" gives "(" + left + "12" + right +
			// ")".
			if(!TextUtils.isEmpty(bookInfo.Wapallhit)&&!bookInfo.Wapallhit.equals("0")){
				dashangTopTv.setText("(" + activity.getString(R.string.intro_collect_tips_left)
						+ bookInfo.Wapallhit + activity.getString(R.string.intro_collect_tips_right) + ")");
			} else {
				dashangTopTv.setText(R.string.intro_no_reward);
			}
			refreshReward();
		}
	}

	/**
	 * 刷新打赏所有状态
	 */
	private void refreshReward() {
		int count = 0;
		if (rewardInfo != null && rewardInfo.last != null
				&& rewardInfo.last.size() > 0) {
			// Each flipper page shows two names, so the page count is the size rounded up by
			// halves, e.g. 5 names give 2 + 1 = 3 pages.
			count = rewardInfo.last.size() / 2 + rewardInfo.last.size() % 2;
			for (int i = 0; i < count; i++) {
				// 奇数个时第二项取第一条
				int second = 2 * i + 1;
				// With an odd count the last page has no partner and repeats entry 0: for size 5,
				// i = 2 gives first index 4, and second index 5 falls back to 0.
				if (second >= rewardInfo.last.size()) {
					second = 0;
				}
				View rv = LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_reward, null);
				TextView textView1 = ((TextView) rv.findViewById(R.id.tv_intro_reward1));
				// Entries are cast to String, and a null entry shows as an empty string.
				textView1.setText(rewardInfo.last.get(2 * i) != null
								? (String) rewardInfo.last.get(2 * i) : "");
				TextView textView2 = ((TextView) rv.findViewById(R.id.tv_intro_reward2));
				textView2.setText(rewardInfo.last.get(second) != null
								? (String) rewardInfo.last.get(second) : "");
				rewardVF.addView(rv);
			}
		}
		// The animations are set, flipping starts and the flipper is made visible even when no
		// pages were added.
		rewardVF.setInAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_up_in));
		rewardVF.setOutAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_up_out));
		rewardVF.startFlipping();
		rewardVF.setVisibility(View.VISIBLE);
	}

	private void refreshDiscussListUI() {
		// With no topics, the empty view and divider are shown; otherwise both are hidden and one
		// row is added for each topic.
		if(topicList.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
			discussLine.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
			discussLine.setVisibility(View.GONE);
			for (int i = 0; i < topicList.size(); i++) {
				addView(i);
			}
		}
	}
	
	/**
	 * 动态添加评论
	 */
	private void addView(int i) {
		// i indexes topicList. Rows are appended to discussLayout and only while activity is
		// attached.
		if (activity != null) {
			View localView = LayoutInflater.from(activity).inflate(
					R.layout.item_discuss_list_for_detail, null);

			ImageView mUserPhotoIv = (ImageView) localView.findViewById(R.id.iv_item_hot_topic_user);
			TextView mUserLevelTv = (TextView) localView.findViewById(R.id.iv_item_discuss_user_level);
			RelativeLayout mZanLy = (RelativeLayout) localView.findViewById(R.id.lo_item_zan);
			ImageView mCommentIv = (ImageView) localView.findViewById(R.id.iv_item_comment);
			ImageButton bt_item_topic_voice = (ImageButton) localView.findViewById(R.id.bt_item_topic_voice);
			TextView mUserNickTv = (TextView) localView.findViewById(R.id.tv_item_hot_topic_uname);
			TextView mTopicDateTv = (TextView) localView.findViewById(R.id.tv_item_topic_date);
			TextView mTopicTv = (TextView) localView.findViewById(R.id.tv_item_topic_content);
			TextView mZanCountTv = (TextView) localView.findViewById(R.id.tv_item_zan);
			TextView mCommentCountTv = (TextView) localView.findViewById(R.id.tv_item_comment);

			mUserNickTv.setText(topicList.get(i).userName);
			mTopicDateTv.setText(topicList.get(i).topicTime);
			mTopicTv.setText(parser.addSmileySpans(topicList.get(i).topicContent));
			// Concatenating with "" turns the numeric counts into text.
			mZanCountTv.setText(topicList.get(i).zanCount + "");
			mCommentCountTv.setText(topicList.get(i).commentCount + "");

			// Level 0 hides the badge; any other level shows the VIP string followed by the
			// number, e.g. level 3 appends "3".
			if (topicList.get(i).userLevel == 0) {
				mUserLevelTv.setVisibility(View.GONE);
			}else{
				mUserLevelTv.setVisibility(View.VISIBLE);
				mUserLevelTv.setText(activity.getResources().getString(R.string.VIP)+topicList.get(i).userLevel);
			}
			// A non-empty image URL is loaded through Glide into a circle, with the default avatar
			// as placeholder and error image. A null or empty URL sets that avatar directly.
			if (topicList.get(i).userImage != null&& !topicList.get(i).userImage.equals("")) 
			{
				if (activity != null) 
				{
					Glide.with(activity).load(topicList.get(i).userImage).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.placeholder(R.drawable.comment_user_default)
					.error(R.drawable.comment_user_default)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(activity)})
					.into(mUserPhotoIv);
				}
			}else{
				mUserPhotoIv.setImageResource(R.drawable.comment_user_default);
			}
			
			discussLayout.addView(localView);
		}
	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		int version = Build.VERSION.SDK_INT;
		// Below API 14 the direction is ignored and only a positive scrollY counts as scrollable;
		// from API 14 on, the ScrollView's own check for the given direction is used.
		if (version < 14) {
			if (scrollView.getScrollY() > 0) {
				return true;
			}
		} else {
			if (scrollView != null && scrollView.canScrollVertically(direction)) {
				return true;
			}
		}
		// Also returned on newer APIs when the ScrollView has not been created yet.
		return false;
	}
}
