/*
 * Shows a three-column grid of category labels and opens ClassifySortActivity for the one tapped.
 * onCreateView sets up the grid over an empty list and starts a thread that asks LabelRepository
 * for the labels, with replies coming back through handler. Message 1010 keeps the last BigLabel
 * of the reply and shows its Stype list, and message 110 repeats the request on a new thread.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ClassifySortActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClassicalTypeAdapter;
import unnamed.ClassicalType;
import unnamed.BigLabel;
import unnamed.LabelRepository;
import unnamed.StatisticsAgent;

/**
 * 畅销模块中的Fragment
 * 
 */
public class FragmentSellWell extends Fragment {

	private Activity activity;

	private List<ClassicalType> labelList = new ArrayList<ClassicalType>();

	private RecyclerView gridView;
	private ClassicalTypeAdapter labelAdapter;

	private BigLabel userLabelBig;
	private LabelRepository userLabelUtil;
	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_sell_well, null);
		initView(mainView);
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestLabel();
			}
		}).start();
		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private void requestLabel() {
		// A new repository is built on each call, with the handler passed in so replies reach this
		// fragment; activity is null if the fragment has detached by then.
		userLabelUtil = new LabelRepository(activity, handler, 11, "1");
		userLabelUtil.dispatch(new Object[]{"1"});
	}

	/**
	 * 初始化UI
	 */
	private void initView(View mainView) {
		gridView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
		gridView.setLayoutManager(new FullyGridLayoutManager(activity, 3));
		labelAdapter = new ClassicalTypeAdapter(activity, labelList);
		gridView.setAdapter(labelAdapter);
		labelAdapter.setOnItemClickListener(new ClassicalTypeAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				StatisticsAgent.onEventWithLabel(activity, "click_classify_publish", "position:" + position);
				Intent intentPublish = new Intent();
				intentPublish.setClass(getActivity(),
						ClassifySortActivity.class);
				// The whole BigLabel is sent along with the tapped position, so the next screen
				// gets the group as well as the index; userLabelBig is set only by message 1010.
				intentPublish.putExtra("data", userLabelBig);
				intentPublish.putExtra("type", 1);
				intentPublish.putExtra("position", position);
				activity.startActivity(intentPublish);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestLabel();
					}
				}).start();
				break;
			case 1010:
				List<BigLabel> lables = (List<BigLabel>) msg.obj;
				if (lables != null && lables.size() > 0) {
					// Only the last label group of a non-empty reply is kept.
					userLabelBig = lables.get(lables.size() - 1);
					labelList = userLabelBig.Stype;
					// labelList is replaced with the group's own list, so the new reference is
					// handed to the adapter through updateData.
					labelAdapter.updateData(labelList);
				}
				break;
			}
			return false;
		}
	});
}
