package com.evrotia.bookv4.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.BookRackLoader;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Area 1, launch and shell: the launcher screen, the first-run guide, the home shell with its tabs and menu, and the
 * broadcasts between screens, each opened as the app opens it against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class LaunchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
    }

    private Intent nextStarted() throws Exception {
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private int shortcutsSent() {
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent++;
            }
        }
        return sent;
    }

    private String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void firstStartSendsTheShortcutOnceAndOpensHomeWithTheMenuOpen() throws Exception {
        grant();
        Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
        assertEquals(1, shortcutsSent());
        assertFalse(app.getSharedPreferences("first", 0).getBoolean("isfrist", true));
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("openright", false));

        Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
        assertEquals(1, shortcutsSent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsKeepTheSplashAndStartNothing() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // only the system's permission prompt opens
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void aDeepLinkOpensThatBooksDetail() throws Exception {
        grant();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bookv4://book/2")).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Intent detail = nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((BookDetail) detail.getSerializableExtra("bookInfo")).BookId);
        assertEquals("wandou", detail.getStringExtra("from"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void homeTabsMenuAndBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("openright", true)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.slidingMenu.isSecondaryMenuShowing());
        main.slidingMenu.showContent();

        int[] buttons = {R.id.bt_index_boutique, R.id.bt_index_guess, R.id.bt_index_topic, R.id.iv_store_search, R.id.person};
        String[] tags = {"bookself", "boutique", "found", "classify", "userCenter"};
        int[] titles = {R.string.index_bookshelf, R.string.title_bookcity, R.string.index_guess, R.string.class_sort, R.string.bottom_my};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(buttons[i]).isSelected());
            assertEquals(app.getString(titles[i]), title(main));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertEquals(i, main.getIntent().getIntExtra("currIndex", -1));
        }

        main.findViewById(R.id.iv_back).performClick();
        assertTrue(main.slidingMenu.isMenuShowing());
        main.findViewById(R.id.iv_back).performClick();
        assertTrue(main.isMenuClosed());

        main.findViewById(R.id.iv_back).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isMenuClosed());
        assertNull(ShadowDialog.getLatestDialog());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
    }

    @Test
    public void leadSlidesEndOnHome() throws Exception {
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, new Intent(app, LeadActivity.class)).setup().get();
        ViewPager pager = (ViewPager) lead.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(lead.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        lead.findViewById(R.id.iv_start).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("openright", false));
        assertFalse(app.getSharedPreferences("first", 0).getBoolean("isfrist", true));
        assertTrue(lead.isFinishing());
    }

    @Test
    public void aRewardRefreshesTheBalanceInTheSideMenu() throws Exception {
        Store store = StandInServer.start().store();
        SignIn.newUser(store);
        try {
            store.addBalance(SignIn.GGID, 500);
            SignIn.as(app, SignIn.GGID);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
            TextView guli = (TextView) main.findViewById(R.id.tv_guli);
            int before = ReaderApplication.getApplicationInstance().appConfig.charge_money;

            BookDetail book = new BookDetail();
            book.BookId = 1;
            RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, new Intent(app, RewardActivity.class)
                    .putExtra("bookId", 1).putExtra("bookInfo", book).putExtra("type", 0)).setup().get();
            reward.findViewById(R.id.bt_reward_1).performClick();
            reward.findViewById(R.id.bt_reward_submit).performClick();
            Await.until(() -> guli.getText().toString().equals(String.valueOf(before - 100)));
        } finally {
            SignIn.removeUser(store);
        }
    }

    // the rules the launch and the home shell rest on

    @Test
    public void aShelfWithBooksOpensHomeWithTheMenuClosed() throws Exception {
        grant();
        app.getSharedPreferences("first", 0).edit().putBoolean("isfrist", false).commit();
        java.io.File shelf = new java.io.File(BookRackLoader.userDir + "tourist_" + BookRackLoader.bookCollectFile);
        shelf.getParentFile().mkdirs();
        java.nio.file.Files.write(shelf.toPath(), "{\"1\":{\"BookId\":1}}\n".getBytes("UTF-8"));
        try {
            Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
            assertEquals(0, shortcutsSent());
            Intent main = nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertFalse(main.getBooleanExtra("openright", false));
        } finally {
            shelf.delete();
        }
    }

    @Test
    public void homeExtrasOpenAndCloseTheMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 1)).setup().get();
        assertTrue(main.slidingMenu.isMenuShowing());

        main.onNewIntent(new Intent(app, MainActivity.class).putExtra("onbookshelf", 1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(main.isMenuClosed());

        main.onNewIntent(new Intent(app, MainActivity.class).putExtra("push", "main"));
        assertTrue(main.slidingMenu.isMenuShowing());
    }

    @Test
    public void theExitDialogCancelsOrLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.bt_dialog3_canel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));

        SharedPrefsHelper.putBoolean2(app, "check", "listen_flag", true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        exit.findViewById(R.id.bt_dialog3_confirm).performClick();
        assertFalse(SharedPrefsHelper.getBoolean2(app, "check", "listen_flag"));
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withANewerVersionKnownBackOffersTheUpdate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ReaderApplication.initialized = true;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals(app.getString(R.string.downapp_07_str),
                    ((TextView) update.findViewById(R.id.tv_dialog3_title)).getText().toString());
        } finally {
            ReaderApplication.initialized = false;
        }
    }
}
