package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.DisplayHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading the chapters of a book for offline reading, as the reader's menu opens it (bookInfo, menuid, fromReadPage).
 */
@RunWith(AppTestRunner.class)
public class OfflineDownloadJobsTest {
    private Context app;
    private Store store;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        user = SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        store.table("bought").removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
    }

    private OfflineDnldChapterActvity open() throws Exception {
        Intent intent = new Intent(app, OfflineDnldChapterActvity.class);
        intent.putExtra("bookInfo", ReaderJobsTest.book(7, "星光恋曲"));
        intent.putExtra("menuid", 1);
        intent.putExtra("fromReadPage", true);
        OfflineDnldChapterActvity download = Robolectric.buildActivity(OfflineDnldChapterActvity.class, intent).setup().visible().get();
        Button button = download.findViewById(R.id.btn_download);
        Await.until(button::isEnabled);
        return download;
    }

    @Test
    public void zeroBalanceIsRefusedAndLeadsToRecharge() throws Exception {
        OfflineDnldChapterActvity download = open();
        download.findViewById(R.id.btn_download).performClick();
        Intent web = shadowOf(download).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(0, Integer.parseInt(String.valueOf(user.get("balance"))));
    }

    @Test
    public void afterARechargeTheWholeBookIsBoughtAndDownloaded() throws Exception {
        store.addBalance(SignIn.GGID, 100);
        OfflineDnldChapterActvity download = open();
        download.findViewById(R.id.btn_download).performClick();
        File chapter = new File(DisplayHelper.cacheRoot + "bookcon/7/4.t");
        Await.until(chapter::exists);
        assertEquals(82, Integer.parseInt(String.valueOf(user.get("balance"))));
        assertTrue(new File(DisplayHelper.cacheRoot + "bookcon/7/3.t").exists());
    }
}
