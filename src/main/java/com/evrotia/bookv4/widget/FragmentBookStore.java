/*
 * Hosts a five-tab main screen: a header bar over a content frame where only one child fragment is
 * visible at a time. Tab clicks, the ViewPager listener and the host intent's "currIndex" extra
 * all lead to setChioceItem. setChioceItem recovers children by tag, hides every known child, then
 * either adds the chosen one on first use or shows it. tabSelected then updates button selection,
 * header title, layout and statistics events, and writes the index back into the intent. The
 * header search box is filled from a top-word request, and onActivityResult forwards known request
 * codes to child fragments.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.http.Http;
import com.evrotia.bookv4.http.request.UserRequest;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.BookDetail;
import io.reactivex.functions.Consumer;
import unnamed.DateTextUtils;
import com.google.gson.GsonBuilder;
import unnamed.Logger;
import io.reactivex.schedulers.Schedulers;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

public class FragmentBookStore extends Fragment implements View.OnClickListener {

	/**
	 * Obtained once in onCreate; every child transaction and tag lookup in this class goes through
	 * this manager.
	 */
	private android.support.v4.app.FragmentManager fManager;
	private FragmentBookself bookself;
	private FragmentBoutique boutique;
	private FragmentNewFound found;
	private FragmentOriginalFiction classify;
	private FragmentUserCenterTwoNew userCenter;
	private FragmentNewTopics topics;
	private FragmentBookSearch bookSearch;
	/**
	 * Tab index in the range 0..4. It is mirrored in the activity intent extra "currIndex" so that
	 * onCreateView, onResume and showData can restore it.
	 */
	private int currIndex = 0;
	private ImageView bookshelfBt;
	private RelativeLayout boutiqueBt, searchBt;
	private RelativeLayout topicBt, guessBt, personBt;
	private ImageView tipDot;
	private ImageView iv_back;
	private ImageView bg_boutique_guide;
	private LinearLayout bg_boutique_layout;
	private boolean isCreated;
	private MainActivity activity;
	private boolean isFistInit;
	private FrameLayout tabContent;
	private ReaderApplication readerApplication;
	private RelativeLayout lo_head;
	private TextView tv_title;
	private RelativeLayout search_layout;
	private TextView search_txt;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Cached across onCreateView calls, so the layout is inflated only once per fragment instance.
	 */
	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fManager = getFragmentManager();
		// Both drawables need only resources, not views, so they are prepared before any view
		// exists.
		getRecommendDw();
		getRecommendDw_();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_book_store_new, container, false);
			isCreated = true;
			isFistInit = true;
		}
		// A reused view can still be attached to the container of an earlier onCreateView. Android
		// throws if a view that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		readerApplication = ReaderApplication.getApplicationInstance();
		initView();
		// Restores the tab stored in the intent, defaulting to 0 (bookshelf), then starts the
		// search-hint request.
		setChioceItem(getActivity().getIntent().getIntExtra("currIndex", 0));
		requestData();
		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		this.activity = (MainActivity) activity;
		currIndex = 0;
	}

	/**
	 * Re-applies the tab stored in the intent. Showing a hidden child in a transaction does not
	 * call its onResume, so the bookshelf refresh is invoked directly when tab 0 is current.
	 */
	public void showData() {
		currIndex = getActivity().getIntent().getIntExtra("currIndex", 0);
		setChioceItem(currIndex);
		if (currIndex == 0 && bookself != null) {
			bookself.onResume();
		}
	}


	private void initView() {
		lo_head = (RelativeLayout) mainView.findViewById(R.id.lo_head);
		searchBt = (RelativeLayout) mainView.findViewById(R.id.iv_store_search);
		bookshelfBt = (ImageView) mainView.findViewById(R.id.iv_store_bookshelf);
		personBt = (RelativeLayout) mainView.findViewById(R.id.person);
		boutiqueBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_boutique);
		guessBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_guess);
		topicBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_topic);
		iv_back = (ImageView) mainView.findViewById(R.id.iv_back);
		tv_title = (TextView) mainView.findViewById(R.id.tv_title);
		tipDot = (ImageView) mainView.findViewById(R.id.iv_new_msg);
		tabContent = (FrameLayout) mainView.findViewById(R.id.content);
		bg_boutique_layout = (LinearLayout) mainView.findViewById(R.id.bg_boutique_layout);
		search_layout = (RelativeLayout) mainView.findViewById(R.id.search_layout);
		search_txt = (TextView) mainView.findViewById(R.id.search_txt);
		searchBt.setOnClickListener(this);
		boutiqueBt.setOnClickListener(this);
		guessBt.setOnClickListener(this);
		topicBt.setOnClickListener(this);
		bookshelfBt.setOnClickListener(this);
		personBt.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		search_layout.setOnClickListener(this);

		SharedPrefsHelper.getBoolean2(activity, "bookStore", "first");
		// The dot is shown when night mode is on or debug mode is off. onResume hides it only
		// under the exact opposite condition.
		if (readerApplication.nightMode || !readerApplication.debugMode) {
			tipDot.setVisibility(View.VISIBLE);
		}

	}

	private void requestData() {
		// The request runs on the io scheduler and its result is delivered on the main thread,
		// where the view is touched. Only the first entry's BookName becomes the search hint, and
		// an empty list leaves the hint unchanged. Failures are only logged.
		UserRequest api = Http.http.createApi(UserRequest.class);
		api.getTopWord(ApiUtil.buildCommonParams())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						List<BookDetail> bookDetails = new GsonBuilder().create().fromJson(s,
								new TypeToken<List<BookDetail>>() {}.getType());
						if (bookDetails.size() > 0) {
							BookDetail bookDetail = bookDetails.get(0);
							search_txt.setText(bookDetail.BookName);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Log.e("BookStore", "msg:" + throwable.getMessage());
					}
				});
	}

	/**
	 * 设置小红点显示状态，true 时隐藏
	 */
	public void setTipDotVisiable(boolean visiable) {
		// tipDot is null until initView has run, so calls made before the view exists are ignored.
		if (tipDot != null) {
			if (visiable) {
				tipDot.setVisibility(View.INVISIBLE);
			} else {
				tipDot.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean flag;
	public void setContentShown(boolean flag) {
		this.flag = flag;
	}
	public FragmentBoutique getFragmentBoutique() {
		return boutique;
	}

	public FragmentUserCenterTwoNew getFragmentUserCerterNew() {
		return userCenter;
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("BookStoreIndex");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log("FragmentBookStore", "onResume");
		StatisticsAgent.onPageStart("BookStoreIndex");
		// Keeps currIndex in step with the intent, because another component may have changed the
		// extra while this fragment was paused.
		currIndex = getActivity().getIntent().getIntExtra("currIndex", 0);
		// The "store"/"tip" preference acts as a one-shot: the first resume that reads true clears
		// it immediately. The dot is then hidden only when night mode is off and debug mode is on.
		if (SharedPrefsHelper.getBoolean2(activity, "store", "tip")) {
			SharedPrefsHelper.putBoolean2(activity, "store", "tip", false);
			if (!readerApplication.nightMode && readerApplication.debugMode) {
				setTipDotVisiable(true);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	private Drawable recommend_dw_ = null;
	/**
	 * Loaded lazily; because of the null check, repeated calls keep the first drawable and do
	 * nothing else.
	 */
	private void getRecommendDw_() {
		if (recommend_dw_ == null) {
			recommend_dw_ = this.getResources().getDrawable(R.drawable.great_);
			// 必须设置图片大小，否则不显示
			recommend_dw_.setBounds(0, 0, recommend_dw_.getMinimumWidth(),
					recommend_dw_.getMinimumHeight());
		}
	}

	private Drawable recommend_dw = null;
	/**
	 * Same lazy pattern as getRecommendDw_, but for the R.drawable.great image.
	 */
	private void getRecommendDw() {
		if (recommend_dw == null) {
			recommend_dw = this.getResources().getDrawable(R.drawable.great);
			// 必须设置图片大小，否则不显示
			recommend_dw.setBounds(0, 0, recommend_dw.getMinimumWidth(),
					recommend_dw.getMinimumHeight());
		}
	}

	/**
	 * Updates tab state only; it adds or shows no fragments. Button mapping: boutiqueBt=0,
	 * guessBt=1, topicBt=2, searchBt=3, personBt=4, which matches onClick. Each index 0..4 logs
	 * one statistics event and picks a title. Any other index falls back to the bookshelf title
	 * and logs no event.
	 */
	private void tabSelected(int index) {
		currIndex = index;
		activity.getIntent().putExtra("currIndex", index);
		boutiqueBt.setSelected(index == 0);
		guessBt.setSelected(index == 1);
		topicBt.setSelected(index == 2);
		personBt.setSelected(index == 4);
		searchBt.setSelected(index == 3);
		String title = "";
		switch (index) {
		case 0:
			StatisticsAgent.onEvent(activity, "tab_bookshelf");
			title = getResources().getString(R.string.index_bookshelf);
			break;
		case 1:
			StatisticsAgent.onEvent(activity, "tab_boutique");
			title = getResources().getString(R.string.title_bookcity);
			break;
		case 2:
			StatisticsAgent.onEvent(activity, "tab_discovery");
			title = getResources().getString(R.string.index_guess);
			break;
		case 3:
			StatisticsAgent.onEvent(activity, "tab_classification");
			title = getResources().getString(R.string.class_sort);
			break;
		case 4:
			StatisticsAgent.onEvent(activity, "tab_mine");
			title = getResources().getString(R.string.bottom_my);
			break;
		default:
			title = getResources().getString(R.string.index_bookshelf);
			break;
		}
		tv_title.setText(title);
		setTitle(index);
	}

	/**
	 * Index 0 shows the bookshelf menu button with the title. Index 1 swaps the title for the
	 * search box. Other indexes show the title alone. The second block then applies to every
	 * index: for index 4 it hides the title, uses the image header and the white menu icon. For
	 * every other index it restores the white header and default icon and sets the title visible,
	 * so for index 1 the title ends up visible next to the search box.
	 */
	private void setTitle(int index){
		if (index == 0) {
			bookshelfBt.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		}else if (index == 1) {
			search_layout.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			bookshelfBt.setVisibility(View.GONE);

		}
		else {
			bookshelfBt.setVisibility(View.GONE);
			search_layout.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		}
		if(index == 4){
			tv_title.setVisibility(View.GONE);
			lo_head.setBackgroundResource(R.drawable.bg_my_title);
			iv_back.setImageResource(R.drawable.index_menu_white);

		}
		else{
			iv_back.setImageResource(R.drawable.index_menu_bg);
			tv_title.setVisibility(View.VISIBLE);
			lo_head.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View view) {
		// The four tab buttons and the search button change tabs through setChioceItem. The
		// remaining ids open menus or start other screens.
		switch (view.getId()) {
		case R.id.bt_index_topic:
			setChioceItem(2);
			break;
		case R.id.bt_index_guess:
			setChioceItem(1);
			break;
		case R.id.bt_index_boutique:
			setChioceItem(0);
			break;
		case R.id.person:
			setChioceItem(4);
			break;
		case R.id.iv_store_bookshelf:
			StatisticsAgent.onEvent(activity, "bou_right_self");
			// The shelf menu toggles only while the bookshelf tab is current and its fragment
			// exists.
			if (currIndex == 0 && bookself != null) {
				bookself.showOrHideMenu(view);
			}
			break;
		case R.id.iv_store_search:
			setChioceItem(3);
			break;
		case R.id.iv_back:
			StatisticsAgent.onEvent(activity, "bou_left_self");
			activity.showMenu();
			break;
		case R.id.search_layout:
			StatisticsAgent.onEvent(activity, "search_top");
			Intent intent = new Intent(getActivity(), BookSearchNewActivity.class);
			// The current hint text, which may come from requestData, is passed to the search
			// screen as "hitName".
			intent.putExtra("hitName", search_txt.getText().toString());
			startActivity(intent);
			activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
			break;
		case R.id.iv_search:
			// A non-blank stored "ggid" opens the attendance screen; otherwise the login screen
			// opens with "frompage" set to "usercenter".
			String ggid = SharedPrefsHelper.getString2(activity, "ggid");
			if (!DateTextUtils.isBlank(ggid)) {
				activity.startActivity(new Intent(activity, UserAttendanceActivity.class));
			} else {
				StatisticsAgent.onEvent(activity, "sign_in_bookshelf");
				Intent in = new Intent(activity, UserLoginActivity.class);
				in.putExtra("frompage", "usercenter");
				activity.startActivity(in);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		case R.id.bg_boutique_layout:
			// Dismissing the guide stores true under "bookStore"/"first" and drops the guide view.
			if (bg_boutique_layout.getVisibility() == View.VISIBLE) {
				SharedPrefsHelper.putBoolean2(activity, "bookStore", "first", true);
				bg_boutique_layout.setVisibility(View.GONE);
				bg_boutique_layout.removeView(bg_boutique_guide);
				bg_boutique_guide = null;
			}
			break;
		}
	}

	public void setBgVisiable(boolean visiable) {
		// The guide is added to the layout each time it is made visible. Any exception thrown
		// while adding it is caught and printed.
		try {
			if (bg_boutique_guide != null) {
				if (visiable) {
					bg_boutique_guide.setVisibility(View.VISIBLE);
					bg_boutique_layout.addView(bg_boutique_guide);
				} else {
					bg_boutique_guide.setVisibility(View.GONE);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setCurrentTab(int currentItem) {
		tabSelected(currentItem);
	}

	public int getCurrentTab() {
		return currIndex;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routes results by request code: 40, 41 and 48–52 go to the user center; 32021, 10001 and
		// 10002 go to bookSearch; 16 goes to topics. Each is forwarded only if its target field is
		// non-null. All other codes are dropped.
		switch (requestCode) {
		case 50:
		case 48:
		case 40:
		case 41:
		case 49:
		case 51:
		case 52:
			if (userCenter != null) {
				userCenter.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 32021:
		case 10001:
		case 10002:
			if (bookSearch != null) {
				bookSearch.onActivityResult(requestCode, resultCode, data);
			}
			break;

		case 16:
			if(topics!=null){
				topics.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides each child that exists. Tabs not yet created are skipped, because hiding null would
	 * fail.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (boutique != null) {
			transaction.hide(boutique);
		}
		if (classify != null) {
			transaction.hide(classify);
		}
		if (bookself != null) {
			transaction.hide(bookself);
		}
		if (found != null) {
			transaction.hide(found);
		}
		if (userCenter != null) {
			transaction.hide(userCenter);
		}
	}

	/**
	 * After the fragment manager recreates children, for example on state restore, these fields
	 * are null while the fragments still exist under their tags. Looking them up first stops
	 * setChioceItem from adding a second copy. A recovered bookshelf is also republished to the
	 * activity.
	 */
	private void restoreFragments() {
		if (bookself == null) {
			bookself = (FragmentBookself) fManager.findFragmentByTag("bookself");
			if (bookself != null) {
				activity.bookshelfFragment = bookself;
			}
		}
		if (boutique == null) {
			boutique = (FragmentBoutique) fManager.findFragmentByTag("boutique");
		}
		if (found == null) {
			found = (FragmentNewFound) fManager.findFragmentByTag("found");
		}
		if (classify == null) {
			classify = (FragmentOriginalFiction) fManager.findFragmentByTag("classify");
		}
		if (userCenter == null) {
			userCenter = (FragmentUserCenterTwoNew) fManager.findFragmentByTag("userCenter");
		}
	}

	/**
	 * Example: the first call with 2 creates FragmentNewFound and adds it under tag "found" in
	 * R.id.content; later calls with 2 only show it. An index outside 0..4 hides all children and
	 * adds none.
	 */
	public void setChioceItem(int index) {
		// 隐藏所有Fragment，再显示选中的
		restoreFragments();
		FragmentTransaction transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (bookself == null) {
				bookself = new FragmentBookself();
				activity.bookshelfFragment = bookself;
				transaction.add(R.id.content, bookself, "bookself");
			} else {
				transaction.show(bookself);
			}
			break;
		case 1:
			if (boutique == null) {
				boutique = new FragmentBoutique();
				transaction.add(R.id.content, boutique, "boutique");
			} else {
				transaction.show(boutique);
			}
			break;
		case 2:
			if (found == null) {
				found = new FragmentNewFound();
				transaction.add(R.id.content, found, "found");
			} else {
				transaction.show(found);
			}
			break;
	    case 3:
	    	if (classify == null) {
	    		classify = new FragmentOriginalFiction();
	    		transaction.add(R.id.content, classify, "classify");
			} else {
				transaction.show(classify);
			}
			break;
		case 4:
			if (userCenter == null) {
				userCenter = new FragmentUserCenterTwoNew();
				// Sets this fragment as the user center's target so the user center can reach back
				// to it.
				userCenter.setTargetFragment(this, 0);
				transaction.add(R.id.content, userCenter, "userCenter");
			} else {
				transaction.show(userCenter);
			}
			break;
		}
		// Tab state changes at once, while the transaction is only committed here and runs later.
		// commitAllowingStateLoss permits committing after state has been saved, at the cost that
		// the change may not survive a restore.
		tabSelected(index);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 获取FragmentName
	 */
	private String getFragmentName(int currIndex2) {
		// Maps an index to a page name, or to an empty string for indexes outside 0..4.
		String fragmentName = "";
		switch (currIndex2) {
		case 0:
			//精品
			fragmentName = "page_boutique";
			break;
		case 1:
			//猜你喜欢
			fragmentName = "page_guess";
			break;
		case 2:
			fragmentName = "page_topic";
			break;
		case 3:
			fragmentName = "page_my";
			break;
		case 4:
			fragmentName = "page_search";
			break;
		default:
			break;
		}
		return fragmentName;
	}

	/**
	 * Syncs tab state on page selection through tabSelected only, so no fragment transaction
	 * happens here.
	 */
	public class TabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			tabSelected(arg0);

		}

	}

}
