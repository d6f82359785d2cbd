package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.ui.ListenDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
import unnamed.PlayerHolder;
import unnamed.VoiceInformal;
import unnamed.VoiceInformalTask;

/**
 * 边听边学目录：本书的音频章节列表（服务器的音频列表），点击播放，可下载
 */
public class FragmentListenMenu extends ListenFragment implements ListenMenuAdapter.DownloadListener {

    private ListView listView;
    private ListenMenuAdapter adapter;
    private ArrayList<MusicInfo> chapters = new ArrayList<MusicInfo>();
    private BookDetail bookInfo;
    private int playingIndex = -1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == VoiceInformalTask.MSG_VOICE_INFORMAL && msg.obj != null) {
                showChapters((List<VoiceInformal>) msg.obj);
            }
            return false;
        }
    });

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
        bookInfo = (BookDetail) getActivity().getIntent().getSerializableExtra("bookInfo");
        if (bookInfo != null) {
            new VoiceInformalTask(getActivity(), handler).execute(String.valueOf(bookInfo.BookId), "1", "0");
        }
        return listView;
    }

    private void showChapters(List<VoiceInformal> audios) {
        Gson gson = new Gson();
        chapters.clear();
        for (int i = 0; i < audios.size(); i++) {
            VoiceInformal audio = audios.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("id", audio.BookAudioId);
            json.addProperty("bookId", audio.BookId);
            json.addProperty("index", i);
            json.addProperty("mp3Name", audio.AudioTitle);
            json.addProperty("mp3URL", audio.AudioUrl);
            json.addProperty("bookName", bookInfo.BookName);
            chapters.add(gson.fromJson(json, MusicInfo.class));
        }
        PlayProgressDao.getInstance(getActivity()).saveMusics(chapters);
        adapter.setChapters(chapters);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return listView != null && listView.canScrollVertically(direction);
    }

    public void isPlaying(int index, boolean playing) {
        if (adapter != null && index >= 0 && index < chapters.size()) {
            adapter.setPlayingPosition(index, playing);
            if (index != playingIndex) {
                // 播放的章节换了（列表页点播或自动播下一章），目录与迷你播放器跟着它
                playingIndex = index;
                ((ListenDetailActivity) getActivity()).updatePlayer(chapters.get(index));
            }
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
        // 换了播放中的章节才切换播放，同一章节则暂停或继续
        PlayerHolder.active = index != playingIndex;
        playingIndex = index;
        MusicInfo chapter = chapters.get(index);
        Intent service = new Intent(getActivity(), PlayService.class);
        service.putExtra("com.music.PLAY_STATE", 18);
        service.putExtra("com.music.CURRENT_MUSIC_INDEX", index);
        service.putExtra("currentPosition",
                PlayProgressDao.getInstance(getActivity()).getPlayPosition(chapter.getBookId(), chapter.getId()));
        service.putExtra("com.music.MUSICS", chapters);
        service.setFlags(18);
        getActivity().startService(service);
        adapter.setPlayingPosition(index, true);
        ((ListenDetailActivity) getActivity()).updatePlayer(chapter);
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
