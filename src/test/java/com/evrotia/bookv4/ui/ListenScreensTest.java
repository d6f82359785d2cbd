package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.widget.FragmentListenList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.MusicInfo;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listen screens outside the big cycle: the mobile-data consent, the chapters listened to before and a book's
 * paged chapter list, each opened as ListenDetailActivity / ListenAreaActivity open them.
 */
@RunWith(AppTestRunner.class)
public class ListenScreensTest {
    private Context app;
    private PlayService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlayerHolder.setPlayer(null);
        PlayerHolder.active = false;
        service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(null));
    }

    /** A book's chapters as the listen menu keeps them: each chapter's id is its place in the book. */
    private static void keepChapters(PlayProgressDao dao, int bookId, int count) {
        List<MusicInfo> musics = new ArrayList<>();
        for (int id = 0; id < count; id++) {
            musics.add(new Gson().fromJson("{id:" + id + ",bookId:" + bookId + ",index:" + id + ",mp3Name:'第" + (id + 1) + "集'}",
                    MusicInfo.class));
        }
        dao.saveMusics(musics);
    }

    private void click(ListView listView, int position) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position,
                listView.getAdapter().getItemId(position));
    }

    @Test
    public void listenConsentWithRememberIsKeptWhereThePlayerReadsIt() {
        Intent intent = new Intent(app, ListenDownloadTipActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("position", 7);
        Activity activity = Robolectric.buildActivity(ListenDownloadTipActivity.class, intent).setup().get();

        assertEquals(app.getString(R.string.listen_tip), ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.findViewById(R.id.check_box).performClick();
        activity.findViewById(R.id.button_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
        assertTrue(SharedPrefsHelper.getBoolean2(app, "check", "listen_flag"));
        assertTrue(SharedPrefsHelper.getBoolean2(app, "check", "listen_check"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledConsentAllowsNothingAndRemembersNothing() {
        Intent intent = new Intent(app, ListenDownloadTipActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("position", 7);
        Activity activity = Robolectric.buildActivity(ListenDownloadTipActivity.class, intent).setup().get();

        activity.findViewById(R.id.button_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(SharedPrefsHelper.getBoolean2(app, "check", "listen_flag"));
        assertFalse(SharedPrefsHelper.getBoolean2(app, "check", "listen_check"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chaptersListenedBeforeAreListedAndAClickPlaysFromTheKeptPlace() {
        PlayProgressDao dao = PlayProgressDao.getInstance(app);
        keepChapters(dao, 11, 5);
        keepChapters(dao, 12, 9);
        dao.saveProgress(3, 11, 42_000);
        dao.saveProgress(4, 11, 0);
        dao.saveProgress(8, 12, 5_000);

        Activity activity = Robolectric.buildActivity(ListenEverActivity.class, new Intent(app, ListenEverActivity.class))
                .setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.lv_voice);
        assertEquals(3, listView.getAdapter().getCount());
        int row = -1;
        for (int i = 0; i < 3; i++) {
            if (((MusicInfo) listView.getAdapter().getItem(i)).getId() == 3) {
                row = i;
            }
        }
        assertTrue(TopicJobsTest.texts(listView.getAdapter().getView(row, null, listView)).contains("第4集"));
        click(listView, row);

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("com.music.CURRENT_MUSIC_INDEX", -1));
        assertEquals(42_000, started.getIntExtra("currentPosition", -1));
        assertEquals(18, started.getIntExtra("com.music.PLAY_STATE", 0));
        List<?> musics = (List<?>) started.getSerializableExtra("com.music.MUSICS");
        assertEquals(5, musics.size());
    }

    @Test
    public void aBooksChaptersArePagedAClickPlaysThatChapterAndItIsReturned() {
        PlayProgressDao dao = PlayProgressDao.getInstance(app);
        keepChapters(dao, 11, 150);
        keepChapters(dao, 12, 2);
        Intent intent = new Intent(app, ListenListActivity.class);
        intent.putExtra("index", 120);
        intent.putExtra("bookId", 11);
        intent.putExtra("play", true);
        Activity activity = Robolectric.buildActivity(ListenListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        TextView menu = (TextView) activity.findViewById(R.id.tv_menu);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", menu.getText().toString());

        activity.findViewById(R.id.tv_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 / 2", menu.getText().toString());

        FragmentListenList first = (FragmentListenList) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        ListView listView = (ListView) first.getView().findViewById(R.id.lv_List);
        assertEquals(100, listView.getAdapter().getCount());
        click(listView, 5);

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("com.music.CURRENT_MUSIC_INDEX", -1));
        assertEquals(100, ((List<?>) started.getSerializableExtra("com.music.MUSICS")).size());

        service.onStartCommand(started, 0, 1);
        activity.findViewById(R.id.reward_above).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, ((MusicInfo) shadowOf(activity).getResultIntent().getSerializableExtra("music")).getId());
    }
}
