/*
 * Shows one audiobook's detail screen: a collapsible header built from the BookDetail passed in as
 * "bookInfo", two tabbed pages (chapter menu and interactive) in a ViewPager, and a mini player
 * bar. A cursor image under the tabs slides between the two halves of the screen as pages change.
 * Public updatePlayer and updatePlayerInfo set the current track and book id, which the mini
 * player buttons and the broadcast receiver depend on. Broadcast flags 17 and 18 mark the playing
 * item in the menu only when the current book is the one shown. Results from child activities are
 * forwarded to the menu fragment as play or download calls.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.scroll_library.ScrollableLayoutForListen;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.widget.FragmentListenInteractive;
import com.evrotia.bookv4.widget.FragmentListenMenu;
import com.evrotia.bookv4.widget.ListenFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BitmapUtil;
import unnamed.BookDetail;
import unnamed.BoutiqueIntroView;
import unnamed.ListenPagerAdapter;
import unnamed.MusicInfo;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.VerticalScrollable;

public class ListenDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView cursorView;

    private TextView menuTab;

    private TextView detailTab;

    private ViewPager viewPager;

    private ScrollableLayoutForListen scrollLayout;

    private TextView miniSongName;

    private TextView miniCountTime;

    private TextView miniSongTime;

    private ImageButton miniPlayButton;

    private ImageButton miniAuxButton;

    private ImageButton miniNextButton;

    private ImageView miniSingerBg;

    private SeekBar progressBar;

    private int currentIndex = 0;

    /**
     * Tab last shown. It starts at 1 so that the first moveCursor(0) animates from the second half
     * of the screen to the first.
     */
    private int currentTab = 1;

    private PlaybackReceiver receiver;

    private boolean playing;

    private int cursorWidth;

    private BoutiqueIntroView headerHelper;

    private List<ListenFragment> fragments = new ArrayList<ListenFragment>();

    private PlayService playService;

    private View listenHead;

    /**
     * Tab the cursor image is placed under by its matrix; moveCursor measures both animation
     * deltas relative to it.
     */
    private int tabOffset = 1;

    /**
     * Book id of the current track. It is 0 until updatePlayer or updatePlayerInfo runs, and
     * mini_next does nothing while it is not positive.
     */
    private int currentBookId = 0;

    private MusicInfo currentMusic;

    private ListenPagerAdapter pagerAdapter;

    private BookDetail bookInfo;

    private FragmentListenMenu menuFragment;

    /**
     * Read from the preferences key "ggid"; it may be null, which the receiver checks before
     * writing its task flag.
     */
    private String ggId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_detail);

        initViews();

        receiver = new PlaybackReceiver();
        // Registered for the life of the activity and unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));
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
    }

    /**
     * 初始化View
     */
    private void initViews() {
        ggId = SharedPrefsHelper.getString(this, "ggid");
        // Sent by ListenAreaActivity's item click. The receiver later reads bookInfo.BookId, so
        // this extra must be present.
        bookInfo = (BookDetail) getIntent().getSerializableExtra("bookInfo");

        View back = findViewById(R.id.iv_back);
        View shareBtn = findViewById(R.id.iv_intro_share);
        scrollLayout = (ScrollableLayoutForListen) findViewById(R.id.scrollable_layout);

        listenHead = findViewById(R.id.listen_head);
        headerHelper = new BoutiqueIntroView(this, listenHead);

        View dragView = findViewById(R.id.drag_view);
        // The header's height is known only after layout. The listener waits for the first pass,
        // removes itself so it runs once, and then sets the scroll range to that height.
        listenHead.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listenHead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollLayout.setMaxScrollY(listenHead.getHeight());
            }
        });
        scrollLayout.setDraggableView(dragView);
        // Lets the scroll layout ask the fragment on the current page whether it can still scroll
        // in the given direction.
        scrollLayout.setCanScrollVerticallyDelegate(new VerticalScrollable() {
            @Override
            public boolean canScrollVertically(int direction) {
                return pagerAdapter.canFragmentScroll(viewPager.getCurrentItem(), direction);
            }
        });
        menuTab = (TextView) findViewById(R.id.tv_menu);
        detailTab = (TextView) findViewById(R.id.tv_detail);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_play);
        miniNextButton = (ImageButton) findViewById(R.id.mini_next);
        miniSongName = (TextView) findViewById(R.id.mini_song_name);
        miniCountTime = (TextView) findViewById(R.id.mini_counttime_name);
        miniSongTime = (TextView) findViewById(R.id.mini_songtime_name);
        miniSingerBg = (ImageView) findViewById(R.id.mini_singer_bg);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        cursorView = (ImageView) findViewById(R.id.iv_cursor);
        initCursor();

        FragmentListenInteractive interactive = new FragmentListenInteractive();
        menuFragment = new FragmentListenMenu();//目录
        // This order fixes page positions: menu at 0 and interactive at 1, matching tv_menu and
        // tv_detail in onClick and the two cursor halves.
        fragments.add(menuFragment);
        fragments.add(interactive);

        pagerAdapter = new ListenPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // A limit of 1 keeps the other page alive, so with only two pages neither fragment is torn
        // down when switching.
        viewPager.setOffscreenPageLimit(1);

        moveCursor(0);

        back.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        menuTab.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        miniPlayButton.setOnClickListener(this);
        miniNextButton.setOnClickListener(this);

        headerHelper.setBook(bookInfo);

        Intent i = new Intent(this, PlayService.class);
        // Starts PlayService without extras so that it is running before any play command; this
        // activity does not bind to it.
        startService(i);
    }

    public void showHeaderText(String desc) {
        // Forwards the description to the header helper.
        headerHelper.setDescription(desc);
    }

    /**
     * 移动游标
     * 
     * @param curViewIndex
     */
    private void moveCursor(int curViewIndex) {
        // Both deltas are relative to tabOffset. With a 540-pixel cursor, going from tab 1 to tab
        // 0 animates from 0 to -540, and going back animates from -540 to 0.
        float fromDelta = cursorWidth * (currentTab - tabOffset);
        float toDelta = cursorWidth * (curViewIndex - tabOffset);
        TranslateAnimation animation = new TranslateAnimation(fromDelta, toDelta, 0, 0);
        // Saved before the animation starts, so the next call begins where this one ends.
        currentTab = curViewIndex;
        // fillAfter keeps the cursor drawn at its end position, because the view itself never
        // moves.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorView.startAnimation(animation);
        menuTab.setSelected(curViewIndex == 0);
        detailTab.setSelected(curViewIndex == 1);
    }

    public PlayService getPlayService() {
        return playService;
    }

    /**
     * The cursor is the navigation bitmap scaled to half the screen width and offset by tabOffset
     * halves through the matrix, so on a 1080-pixel screen it is requested 540 wide and starts at
     * x 540.
     */
    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        Bitmap navBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
        Bitmap cursorBitmap = BitmapUtil.scaleBitmap(navBitmap,
                screenWidth / 2, navBitmap.getHeight());
        cursorWidth = cursorBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postTranslate(tabOffset * (screenWidth / 2), 0);
        cursorView.setImageMatrix(matrix);
        cursorView.setImageBitmap(cursorBitmap);
    }

    /**
     * Records the track for mini_play and its book id for mini_next and the receiver. Progress is
     * drawn only when the track is not playing, a player exists and both durations are present.
     * For example, 60000 ms of 240000 ms with a max of 100 gives progress 25.
     */
    public void updatePlayer(MusicInfo music) {
        currentMusic = music;
        miniSongName.setText(music.getMp3Name());
        miniSongTime.setText(music.getDuration() != null ? " / " + music.getDuration() : " / 00:00");
        currentIndex = music.getIndex();
        currentBookId = music.getBookId();
        if (music.isPlay()) {
            miniPlayButton.setImageResource(R.drawable.pause);
        } else {
            if (PlayerHolder.getPlayer() != null) {
                if (music.getDuration() != null) {
                    int durationL = PlayerHolder.getPlayer().getDuration();
                    if (durationL > 0) {
                        Log.e("ListenArea", "duration:" + durationL);
                        progressBar.setProgress((int) (((float) music.getCurrentPosition() / durationL) * progressBar
                                .getMax()));
                        miniCountTime.setText(AppUtils.formatDuration((music.getCurrentPosition() / 1000)));
                    }
                }
            }
        }
    }

    /**
     * Updates only the name and the book id; currentMusic, currentIndex and the progress bar keep
     * their values.
     */
    public void updatePlayerInfo(MusicInfo music) {
        miniSongName.setText(music.getMp3Name());
        currentBookId = music.getBookId();
    }

    /**
     * The result comes back in onActivityResult under 10003, carrying the chosen position.
     */
    private void showDownloadTip(int position) {
        Log.e("PlayService", "showListenDialog");
        Intent intent = new Intent(this, ListenDownloadTipActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10003);
        overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int positon, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the cursor and tab selection in step with swipes as well as with tab clicks.
            moveCursor(position);
        }

    }

    /**
     * 接收播放状态广播，更新迷你播放器
     * 
     */
    class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The message type travels in the intent flags.
            int what = intent.getFlags();

            int index, currentPosition, bookId;
            switch (what) {
            case 18:
                // Sets the "<ggId>_25" flag in the "task" preferences the first time playback
                // starts, and only when a ggId exists.
                if (!SharedPrefsHelper.getBoolean(ListenDetailActivity.this, "task", ggId + "_25")
                        && ggId != null) {
                    SharedPrefsHelper.putBoolean(ListenDetailActivity.this, "task", ggId + "_25",
                            true);
                }

                index = intent.getIntExtra("index", 0);
                bookId = intent.getIntExtra("bookId", 0);
                miniPlayButton.setImageResource(R.drawable.pause);

                // Marks the menu only when the current track's book is the book on screen;
                // otherwise the index would refer to chapters of a different book.
                if (currentBookId == bookInfo.BookId) {
                    menuFragment.isPlaying(index, true);
                }

                playing = true;
                // Kept for mini_next, which sends it as "index", and for the 10001 result.
                currentIndex = index;
                break;
            case 17:
                index = intent.getIntExtra("index", 0);
                currentPosition = intent.getIntExtra("currentPosition", 0);
                bookId = intent.getIntExtra("bookId", 0);
                miniPlayButton.setImageResource(R.drawable.play);

                if (currentBookId == bookInfo.BookId) {
                    menuFragment.isPlaying(index, false);
                }
                playing = false;
                currentIndex = index;
                break;
            case 19:
                String mussicName = intent.getStringExtra("musicSimpleName");
                String singerName = intent.getStringExtra("singerName");
                miniSongName.setText(mussicName);
                miniSingerBg.setImageBitmap(null);
                break;
            case 22:
                float processRate = intent.getFloatExtra("processRate", 1);
                String currentMusicTime = intent.getStringExtra("currentMusicTime");
                // processRate is a fraction: 0.25 with a max of 100 sets progress 25, and a
                // missing extra fills the bar.
                progressBar.setProgress((int) (processRate * progressBar.getMax()));
                miniCountTime.setText(currentMusicTime);
                break;
            case 20:
                String duration = intent.getStringExtra("duration");
                miniSongTime.setText(" / " + duration);
                break;
            case 24:
                // Hands the position to showDownloadTip through handler as message 273, with the
                // position in arg1.
                handler.obtainMessage(273, intent.getIntExtra("position", 0), 0)
                        .sendToTarget();
                break;
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 273) {
                showDownloadTip(msg.arg1);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.tv_detail:
            viewPager.setCurrentItem(1);
            break;
        case R.id.tv_menu:
            viewPager.setCurrentItem(0);
            break;
        case R.id.mini_play:
            if (currentMusic != null) {
                StatisticsAgent.onEvent(this, "click_player");
                int currentPosition = PlayProgressDao.getInstance(this).getPlayPosition(currentMusic.getBookId(), currentMusic.getId());
                intent.setClass(ListenDetailActivity.this, PlayService.class);
                intent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
                intent.putExtra("currentPosition", currentPosition);
                intent.putExtra("com.music.PLAY_STATE", 18);
                startService(intent);
            }
            break;
        case R.id.mini_next:
            // Returns until some track's book id is known, because ListenListActivity is opened
            // for a specific book.
            if (currentBookId <= 0) {
                return;
            }
            StatisticsAgent.onEvent(this, "click_player");
            intent.setClass(this, ListenListActivity.class);
            intent.putExtra("index", currentIndex);
            intent.putExtra("bookId", currentBookId);
            intent.putExtra("play", playing);
            startActivityForResult(intent, 10001);
            // 设置activity的切换效果，参数：要打开activity的进入效果，要关闭当前ativity的退出效果
            overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int start, end;
        switch (requestCode) {
        case 10001:
            if (resultCode == RESULT_OK) {
                // On an OK result from ListenListActivity, reselects the current index in the
                // menu.
                menuFragment.setSelectIndex(currentIndex);
            }
            break;
        case 10003:
            if (resultCode == RESULT_OK && data != null) {
                start = data.getIntExtra("position", 0);
                // The position chosen in the download tip is passed to the menu fragment to play.
                menuFragment.play(start);
            }
            break;
        case 10005:
            if (resultCode == RESULT_OK && data != null) {
                start = data.getIntExtra("position", 0);
                // An OK result with data passes its "position" to the menu fragment's download.
                menuFragment.download(start);
            }
            break;
        case 10007:
            if (resultCode == RESULT_OK && data != null) {
                start = data.getIntExtra("start", 0);
                end = data.getIntExtra("end", 0);
                // Passes the start and end from the result as a range to batchDownload; either one
                // defaults to 0 when missing.
                menuFragment.batchDownload(start, end);
            }
            break;
        }
    }
}
