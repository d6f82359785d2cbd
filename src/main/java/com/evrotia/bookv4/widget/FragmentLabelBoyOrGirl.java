/*
 * Shows the label groups for the category named by the "type" argument and lets the user toggle
 * labels inside them. When the view is created, a background thread dispatches the type through a
 * LabelRepository built with code 3. Results come back to the shared handler as message 1002
 * carrying a list of BigLabel, and each group gets one inflated row with a grid of its labels.
 * Tapping a label flips its selected flag, redraws the grid, calls setChecked(true) on the host
 * LabelSettingActivity, and on another thread dispatches the group id and label through a
 * repository built with code 5.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.LabelSettingActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BigLabel;
import unnamed.ClassicalType;
import unnamed.LabelAdapter;
import unnamed.LabelRepository;

/**
 * @describe 男女生标签
 * 
 */
public class FragmentLabelBoyOrGirl extends Fragment {

	private LinearLayout labelContent;
	private LabelRepository userLabelUtil;
	private Activity activity;
	/**
	 * The "1" default does not survive onCreate: a missing "type" argument sets this to null.
	 */
	private String type = "1";

	private List<BigLabel> labelList = new ArrayList<BigLabel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was added without an arguments Bundle.
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.fragment_label, container, false);
		labelContent = (LinearLayout) localView.findViewById(R.id.label_content);
		// Loading runs off the UI thread; onAttach has already set activity by the time
		// onCreateView runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestLabel();
			}
		}).start();
		return localView;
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
	 * The Handler binds to the looper of the thread that built the fragment, so the view changes
	 * in the callback happen there and not on the loading thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				if (msg.obj != null) {
					// Clears the old rows first so that a repeated 1002 message rebuilds the list
					// instead of adding to it.
					labelContent.removeAllViews();
					labelList = (List<BigLabel>) msg.obj;
					if (labelList != null && labelList.size() > 0) {
						for (BigLabel bigLabel : labelList) {
							addView(bigLabel.FtypeName, bigLabel.Count, bigLabel.FtypeId, bigLabel.Stype);
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void addView(String title, String labelCount, final String FtypeId, final List<ClassicalType> labels) {
		// Once onDetach has cleared activity, rows are silently skipped.
		if (activity != null) {
			View localView = LayoutInflater.from(activity).inflate(R.layout.item_lable_boyorgirl, null);
			TextView lableType = (TextView) localView.findViewById(R.id.label_type);
			lableType.setText(title);

			TextView label_count = (TextView) localView.findViewById(R.id.label_type_count);
			String s = activity.getResources().getString(R.string.label_count);
			// The label_count resource is used as a format pattern with labelCount as its
			// argument.
			label_count.setText(String.format(s, labelCount));

			final LabelAdapter labelAdapter = new LabelAdapter(activity, labels);
			DollGridView labelGridView = (DollGridView) localView.findViewById(R.id.label_gv);
			labelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					((LabelSettingActivity) activity).setChecked(true);
					// Only 1 becomes 0; any other value, such as 0 or 2, becomes 1.
					labels.get(position).selected = labels.get(position).selected == 1 ? 0 : 1;
					labelAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Each tap builds a new repository and overwrites userLabelUtil;
							// activity is read on the worker thread and may already be null.
							userLabelUtil = new LabelRepository(activity, handler, 5, type);
							userLabelUtil.dispatch(new Object[]{FtypeId, labels.get(position)});
						}
					}).start();
				}
			});
			labelGridView.setAdapter(labelAdapter);
			labelContent.addView(localView);
		}
	}

	/**
	 * 请求标签数据
	 */
	private void requestLabel() {
		// Reads activity when the thread runs.
		userLabelUtil = new LabelRepository(activity, handler, 3, type);
		userLabelUtil.dispatch(new Object[]{type});
	}

}
