package com.evrotia.bookv4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import unnamed.MusicInfo;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayService plays a book's audio chapters (the stand-in server's audio data) as the listen screens start it.
 */
@RunWith(AppTestRunner.class)
public class PlayServiceTest {
    private final List<Intent> updates = new ArrayList<>();
    private Context app;
    private ArrayList<MusicInfo> chapters;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PlayerHolder.setPlayer(null);
        PlayerHolder.active = false;
        chapters = new ArrayList<>();
        Gson gson = new Gson();
        for (Map<String, Object> a : StandInServer.start().store().table("audios")) {
            if (String.valueOf(a.get("BookId")).equals("11")) {
                JsonObject json = new JsonObject();
                json.addProperty("id", ((Number) a.get("BookAudioId")).intValue());
                json.addProperty("bookId", 11);
                json.addProperty("mp3Name", (String) a.get("AudioTitle"));
                json.addProperty("mp3URL", (String) a.get("AudioUrl"));
                chapters.add(gson.fromJson(json, MusicInfo.class));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) a.get("AudioUrl")),
                        new ShadowMediaPlayer.MediaInfo(65_000, 500));
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.music.UPDATE_UI_ACTION"));
    }

    private Intent play(int index) {
        Intent intent = new Intent(app, PlayService.class);
        intent.putExtra("com.music.PLAY_STATE", 18);
        intent.putExtra("com.music.CURRENT_MUSIC_INDEX", index);
        intent.putExtra("currentPosition", 0);
        intent.putExtra("com.music.MUSICS", chapters);
        intent.setFlags(18);
        return intent;
    }

    private Intent await(int flags, String key, Object value) throws Exception {
        Await.until(() -> find(flags, key, value) != null);
        Intent found = find(flags, key, value);
        updates.clear();
        return found;
    }

    private Intent find(int flags, String key, Object value) {
        for (Intent intent : updates) {
            if (intent.getFlags() == flags && value.equals(intent.getExtras().get(key))) {
                return intent;
            }
        }
        return null;
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void playsChaptersNextOnCompletionAndBackWhenChosen() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        PlayService service = Robolectric.buildService(PlayService.class, play(0)).create().get();
        service.onStartCommand(play(0), 0, 1);

        await(19, "musicSimpleName", "第一集 九尾");
        advance(500);
        await(20, "duration", "01:05");
        advance(1000);
        assertTrue(service.isPlaying());
        assertEquals("00:01", await(22, "currentMusicTime", "00:01").getStringExtra("currentMusicTime"));

        // the chapter ends: the next one plays. Advance exactly to its end, not past it: the next chapter is
        // prepared on a background thread, and if the clock were still moving then, its prepared callback
        // (500 ms later) could come before or with the title update and be cleared with it.
        advance(PlayerHolder.getPlayer().getDuration() - PlayerHolder.getPlayer().getCurrentPosition());
        await(19, "musicSimpleName", "第二集 毕方");
        advance(500);
        await(18, "index", 1);
        assertEquals(1, service.getCurrentMusic().getIndex());

        // a screen picks the previous chapter while this one plays: it pauses, keeps its place, and goes back
        advance(3000);
        PlayerHolder.active = true;
        service.onStartCommand(play(0), 0, 2);
        assertEquals(3000, PlayProgressDao.getInstance(app).getPlayPosition(11, 1));
        await(19, "musicSimpleName", "第一集 九尾");
        advance(500);
        await(18, "index", 0);
        assertEquals("第一集 九尾", service.getCurrentMusic().getMp3Name());
    }

    @Test
    public void lastChapterGoesRoundToTheFirst() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        PlayService service = Robolectric.buildService(PlayService.class, play(2)).create().get();
        service.onStartCommand(play(2), 0, 1);
        await(19, "musicSimpleName", "第三集 白泽");
        advance(500);
        advance(65_000);
        await(19, "musicSimpleName", "第一集 九尾");
        assertEquals(0, service.getCurrentIndex());
    }

    @Test
    public void onMobileDataItAsksFirstUnlessListeningIsAllowed() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        PlayService service = Robolectric.buildService(PlayService.class, play(1)).create().get();
        service.onStartCommand(play(1), 0, 1);
        assertEquals(1, await(24, "position", 1).getIntExtra("position", -1));
        assertEquals(false, service.isPlaying());

        SharedPrefsHelper.putBoolean(app, "check", "listen_check", true);
        PlayService allowed = Robolectric.buildService(PlayService.class, play(1)).create().get();
        allowed.onStartCommand(play(1), 0, 1);
        await(19, "musicSimpleName", "第二集 毕方");
    }

    @Test
    public void aChapterPreparedAtOnceStillPlaysAndTheRestartedOrRenewedServiceGoesOn() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // a chapter that prepares before the load task's result comes back
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapters.get(0).getMp3URL()),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));
        ServiceController<PlayService> first = Robolectric.buildService(PlayService.class, play(0)).create();
        first.get().onStartCommand(play(0), 0, 1);
        await(18, "index", 0);
        advance(1000);
        await(22, "currentMusicTime", "00:01");

        // the system restarts the sticky service with no intent: it stays as it was
        first.get().onStartCommand(null, 0, 2);
        assertTrue(first.get().isPlaying());

        // the service is destroyed and a new one plays
        first.destroy();
        PlayService second = Robolectric.buildService(PlayService.class, play(1)).create().get();
        second.onStartCommand(play(1), 0, 1);
        await(19, "musicSimpleName", "第二集 毕方");
        advance(500);
        await(18, "index", 1);
    }
}
