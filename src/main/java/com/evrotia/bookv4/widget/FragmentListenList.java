/*
 * Shows one page of the chapter list inside ListenListActivity. install stores the page's
 * MusicInfo list, page number, global playing index and play flag as arguments. onViewCreated
 * hands that list to the adapter and, if the current track falls on this page, highlights and
 * scrolls to its row after a delay. A tap converts the row into a global index of page * PAGE_SIZE
 * + position; if that differs from currentIndex, it clears selections in the host and starts
 * PlayService with play state 18, the index and the list.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.ui.ListenListActivity;

import java.util.ArrayList;

import unnamed.ListenChapterAdapter;
import unnamed.MusicInfo;
import unnamed.PlayerHolder;

/**
 * 
 * 类介绍:目录界面
 * 
 */

public class FragmentListenList extends Fragment {

	private View mainView;
	private ListView listView;
	private ListenChapterAdapter listenListAdapter;
	/**
	 * The adapter is first built around this empty list; onViewCreated replaces the field with the
	 * argument list and passes it to the adapter through setChapters.
	 */
	private ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
	private ListenListActivity listenListActivity;
	private int currentPage;
	/**
	 * A global index across all pages, not a row within this page.
	 */
	private int currentIndex;
	private boolean isPlaying;

	private Handler handler = new Handler();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_listen_list, container,
				false);
		initView();
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// Expects the arguments that install writes; a fragment built any other way has no Bundle
		// here.
		musics = (ArrayList<MusicInfo>) bundle.getSerializable("data");
		currentPage = bundle.getInt("page", 0);
		currentIndex = bundle.getInt("currentIndex", 0);
		isPlaying = bundle.getBoolean("play");
		listenListAdapter.setChapters(musics);
		// With a page size of 20, index 45 gives 45 / 20 = 2, so only page 2 highlights it, at row
		// 45 % 20 = 5.
		if (currentIndex / ListenListActivity.PAGE_SIZE == currentPage) {
			final int targetIndex = currentIndex % ListenListActivity.PAGE_SIZE;
			// The highlight and scroll are posted to the list with a 500 ms delay rather than done
			// at once.
			listView.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					Log.e("FragmentListenList", "setIndex:----" +targetIndex);
					listenListAdapter.setPlayingPosition(targetIndex,isPlaying);
					listView.requestFocusFromTouch();
					listView.setSelection(targetIndex);
				}
			}, 500);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails if the host is any other activity; the click handler later relies on this
		// reference.
		listenListActivity = (ListenListActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listenListActivity = null;
	}
	/**
	 * 将一些传参填充进来
	 */
	public static FragmentListenList install(ArrayList<MusicInfo> datas, int page,int currentIndex,boolean isPlaying) 
	{
		// The keys written here are the ones onViewCreated reads back.
		FragmentListenList mm = new FragmentListenList();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", datas);
		bundle.putInt("page", page);
		bundle.putInt("currentIndex", currentIndex);
		bundle.putBoolean("play", isPlaying);
		mm.setArguments(bundle);
		return mm;
	}
	
	public void setIndex(int index) 
	{
		// setSelection below uses the value as a row position in this page's list, and the adapter
		// is refreshed after 1000 ms.
		currentIndex = index;
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e("FragmentListenList", "setIndex:" + currentIndex);
				listView.setSelection(currentIndex);
				listenListAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}
	/**
	 * 将列表内的全部播放状态设置为false；
	 */
	public void setAllFalse()
	{
		// Clears every row's playing flag through the adapter.
		listenListAdapter.setAllPlaying(false);
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 定义view初始化
	 */
	private void initView() 
	{
		listView = (ListView) mainView.findViewById(R.id.lv_List);
		listenListAdapter = new ListenChapterAdapter(getActivity(),musics);
		listView.setAdapter(listenListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(musics != null)
				{
					PlayerHolder.active = true;
					// Tapping the track that is already current changes nothing; otherwise, e.g.
					// page 2 with size 20 and row 3, index 43 is sent to PlayService.
					if(currentIndex != currentPage * ListenListActivity.PAGE_SIZE + position)
					{
						listenListAdapter.setPlayingPosition(position,true);
						listenListActivity.clearOtherSelections();
						Intent service = new Intent();
						service.putExtra("com.music.PLAY_STATE", 18);
						service.putExtra("com.music.CURRENT_MUSIC_INDEX", currentPage * ListenListActivity.PAGE_SIZE + position);
						service.setClass(getActivity(), PlayService.class);
						service.putExtra("com.music.MUSICS",musics);
						getActivity().startService(service);
					}
					// Recorded after each tap, whether or not playback was started.
					currentIndex =  currentPage * ListenListActivity.PAGE_SIZE + position;
				}
			}
		});
	}
}
