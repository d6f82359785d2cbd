/*
 * Lists previously played tracks loaded from PlayProgressDao and drives a bottom mini-player bound
 * to PlayService. Tapping a list item calls playMusic, which starts the service with the track,
 * its saved progress and the whole list of its book. The mini-player learns the current track from
 * the service once the binding connects, and then follows broadcasts on
 * "com.music.UPDATE_UI_ACTION" whose intent flags select which views change. The next button opens
 * ListenListActivity for the current book and takes the picked track back through
 * onActivityResult.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.MusicInfo;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.StatisticsAgent;
import unnamed.VoiceAdapter;

/**
 * 
 * 之前听过 
 * 
 */
public class ListenEverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceAdapter.OnVoiceClickListener {

    private TextView songNameView;
    private TextView countTimeView;
    private TextView songTimeView;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private SeekBar seekBar;
    private ImageView singerBg;
    private ListView listView;
    private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * Set by the receiver's play and pause codes and passed to ListenListActivity as "play".
     */
    private boolean playing;
    private PlayService playService;
    private MusicInfo currentMusic;
    private PlayStateReceiver receiver;
    private VoiceAdapter adapter;
    /**
     * Overwritten by the service binding, by list taps and by the chapter picker's result.
     */
    private int currentIndex = 0;
    /**
     * The binding is asynchronous, so playService and currentMusic stay null until
     * onServiceConnected runs. Until then both mini-player buttons return early.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayService.LocalBinder localBinder = (PlayService.LocalBinder) service;

            playService = localBinder.getService();
            currentMusic = playService.getCurrentMusic();
            if (currentMusic != null) {
                // updateMiniPlayer sets currentIndex from the track, and the next line then
                // replaces it with the service's own index.
                updateMiniPlayer();
                currentIndex = playService.getCurrentIndex();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listen_ever);
        initViews();
        
        receiver = new PlayStateReceiver();
        // Registered in onCreate and removed in onDestroy, so the mini-player keeps receiving
        // updates while the activity sits in the background.
        registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));
        bindPlayService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Pairs with bindPlayService in onCreate; each bind needs exactly one unbind.
        unbindService(serviceConnection);
    }
    
    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);

        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.listen_before);
        playButton = (ImageButton) findViewById(R.id.mini_play);
        nextButton = (ImageButton) findViewById(R.id.mini_next);
        songNameView = (TextView) findViewById(R.id.mini_song_name);
        countTimeView = (TextView) findViewById(R.id.mini_counttime_name);
        songTimeView = (TextView) findViewById(R.id.mini_songtime_name);
        singerBg = (ImageView) findViewById(R.id.mini_singer_bg);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        listView = (ListView) findViewById(R.id.lv_voice);
        adapter = new VoiceAdapter(this, musicList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must run after the adapter exists, because it hands the loaded list to the adapter.
        loadMusicList();
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }
    
    private void loadMusicList() {
        // Replaces the field with the list the adapter receives next, so onItemClick indexes the
        // same list that is displayed.
        musicList = PlayProgressDao.getInstance(this).getAllMusic();
        adapter.setChapters(musicList);
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.bt_back:
        	finish();
            break;
        case R.id.mini_play:
            if (currentMusic == null) {
                return;
            }
            StatisticsAgent.onEvent(this, "click_player");
            // Resumes the current track from the position saved for its book and id.
            int pro = PlayProgressDao.getInstance(this).getProgress(currentMusic.getBookId(), currentMusic.getId());
            intent = new Intent();
            intent.setClass(this, PlayService.class);
            intent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
            intent.putExtra("currentPosition", pro);
            intent.putExtra("com.music.PLAY_STATE", 18);
            startService(intent);
            break;
        case R.id.mini_next:
            if (currentMusic == null) {
                return;
            }
            StatisticsAgent.onEvent(this, "click_player");
            intent = new Intent();
            intent.setClass(this, ListenListActivity.class);
            intent.putExtra("play", playing);
            intent.putExtra("index", currentMusic.getId());
            intent.putExtra("bookId", currentMusic.getBookId());
            // Request code 10001 is matched in onActivityResult, where the chosen track is read
            // from the "music" extra.
            startActivityForResult(intent, 10001);
            // 设置跳转动画
            overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 10001:
            if (resultCode == RESULT_OK && data != null) {
                // Only the fields change here; the mini-player views are not redrawn by this
                // branch.
                currentMusic = (MusicInfo) data.getSerializableExtra("music");
                currentIndex = currentMusic.getId();
            }
            break;
        case ListenDownloadTipActivity.REQUEST_LISTEN_TIP:
            if (resultCode == RESULT_OK && data != null) {
                data.getIntExtra("position", 0);
            }
            break;
        }
    }
    
    @Override
    public void onVoiceClick(MusicInfo music) {
        currentIndex = music.getId();
        playMusic(music);
    }
    
    /**
     * 
     * 播放选中音乐
     * 
     */
    public void playMusic(MusicInfo music) {
        PlayerHolder.active = true;
        currentMusic = music;
        Intent intent = new Intent();
        // 更换歌曲播放的状态
        intent.putExtra("com.music.PLAY_STATE", 18);
        // Sends the saved progress so playback starts where this track was left.
        intent.putExtra("currentPosition", PlayProgressDao.getInstance(this).getProgress(music.getBookId(), music.getId()));
        intent.putExtra("com.music.CURRENT_MUSIC_INDEX", music.getId());
        // 添加Activity中的标志位
        intent.setFlags(18);
        intent.setClass(this, PlayService.class);
        // The cast lets the list go through the Serializable putExtra overload; it throws
        // ClassCastException if the DAO returns a List that is not an ArrayList.
        intent.putExtra("com.music.MUSICS", (ArrayList<MusicInfo>) PlayProgressDao.getInstance(this).getMusicByBook(music.getBookId()));
        startService(intent);
    }
    
