package com.evrotia.bookv4.common;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.http.Http;
import com.evrotia.bookv4.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.ApiPaths;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReaderApplicationTest {

    @Test
    public void onCreateSetsUpTheApp() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, ReaderApplication.getInstance());
        assertEquals(app.getResources().getColor(R.color.notes_color1), (int) ReaderApplication.noteColors.get(201));
        assertEquals(app.getResources().getColor(R.color.notes_color4), (int) ReaderApplication.noteColors.get(204));
        assertEquals(ReaderApplication.bigPicName, ReaderApplication.picConfig.size);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, DisplayHelper.getInstance(app).getScreenWidth());
        assertEquals(dm.widthPixels / 4, app.getItemLayoutParams().width);
        assertNotNull(Http.http);
        assertEquals("900", app.channelId);
    }

    @Test
    public void appServiceLoadsDomainsAndPictureSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(AppService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Await.until(() -> ReaderApplication.bookList != null && "300_400.jpg".equals(ReaderApplication.picConfig.size));
        assertEquals(2, ReaderApplication.bookList.size());
        assertEquals(ApiPaths.apkInfoUrl, ReaderApplication.bookList.get(1).domain_name);
        assertEquals("300_400.jpg", SharedPrefsHelper.getString(app, "bigPicSize"));
        assertTrue(ReaderApplication.bookList.get(0).domain_name.startsWith("http://api.example/"));
    }
}
