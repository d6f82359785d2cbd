package com.evrotia.bookv4.ui;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.AppInfo;
import unnamed.CacheEntry;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The partner apps (DownLoadCPActivity) and the recommended apps with their install gift (RecommendActivity).
 */
@RunWith(AppTestRunner.class)
public class StoreAppsActivityTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void partnerAppsListAndAClickAsksForTheDownload() throws Exception {
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        int listening = shadowOf((Application) app).getReceiversForIntent(done).size();
        ActivityController<DownLoadCPActivity> screen = Robolectric.buildActivity(DownLoadCPActivity.class,
                new Intent(app, DownLoadCPActivity.class)).setup();
        DownLoadCPActivity activity = screen.get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_download_cp);
        Await.until(() -> grid.getAdapter() != null);

        List<Map<String, Object>> apps = store.table("apps");
        assertEquals(apps.size(), grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(apps.get(0).get("name"), text(first, R.id.tv_download_name));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_download_cp).getVisibility());

        Button download = (Button) first.findViewById(R.id.bt_cooperation_download);
        download.performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("type", 0));
        CacheEntry soft = (CacheEntry) started.getSerializableExtra("soft");
        assertEquals(apps.get(0).get("id"), soft.id);
        assertEquals(apps.get(0).get("link"), soft.url);
        assertEquals(app.getString(R.string.download_cancel), download.getText().toString());

        // leaving the screen lets go of its download receiver
        screen.pause().stop().destroy();
        assertEquals(listening, shadowOf((Application) app).getReceiversForIntent(done).size());
    }

    @Test
    public void recommendedAppsListAndTheInstallGiftAnswersAsTheServerSays() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("ggid", "20104");
        user.put("doudou", 0);
        store.table("users").add(user);
        SharedPrefsHelper.putString(app, "ggid", "20104");
        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class,
                new Intent(app, RecommendActivity.class)).setup();
        RecommendActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.recommend_list);
        Await.until(() -> list.getAdapter() != null);

        List<String> names = new ArrayList<>();
        for (Map<String, Object> a : store.table("apps")) {
            if (!Boolean.TRUE.equals(a.get("top"))) {
                names.add((String) a.get("name"));
            }
        }
        assertEquals(names.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        AppInfo info = (AppInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(names.get(0), text(row, R.id.app_name));
        assertEquals("下载安装即送豆豆", text(list.getAdapter().getView(0, null, list), R.id.tv_info));

        // the user taps the gift, the store opens the link, the app gets installed, the user comes back
        row.findViewById(R.id.tv_guli_count).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf((Application) app).getNextStartedActivity().getAction());
        PackageInfo installed = new PackageInfo();
        installed.packageName = info.versionname;
        shadowOf(app.getPackageManager()).installPackage(installed);
        int doudou = ((Number) store.user("20104").get("doudou")).intValue();
        controller.pause().resume();

        Await.until(() -> SharedPrefsHelper.getBoolean(app, "usercenter", "login"));
        assertEquals(doudou + Integer.parseInt(info.guli), ((Number) store.user("20104").get("doudou")).intValue());
        assertEquals(null, SharedPrefsHelper.getString(app, "app_guli_new"));
    }
}
