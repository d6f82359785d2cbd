/*
 * Builds the category page from two label requests. requestLabel runs on a worker thread started
 * by message 110, and the boys' and girls' label lists come back on the handler as messages 1010
 * and 1020. Each list becomes a three-column grid section appended to labelContent. The last entry
 * of the boys' list is split off as the publishing label, and its Stype list feeds a third grid
 * that is appended right after the girls' section. Tapping a grid cell opens ClassifySortActivity
 * with the chosen label.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ClassifySortActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.BigLabel;
import unnamed.ClassicalTypeAdapter;
import unnamed.ClassifyAdapter;
import unnamed.ClassicalType;
import unnamed.LabelRepository;
import unnamed.StatisticsAgent;

public class FragmentOriginalFiction extends BaseFragment {
	private Activity activity;
	private View mainView;
	private String type = "1";
	private LinearLayout labelContent;
	private BigLabel userLabelBig;
	private LabelRepository userLabelUtil;

	/**
	 * The boys' and girls' lists are replaced by the handler's payloads. sellWellList holds the
	 * publishing types taken from the boys' payload.
	 */
	private List<BigLabel> boyList = new ArrayList<BigLabel>();
	private List<BigLabel> girlList = new ArrayList<BigLabel>();
	private List<ClassicalType> sellWellList = new ArrayList<ClassicalType>();
	/**
	 * Bound to the looper of the thread that constructs the fragment, so addView and addSellView
	 * run there even though requestLabel runs on a worker thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				boyList = (List<BigLabel>) msg.obj;
				if (boyList != null && boyList.size() > 0) {

					// The last element is treated as the publishing label. With five labels, four
					// go into the boys' grid, and the fifth supplies sellWellList and the data
					// sent by addSellView's clicks.
					userLabelBig = boyList.get(boyList.size() - 1);
					sellWellList = userLabelBig.Stype;
					// The removal mutates the received list itself, so it must come after the last
					// element has been read.
					boyList.remove(boyList.size() - 1);
					addView("男生小说", boyList, R.drawable.icon_hot_boy,
							1);
				}
				break;
			case 1020:
				// The girls' section also triggers the publishing grid. That grid shows whatever
				// sellWellList holds at that moment, which is the initial empty list if message
				// 1010 has not been handled yet.
				girlList = (List<BigLabel>) msg.obj;
				if (girlList != null && girlList.size() > 0) {
					addView("女生小说", girlList, R.drawable.icon_hot_girl,
							0);
				}
				break;
			// requestLabel is moved off the handler's thread; its results still come back here as
			// 1010 and 1020.
			case 110:
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestLabel();
					}
				}).start();
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void showData() {
		setContentShown(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_label, container, false);
		labelContent = (LinearLayout) mainView.findViewById(R.id.label_content);
		// The label request starts as soon as the view is inflated, and sections are appended to
		// labelContent as their lists arrive.
		handler.sendEmptyMessage(110);
		// mainView is not returned here; onViewCreated hands it to the base class through
		// setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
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
	 * 添加一个分类的视图
	 */
	private void addView(String title, final List<BigLabel> list,
			int icom_id, final int type) {
		// Results that arrive after onDetach are dropped, since inflating the section needs a live
		// activity.
		if (activity == null) {
			return;
		}
		View itemView = LayoutInflater.from(activity).inflate(
				R.layout.item_classify_sort, null);
		ImageView titleView = (ImageView) itemView
				.findViewById(R.id.comment_title);
		// type 1 marks the boys' section and 0 the girls'; any other value also gets the girls'
		// header image.
		if (type == 1) {
			titleView.setImageResource(R.drawable.icon_classsort_boy);
		} else {
			titleView.setImageResource(R.drawable.icon_classsort_girl);
		}
		final ClassifyAdapter mAdapter = new ClassifyAdapter(activity, list);

		RecyclerView recyclerView = (RecyclerView) itemView
				.findViewById(R.id.recycle_view);
		recyclerView
				.setLayoutManager(new FullyGridLayoutManager(activity, 3));
		recyclerView.setAdapter(mAdapter);
		// The listener captures list and type, so each grid reports clicks against its own labels
		// and statistics event.
		mAdapter.setItemClickListener(new ClassifyAdapter.ClassifyItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if(type == 1) {
					StatisticsAgent.onEvent(activity,
							"click_classify_male", "position:" + position);
					
				} else {
					StatisticsAgent.onEvent(activity,
							"click_classify_female", "position:" + position);
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassifySortActivity.class);
				// Sends the label at the tapped position, so the grid's item order must match
				// list.
				intent.putExtra("data", list.get(position));
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		labelContent.addView(itemView);

		// Only the girls' section (type 0) appends the publishing grid, which places it directly
		// below that section.
		if (type == 0) {
			addSellView("出版读物", sellWellList);
		}
	}

	/**
	 * 添加出版读物分类的视图
	 */
	private void addSellView(String title, final List<ClassicalType> list) {
		if (activity == null) {
			return;
		}
		View itemView = LayoutInflater.from(activity).inflate(
				R.layout.item_classify_sort, null);
		ImageView titleView = (ImageView) itemView
				.findViewById(R.id.comment_title);
		titleView.setImageResource(R.drawable.icon_classsort_publish);

		RecyclerView recyclerView = (RecyclerView) itemView
				.findViewById(R.id.recycle_view);
		recyclerView
				.setLayoutManager(new FullyGridLayoutManager(activity, 3));

		ClassicalTypeAdapter mClassicalAdpater = new ClassicalTypeAdapter(activity,
				list);
		recyclerView.setAdapter(mClassicalAdpater);
		mClassicalAdpater.setOnItemClickListener(new ClassicalTypeAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				StatisticsAgent.onEvent(activity,
						"click_classify_publish", "position:" + position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassifySortActivity.class);
				// Every publishing cell sends the whole publishing label with type 1 and the
				// tapped position, rather than the single type at that position.
				intent.putExtra("data", userLabelBig);
				intent.putExtra("type", 1);
				intent.putExtra("position", position);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		labelContent.addView(itemView);
	}

	/**
	 * 获取标签数据
	 */
	private void requestLabel() {
		// Both requests share one field, which ends up referring to the second one; their results
		// are told apart only by the codes the handler receives.
		userLabelUtil = new LabelRepository(activity, handler,
				11, "1");
		userLabelUtil.dispatch(new Object[] { "1" });

		userLabelUtil = new LabelRepository(activity, handler,
				21, "2");
		userLabelUtil.dispatch(new Object[] { "2" });
	}
}
