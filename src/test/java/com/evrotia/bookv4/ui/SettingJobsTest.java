package com.evrotia.bookv4.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the user centre opens it: update check, reading settings, about and switching account.
 */
@RunWith(AppTestRunner.class)
public class SettingJobsTest {
    private Context app;
    private Store store;
    private Map<String, Object> version;
    private Object versionCode;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        version = (Map<String, Object>) store.object("settings").get("version");
        versionCode = version.get("versionCode");
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        version.put("versionCode", versionCode);
        SignIn.removeUser(store);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    private Dialog awaitDialog(int textId) throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(textId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsShownAndItsApkDownloadedForInstall() throws Exception {
        version.put("versionCode", 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity activity = open();
        assertEquals("当前版本 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        activity.findViewById(R.id.bt_check_new).performClick();
        Dialog dialog = awaitDialog(R.id.bt_dialog3_confirm);
        assertEquals("首个版本", ((TextView) dialog.findViewById(R.id.tv_dialog3_content)).getText().toString());
        dialog.findViewById(R.id.bt_dialog3_confirm).performClick();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().endsWith("v2.apk"));
        assertEquals("stand-in file apk/3gbook.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionSaysThereIsNoUpdate() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.bt_check_new).performClick();
        Dialog dialog = awaitDialog(R.id.tv_dialog2_content);
        assertEquals(app.getString(R.string.downapp_05_str),
                ((TextView) dialog.findViewById(R.id.tv_dialog2_content)).getText().toString());
    }

    @Test
    public void readingSettingsEntryOpensThem() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.bt_read_set).performClick();
        assertEquals(ReadSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheServersText() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.bt_about).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        TextView content = (TextView) about.findViewById(R.id.tv_about_content);
        Await.until(() -> content.getText().length() > 0);
        assertEquals("示例文库：海量好书，每日签到送豆豆", content.getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void switchAccountLogsInAnotherUserAndCloses() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.bt_change).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("setting", next.getStringExtra("frompage"));

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText("booklover");
        ((EditText) login.findViewById(R.id.ed_password)).setText("abc123");
        login.findViewById(R.id.bt_bogin).performClick();
        Await.until(login::isFinishing);
        assertEquals("10002", SharedPrefsHelper.getString2(app, "ggid"));

        shadowOf(activity).receiveResult(next, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
