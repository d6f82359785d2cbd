/*
 * Lists the notes stored for one book and lets the user pick one. initView runs in
 * onActivityCreated, after onCreateView has inflated mainView. It reads the notes synchronously
 * from NoteDao, formats each creation time once, and binds them through an anonymous
 * BaseRecyclerAdapter. Each row shows the time and the original text, plus the thought only when
 * it is non-blank. Tapping a row returns that note to the host activity as a Serializable extra
 * with result code 1003 and closes the host.
 */
package com.evrotia.bookv4.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.bookv4.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.BookNote;
import unnamed.ViewHolder;
import unnamed.DateTextUtils;
import unnamed.DateUtils;
import androidx.annotation.Nullable;
import unnamed.BaseRecyclerAdapter2;
import unnamed.NoteDao;
import unnamed.StatisticsAgent;

public class FragmentBookNote extends Fragment {

	private Activity activity;
	private RecyclerView recyclerView;
	private View mainView;
	private BaseRecyclerAdapter<BookNote> commonAdapter;
	/**
	 * initView appends to this list without clearing it, and both the adapter and the click
	 * listener read it by position.
	 */
	private List<BookNote> list = new ArrayList<BookNote>();

	/**
	 * The framework recreates fragments by reflection, which needs this public no-argument
	 * constructor.
	 */
	public FragmentBookNote() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("note");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("note");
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

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_book_note, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mainView already exists at this point, so initView can look up the RecyclerView.
		initView();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		// The arguments Bundle must be set; a missing bookId falls back to 0.
		int bookId = getArguments().getInt("bookId", 0);
		List<BookNote> infoList = NoteDao.getInstance(activity).getNotes(bookId + "", -1);
		Log.e("FragmentBookNote", "infoList:" + infoList.size() + ",bookId:" + bookId);
		for (int i = 0; i < infoList.size(); i++) {
			BookNote mBookNote = infoList.get(i);
			// Formatting here means binding a row does not reformat the time on every scroll.
			mBookNote.formattedTime = DateUtils.formatCnYmdHm(mBookNote.getCreateTime());
			list.add(mBookNote);
		}
		Log.e("FragmentBookNote", "size:" + list.size());
		recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearLayoutManager);

		commonAdapter = new BaseRecyclerAdapter<BookNote>(activity, R.layout.item_book_note, list) {
			@Override
			protected void convert(ViewHolder holder, BookNote bean, int position) {
				holder.setText(R.id.note_time, bean.formattedTime);
				holder.setText(R.id.ori_text, "原文：" + bean.getOriginalText());
				// Visibility is set in both branches because recycled holders keep the state from
				// their last row.
				if (!DateTextUtils.isBlank(bean.getThought())) {
					holder.setText(R.id.add_text, "想法：" + bean.getThought());
					holder.setVisible(R.id.add_text, true);
				} else {
					holder.setVisible(R.id.add_text, false);
				}
			}
		};
		recyclerView.setAdapter(commonAdapter);

		commonAdapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
			// 自定义点击监听器
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast throws ClassCastException if a BookNote is not Serializable.
				bundle.putSerializable("noteInfo", (Serializable) list.get(position));
				intent.putExtras(bundle);
				// The result must be set before finish() for the host's caller to receive the
				// note.
				activity.setResult(1003, intent);
				activity.finish();
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});

	}
}
