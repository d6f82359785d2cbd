/*
 * Shows the audiobook area: a header image, a link to recently listened books, recommendation
 * sections and a mini player bar. onCreate binds to PlayService to read the current track and
 * starts ListenAreaTask. The task's result comes back on the main thread through handler as
 * message 307 and becomes one inflated list per non-empty recommendation list. A broadcast
 * receiver on "com.music.UPDATE_UI_ACTION" keeps the mini player's button, title, progress and
 * times current, with the intent flags acting as the message code. Clicks either open other
 * screens or send a play command to PlayService.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import com.bumptech.glide.Glide;
import unnamed.ListenAreaTask;
import unnamed.MusicInfo;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.RecommendResult;
import unnamed.AppUtils;
import unnamed.DisplayHelper;
import unnamed.StatisticsAgent;
import unnamed.VoiceBookAdapter;

public class ListenAreaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;

    private TextView beforeView;

    private LinearLayout labelContainer;

    private TextView miniSongName;

    private TextView miniCountTime;

    private TextView miniSongTime;

    private ImageButton miniPlayButton;

    private ImageButton miniAuxButton;

    private ImageButton miniNextButton;

    private ImageView miniSingerBg;

    private SeekBar progressBar;

    /**
     * Index of the current track, copied from the MusicInfo in updateMiniPlayer and then replaced
     * by the service's own index once bound.
     */
    private int currentIndex = 0;

    private ListenAreaReceiver receiver;

    /**
     * Set by the receiver, true after flag 18 and false after flag 17, and passed to
     * ListenListActivity as the "play" extra.
     */
    private boolean playing;

    /**
     * Null until onServiceConnected runs; the receiver checks it before use.
     */
    private PlayService playService;

    /**
     * Track shown in the mini player; stays null when the service has none, and both mini buttons
     * then do nothing.
     */
    private MusicInfo currentMusic;

    /**
     * Icons are picked by section position; handler builds at most two sections, so indexes 0 and
     * 1 always stay in range.
     */
    private int[] iconIds = new int[] { R.drawable.icon_listen_finish, R.drawable.icon_listen_recommend };

    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_area);

        initViews();

        receiver = new ListenAreaReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));

        // Binding completes asynchronously, so currentMusic is filled later in serviceConnection
        // and the mini player starts empty.
        bindPlayService();
        loadRecommend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatisticsAgent.onPause so each visible period of the screen is reported.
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
        // Undoes bindPlayService; it must receive the same serviceConnection object that was
        // bound.
        unbindService(serviceConnection);
    }

    private void loadRecommend() {
        // The task is given handler so that its result arrives as a message with what 307 and a
        // RecommendResult in obj.
        ListenAreaTask task = new ListenAreaTask(this, handler);
        task.execute();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        screenWidth = DisplayHelper.getInstance(this).getScreenWidth();

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.listen_area);

        headImage = (ImageView) findViewById(R.id.head_image);
        beforeView = (TextView) findViewById(R.id.before);
        labelContainer = (LinearLayout) findViewById(R.id.label_content);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_play);
        miniNextButton = (ImageButton) findViewById(R.id.mini_next);
        miniSongName = (TextView) findViewById(R.id.mini_song_name);
        miniCountTime = (TextView) findViewById(R.id.mini_counttime_name);
        miniSongTime = (TextView) findViewById(R.id.mini_songtime_name);
        miniSingerBg = (ImageView) findViewById(R.id.mini_singer_bg);
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        View txtLayout = findViewById(R.id.txt_layout);
        beforeView.setText(this.getResources().getString(R.string.listen_before) + ">>");

        // The header keeps a 3:1 shape: a 1080-pixel-wide screen gives a 1080 x 360 header.
        int headHeight = screenWidth / 3;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(screenWidth, headHeight);
        headImage.setLayoutParams(layoutParam);

        Glide.with(this).load(R.drawable.bg_listen_area).into(headImage);

        // All four views route to onClick, where before and txt_layout share one branch.
        beforeView.setOnClickListener(this);
        miniPlayButton.setOnClickListener(this);
        miniNextButton.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
    }

    /**
     * Callers must ensure currentMusic is non-null. Progress is drawn from the saved position only
     * when the track is not playing, a player exists, a duration string is present and the player
     * reports a positive duration. For example, 30000 ms of 120000 ms with a bar max of 100 gives
     * progress 25 and a count time formatted from 30 seconds. While playing, progress comes from
     * the flag 22 broadcasts instead.
     */
    private void updateMiniPlayer() {
        miniSongName.setText(currentMusic.getMp3Name());
        // A missing duration string shows as " / 00:00".
        miniSongTime.setText(currentMusic.getDuration() != null ? " / " + currentMusic.getDuration() : " / 00:00");
        currentIndex = currentMusic.getIndex();

        if (currentMusic.isPlay()) {
            miniPlayButton.setImageResource(R.drawable.pause);
        } else {
            if (PlayerHolder.getPlayer() != null) {
                if (currentMusic.getDuration() != null) {
                    int durationL = PlayerHolder.getPlayer().getDuration();
                    if (durationL > 0) {
                        Log.e("ListenArea", "duration:" + durationL);
                        progressBar.setProgress((int) (((float) currentMusic.getCurrentPosition() / durationL) * progressBar
                                .getMax()));
                        miniCountTime.setText(AppUtils.formatDuration((currentMusic.getCurrentPosition() / 1000)));
                    }
                }
            }
        }
    }

    /**
     * Appends to labelContainer without clearing it first. Each section becomes an inflated list
     * with its icon, followed by a one-pixel line and a 30-pixel spacer. After the last section an
     * extra 30-pixel spacer and an empty-content view are placed before that final spacer.
     */
    private void showSections(List<List<BookDetail>> sections) {
        for (int i = 0; i < sections.size(); i++) {
            List<BookDetail> books = sections.get(i);
            // Captured by the click listener. The section's position, not its source list, picks
            // the icon and the statistics event, so when only editorlist is non-empty it takes
            // position 0.
            final int sectionIndex = i;
            View view = LayoutInflater.from(this).inflate(R.layout.listen_list, null);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_title);
            icon.setImageResource(iconIds[sectionIndex]);
            CustomListView listView = (CustomListView) view.findViewById(R.id.lv_book_sort);
            final List<BookDetail> bookList = sections.get(sectionIndex);
            VoiceBookAdapter adapter = new VoiceBookAdapter(this, books);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (sectionIndex == 0) //有声长推
                    {
                        StatisticsAgent.onEvent(ListenAreaActivity.this, "click_voicenovel_lengthrecommend");
                    } else if (sectionIndex == 1) {
                        StatisticsAgent.onEvent(ListenAreaActivity.this, "click_voicenovel_editorrecommend");
                    }
                    Intent intent = new Intent();
                    intent.setClass(ListenAreaActivity.this, ListenDetailActivity.class);
                    // Passes the clicked BookDetail as the "bookInfo" extra, which
                    // ListenDetailActivity reads back with getSerializableExtra.
                    intent.putExtra("bookInfo", bookList.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
            labelContainer.addView(view);
            listView.setAdapter(adapter);
            TextView bottomLine = new TextView(this);
            bottomLine.setBackgroundResource(R.color.list_line);
            LinearLayout.LayoutParams linelayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 1);
            labelContainer.addView(bottomLine, linelayoutParams);

            if (i == sections.size() - 1) {
                TextView line = new TextView(this);
                line.setBackgroundResource(R.color.login_bg);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 30);
                labelContainer.addView(line, lineParams);
                // 添加空白布局
                View v = LayoutInflater.from(this).inflate(R.layout.view_empty_content, null);
                labelContainer.addView(v);
            }
            //添加分隔距离
            TextView line = new TextView(this);
            line.setBackgroundResource(R.color.login_bg);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    30);
            labelContainer.addView(line, lineParams);
        }

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 307 carrying a result is handled; returning false lets the Handler's
            // own handleMessage run as well.
            if (msg.what == 307 && msg.obj != null) {
                RecommendResult result = (RecommendResult) msg.obj;
                List<List<BookDetail>> sections = new ArrayList<List<BookDetail>>();
                List<BookDetail> longBooks = result.longlist;
                // Null or empty lists are skipped, so sections ends up with zero, one or two
                // lists, always ordered long list first and editor list second.
                if (longBooks != null && longBooks.size() > 0) {
                    sections.add(longBooks);
                }
                List<BookDetail> editorBooks = result.editorlist;
                if (editorBooks != null && editorBooks.size() > 0) {
                    sections.add(editorBooks);
                }
                if (sections != null) {
                    showSections(sections);
                }
            }
            return false;
        }
    });

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // This cast holds only while PlayService runs in this process and returns its
            // LocalBinder.
            PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
            playService = binder.getService();
            // May be null when nothing has been played; the mini player is then left untouched.
            currentMusic = playService.getCurrentMusic();
            if (currentMusic != null) {
                updateMiniPlayer();
                // Overwrites the index that updateMiniPlayer just took from the MusicInfo.
                currentIndex = playService.getCurrentIndex();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindPlayService() {
        Intent i = new Intent(this, PlayService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 加载假数据
     */
    private void loadPlaceholderData() {
        List<List<BookDetail>> sections = new ArrayList<List<BookDetail>>();
        List<BookDetail> section1 = new ArrayList<BookDetail>();
        List<BookDetail> section2 = new ArrayList<BookDetail>();
        for (int i = 0; i < 2; i++) {
            section1.add(new BookDetail());
        }
        for (int i = 0; i < 8; i++) {
            section2.add(new BookDetail());
        }
        sections.add(section1);
        sections.add(section2);
        showSections(sections);
    }

    class ListenAreaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender encodes the message type in the intent flags rather than in an extra.
            int what = intent.getFlags();
            switch (what) {
            case 17:
                intent.getIntExtra("index", 0);
                miniPlayButton.setImageResource(R.drawable.play);
                playing = false;
                break;
            case 18:
                intent.getIntExtra("index", 0);
                miniPlayButton.setImageResource(R.drawable.pause);
                if (playService != null) {
                    // Refreshes currentMusic so that a later mini_play click uses the track now
                    // playing; this is skipped before the service is bound.
                    currentMusic = playService.getCurrentMusic();
                }
                playing = true;
                break;
            case 19:
                String mussicName = intent.getStringExtra("musicSimpleName");
                intent.getStringExtra("singerName");
                miniSongName.setText(mussicName);
                // A new track clears the singer image.
                miniSingerBg.setImageBitmap(null);
                break;
            case 22:
                // processRate is a fraction of the bar: 0.4 with a max of 100 sets progress 40,
                // and a missing extra defaults to 1, a full bar.
                float processRate = intent.getFloatExtra("processRate", 1);
                String currentMusicTime = intent.getStringExtra("currentMusicTime");
                progressBar.setProgress((int) (processRate * progressBar.getMax()));
                miniCountTime.setText(currentMusicTime);
                break;
            case 20:
                String duration = intent.getStringExtra("duration");
                // The duration string arrives already formatted and is shown after a slash, next
                // to the count time.
                miniSongTime.setText(" / " + duration);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.bt_back:
            onBackPressed();
            break;
        case R.id.before:
        case R.id.txt_layout:
            StatisticsAgent.onEvent(this, "recently_listened_book");
            intent.setClass(this, ListenEverActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            break;
        case R.id.mini_play:
            if (currentMusic != null) {
                StatisticsAgent.onEvent(this, "click_player");
                // Looks up the saved position for this book and track id and sends it as
                // currentPosition, together with the track id and a PLAY_STATE of 18, to
                // PlayService.
                int currentPosition = PlayProgressDao.getInstance(this).getPlayPosition(currentMusic.getBookId(), currentMusic.getId());
                intent.setClass(ListenAreaActivity.this, PlayService.class);
                intent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
                intent.putExtra("currentPosition", currentPosition);
                intent.putExtra("com.music.PLAY_STATE", 18);
                startService(intent);
            }
            break;
        case R.id.mini_next:
            if (currentMusic != null) {
                StatisticsAgent.onEvent(this, "click_player");
                intent.setClass(this, ListenListActivity.class);
                // Sends the track id, not currentIndex, as "index", along with the book id and
                // playing state, under request code 10001.
                intent.putExtra("index", currentMusic.getId());
                intent.putExtra("bookId", currentMusic.getBookId());
                intent.putExtra("play", playing);
                startActivityForResult(intent, 10001);
                // 设置activity的切换效果，参数：要打开activity的进入效果，要关闭当前ativity的退出效果
                overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
            }
            break;
        }
    }

}
