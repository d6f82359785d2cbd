package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bookv4.service.PlayService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.ListenMenuAdapter;
import unnamed.MusicInfo;
import unnamed.PlayProgressDao;

/**
 * 边听边学目录：本书的音频章节列表，点击播放，可下载
 */
public class FragmentListenMenu extends ListenFragment implements ListenMenuAdapter.DownloadListener {

    private ListView listView;
    private ListenMenuAdapter adapter;
    private ArrayList<MusicInfo> chapters = new ArrayList<MusicInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ListenMenuAdapter(getActivity(), chapters, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        BookDetail bookInfo = (BookDetail) getActivity().getIntent().getSerializableExtra("bookInfo");
        if (bookInfo != null) {
            List<MusicInfo> list = PlayProgressDao.getInstance(getActivity()).getMusicByBook(bookInfo.BookId);
            chapters.addAll(list);
            adapter.setChapters(chapters);
        }
        return listView;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return listView != null && listView.canScrollVertically(direction);
    }

    public void isPlaying(int index, boolean playing) {
        if (adapter != null && index >= 0 && index < chapters.size()) {
            adapter.setPlayingPosition(index, playing);
        }
    }

    public void setSelectIndex(int index) {
        if (listView != null && index >= 0 && index < chapters.size()) {
            listView.setSelection(index);
        }
    }

    public void play(int index) {
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        Intent service = new Intent(getActivity(), PlayService.class);
        service.putExtra("com.music.PLAY_STATE", 18);
        service.putExtra("com.music.CURRENT_MUSIC_INDEX", index);
        service.putExtra("com.music.MUSICS", chapters);
        getActivity().startService(service);
        adapter.setPlayingPosition(index, true);
    }

    @Override
    public void download(final int index) {
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        final MusicInfo chapter = chapters.get(index);
        final File file = new File(getActivity().getFilesDir(), "audio/" + chapter.getBookId() + "_" + chapter.getId() + ".mp3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(chapter.getMp3URL()).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void batchDownload(int start, int end) {
        for (int i = start; i <= end && i < chapters.size(); i++) {
            download(i);
        }
    }
}
