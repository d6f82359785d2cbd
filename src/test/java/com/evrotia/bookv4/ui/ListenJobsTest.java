package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import server.StandInServer;
import unnamed.BookDetail;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listening jobs: the audio-book area, a book's chapters played, paused and downloaded through PlayService, the
 * mobile-data question, and a reward from the book's interactive tab.
 */
@RunWith(AppTestRunner.class)
public class ListenJobsTest {
    private Context app;
    private PlayService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PlayerHolder.setPlayer(null);
        PlayerHolder.active = false;
        for (Map<String, Object> a : StandInServer.start().store().table("audios")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) a.get("AudioUrl")),
                    new ShadowMediaPlayer.MediaInfo(65_000, 500));
        }
        service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(null));
    }

    private void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The audio area as FragmentNewFound opens it; its first book opened as a user taps it. */
    private Activity openFirstBook() throws Exception {
        Activity area = TopicJobsTest.open(ListenAreaActivity.class, new Intent(app, ListenAreaActivity.class), "山海异闻（有声）");
        ListView list = (ListView) area.findViewById(R.id.lv_book_sort);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(area.getApplication()).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, ((BookDetail) intent.getSerializableExtra("bookInfo")).BookId);
        return TopicJobsTest.open(ListenDetailActivity.class, intent, "第三集 白泽");
    }

    private ListView chapters(Activity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        return (ListView) ((ViewGroup) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView()).getChildAt(0);
    }

    /** Taps a chapter and hands what the screen asks of PlayService to the service. */
    private Intent tap(Activity detail, int row) {
        ListView list = chapters(detail);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        return started;
    }

    private void awaitPlaying(String chapter) throws Exception {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return service.isPlaying() && chapter.equals(service.getCurrentMusic().getMp3Name());
        });
    }

    /** The second chapter played for four seconds, then paused by a second tap: the place kept. */
    private int playAndPauseTheSecondChapter(Activity detail) throws Exception {
        Intent started = tap(detail, 1);
        assertEquals(1, started.getIntExtra("com.music.CURRENT_MUSIC_INDEX", -1));
        awaitPlaying("第二集 毕方");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        tap(detail, 1);
        assertFalse(service.isPlaying());
        int kept = PlayProgressDao.getInstance(app).getPlayPosition(11, 1);
        assertTrue("kept " + kept, kept >= 3000);
        return kept;
    }

    /** What the screen just asked of PlayService, handed to it: the second chapter plays again from its kept place. */
    private void playsAgainFrom(int kept) throws Exception {
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 3);
        awaitPlaying("第二集 毕方");
        assertTrue(PlayerHolder.getPlayer().getCurrentPosition() >= kept);
    }

    @Test
    public void aChapterPausedResumesAtItsPlaceFromTheMiniPlayer() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity detail = openFirstBook();
        assertTrue(TopicJobsTest.texts(detail.getWindow().getDecorView()).contains("山海经里的异兽故事"));
        int kept = playAndPauseTheSecondChapter(detail);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        detail.findViewById(R.id.mini_play).performClick();
        playsAgainFrom(kept);
    }

    @Test
    public void anotherChapterChosenWhilePlayingIsPlayedInstead() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity detail = openFirstBook();
        tap(detail, 1);
        awaitPlaying("第二集 毕方");
        tap(detail, 2);
        awaitPlaying("第三集 白泽");
    }

    @Test
    public void aChapterStartedFromTheListIsTheOneTheMenuAndMiniPlayerActOn() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity detail = openFirstBook();
        tap(detail, 0);
        awaitPlaying("第一集 九尾");
        detail.findViewById(R.id.mini_next).performClick();
        Activity listScreen = Robolectric.buildActivity(ListenListActivity.class,
                shadowOf(detail.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) listScreen.findViewById(R.id.viewPager);
        ListView list = (ListView) ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.lv_List);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        awaitPlaying("第二集 毕方");

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        detail.findViewById(R.id.mini_play).performClick();
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, pause.getIntExtra("com.music.CURRENT_MUSIC_INDEX", -1));
        service.onStartCommand(pause, 0, 3);
        assertFalse(service.isPlaying());
        tap(detail, 0);
        awaitPlaying("第一集 九尾");
    }

    @Test
    public void aChapterThatEndsGoesOnToTheNextFromItsStart() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity detail = openFirstBook();
        int kept = playAndPauseTheSecondChapter(detail);
        tap(detail, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        awaitPlaying("第三集 白泽");
        assertTrue(PlayerHolder.getPlayer().getCurrentPosition() < kept);
        assertTrue(PlayProgressDao.getInstance(app).getPlayPosition(11, 1) > 60_000);
        assertEquals(0, PlayProgressDao.getInstance(app).getPlayPosition(11, 2));
        tap(detail, 2);
        assertFalse(service.isPlaying());
    }

    @Test
    public void aChapterListenedBeforeIsReplayedFromTheHistory() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        int kept = playAndPauseTheSecondChapter(openFirstBook());

        Activity ever = Robolectric.buildActivity(ListenEverActivity.class, new Intent(app, ListenEverActivity.class)).setup().get();
        ListView history = (ListView) ever.findViewById(R.id.lv_voice);
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(TopicJobsTest.texts(history.getAdapter().getView(0, null, history)).contains("第二集 毕方"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        playsAgainFrom(kept);
    }

    @Test
    public void onMobileDataTheScreenAsksFirstAndPlaysOnceAllowed() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity detail = openFirstBook();
        tap(detail, 0);
        Intent ask = null;
        for (int i = 0; i < 50 && ask == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ask = shadowOf(detail.getApplication()).getNextStartedActivity();
        }
        assertEquals(ListenDownloadTipActivity.class.getName(), ask.getComponent().getClassName());
        assertFalse(service.isPlaying());

        Activity tip = Robolectric.buildActivity(ListenDownloadTipActivity.class, ask).setup().get();
        tip.findViewById(R.id.check_box).performClick();
        tip.findViewById(R.id.button_ok).performClick();
        assertTrue(SharedPrefsHelper.getBoolean2(app, "check", "listen_check"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(tip).getResultIntent());

        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(again, 0, 2);
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return service.isPlaying();
        });
        assertEquals("第一集 九尾", service.getCurrentMusic().getMp3Name());
    }

    @Test
    public void aChapterAndThenARangeOfChaptersAreDownloaded() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity detail = openFirstBook();
        ListView list = chapters(detail);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_download).performClick();
        File second = new File(app.getFilesDir(), "audio/11_1.mp3");
        Await.until(second::exists);

        Intent range = new Intent();
        range.putExtra("start", 0);
        range.putExtra("end", 2);
        // nothing in the app starts the download question for REQUEST_CONFIRM; its answer is delivered as the system would
        ((ListenDetailActivity) detail).onActivityResult(ListenDownloadTipActivity.REQUEST_CONFIRM, Activity.RESULT_OK, range);
        Await.until(() -> new File(app.getFilesDir(), "audio/11_0.mp3").exists()
                && new File(app.getFilesDir(), "audio/11_2.mp3").length() > 0);
    }

    @Test
    public void aRewardWithNoBalanceIsRefused() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        SignIn.as(app, "10001");
        Activity detail = openFirstBook();
        detail.findViewById(R.id.imageView1).performClick();
        Intent intent = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());

        Activity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reward.findViewById(R.id.bt_reward_1).performClick();
        reward.findViewById(R.id.bt_reward_submit).performClick();
        Await.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && TopicJobsTest.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.reward_nomoney_failed));
        });
        assertEquals(0, ((Number) StandInServer.start().store().user("10001").get("balance")).intValue());
    }
}