    /**
     * 跟新底部播放条信息
     */
    private void updateMiniPlayer() {
        songNameView.setText(currentMusic.getMp3Name());
        // A missing duration shows " / 00:00" instead of printing null.
        songTimeView.setText(currentMusic.getDuration() != null ? " / " + currentMusic.getDuration() : " / 00:00");
        currentIndex = currentMusic.getIndex();
        // A playing track only switches the icon. A paused one also needs a live player and a
        // known duration before the seek bar and elapsed time are drawn.
        if (currentMusic.isPlay()) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            if (PlayerHolder.getPlayer() == null) {
                return;
            }
            if (currentMusic.getDuration() == null)
                return;
            int duration = PlayerHolder.getPlayer().getDuration();
            if (duration > 0) {
                Log.e("ListenArea", "duration:" + duration);
                // The long cast keeps position times max from overflowing int. For example,
                // position 30000, max 100 and duration 120000 give 3000000 / 120000 = 25.
                seekBar.setProgress((int) ((long) currentMusic.getCurrentPosition() * seekBar.getMax() / duration));
                // The position is divided by 1000 before formatting, e.g. 30000 becomes 30.
                countTimeView.setText(AppUtils.formatDuration(currentMusic.getCurrentPosition() / 1000));
            }
        }
    }
    
    private void bindPlayService() {
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * 接收播放音乐的数据显示在界面
     *
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender encodes the kind of update in the intent flags, and each case touches
            // only its own views. Unknown codes are ignored.
            switch (intent.getFlags()) {
            // 播放状态灯数据响应
            case 22:
                float rate = intent.getFloatExtra("processRate", 1);
                String currentMusicTime = intent.getStringExtra("currentMusicTime");
                // 更新进度和当前播放时间
                seekBar.setProgress((int) (rate * seekBar.getMax()));
                countTimeView.setText(currentMusicTime);
                break;
            // 正在播放
            case 18:
                intent.getIntExtra("index", 0);
                playButton.setImageResource(R.drawable.pause);
                playing = true;
                break;
            // 已暂停
            case 17:
                intent.getIntExtra("index", 0);
                playButton.setImageResource(R.drawable.play);
                playing = false;
                break;
            case 19:
                String musicSimpleName = intent.getStringExtra("musicSimpleName");
                intent.getStringExtra("singerName");
                // 歌曲名
                songNameView.setText(musicSimpleName);
                // Clears any previous image when the track name changes.
                singerBg.setImageBitmap(null);
                break;
            case 20:
                // 歌曲时长
                String duration = intent.getStringExtra("duration");
                songTimeView.setText(" / " + duration);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicInfo music = (MusicInfo) musicList.get(position);
        playMusic(music);
    }
}
