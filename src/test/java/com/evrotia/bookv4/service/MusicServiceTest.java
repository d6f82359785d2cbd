package com.evrotia.bookv4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicService plays one voice clip, as the user card screen starts it, and broadcasts "sendPlay".
 */
@RunWith(AppTestRunner.class)
public class MusicServiceTest {
    private final List<Intent> messages = new ArrayList<>();

    private Intent await(int message) throws Exception {
        Await.until(() -> messages.stream().anyMatch(m -> m.getIntExtra("message", 0) == message));
        return messages.stream().filter(m -> m.getIntExtra("message", 0) == message).findFirst().get();
    }

    @Test
    public void playsAClipAndSendsItsProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String path = "http://files.example/audio/12_1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent);
            }
        }, new IntentFilter("sendPlay"));

        Intent intent = new Intent(app, MusicService.class);
        intent.putExtra("position", 2);
        intent.putExtra("path", path);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);

        assertEquals(2, await(MusicService.MSG_PREPARED).getIntExtra("position", -1));
        assertEquals(3000, await(MusicService.MSG_DURATION).getIntExtra("total", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Await.until(() -> messages.stream().anyMatch(m -> m.getIntExtra("message", 0) == MusicService.MSG_PROGRESS
                && m.getIntExtra("current", 0) == 1500));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, await(MusicService.MSG_COMPLETED).getIntExtra("position", -1));
        assertFalse(MusicService.isPlaying);
        controller.destroy();
    }
}
