package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf's jobs: the bookshelf tab and the plugin list, opened as their callers open them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ShelfJobsTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    private PlugListActivity plugins() throws Exception {
        PlugListActivity activity = Robolectric.buildActivity(PlugListActivity.class,
                new Intent(app, PlugListActivity.class).putExtra("backPackageName", "com.evrotia.nativereaderplugin"))
                .setup().get();
        Await.until(() -> activity.findViewById(R.id.pb_attendance).getVisibility() == View.GONE);
        shadowOf((ListView) activity.findViewById(R.id.plug_list)).populateItems();
        return activity;
    }

    private static View row(Activity activity, int i) {
        return ((ListView) activity.findViewById(R.id.plug_list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aMissingPluginIsDownloadedAndHandedToTheInstaller() throws Exception {
        PlugListActivity activity = plugins();
        assertEquals("本地阅读插件", text(row(activity, 0), R.id.plug_name));
        assertEquals("转码阅读插件", text(row(activity, 1), R.id.plug_name));
        assertEquals(app.getString(R.string.more_plugin), text(row(activity, 2), R.id.plug_name));
        assertEquals(app.getString(R.string.plug_install), text(row(activity, 0), R.id.plug_action));

        row(activity, 0).findViewById(R.id.action_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2_submit).performClick();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("download/nativereader.apk"));

        activity.onBackPressed();
        assertEquals(PlugListActivity.RESULT_NO_PLUG, shadowOf(activity).getResultCode());
    }

    @Test
    public void anInstalledPluginIsOpenedByItsAction() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.evrotia.nativereaderplugin";
        plugin.sharedUserId = "com.evrotia";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        PlugListActivity activity = plugins();
        assertEquals(app.getString(R.string.import_novel), text(row(activity, 0), R.id.plug_action));

        row(activity, 0).findViewById(R.id.action_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evrotia.nativereaderplugin.BookREActivity", open.getAction());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
