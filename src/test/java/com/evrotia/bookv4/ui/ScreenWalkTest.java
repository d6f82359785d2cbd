package com.evrotia.bookv4.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The walk from the start by touch on a phone of 360 by 740 dp: every control shown on the home screen (its head, its
 * five tabs, the side menu) and on each screen that a touch on them opens has a size, lies on the screen and is the
 * view that a touch at its centre reaches.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlFromTheStartIsOnTheScreenAndTakesATouch() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
        Activity main = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class)).setup().get();
        check(main, "WelcomeActivity");
        Intent next;
        while ((next = started()) != null) {
            main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
        }
        assertEquals(MainActivity.class, main.getClass());
        home = (MainActivity) main;
        check(home.findViewById(R.id.menu_frame), "the side menu");
        touchAt(home.getWindow().getDecorView(), 30, 400);
        assertTrue(home.isMenuClosed());
        for (int tab : TABS) {
            touch(home.findViewById(tab));
            assertTrue(home.findViewById(tab).isSelected());
            walkFrom(tab);
        }
        walkFrom(0);
        if (!faults.isEmpty()) {
            fail(faults.size() + " controls can't be touched:\n" + String.join("\n", faults));
        }
    }

    private static final int[] TABS = {R.id.bt_index_boutique, R.id.bt_index_guess, R.id.bt_index_topic, R.id.iv_store_search, R.id.person};
    private MainActivity home;
    private final Set<String> walkedInLists = new HashSet<>();

    /** Shows a tab of the home screen again, or its side menu (0), as the walk left it. */
    private void show(int tab) throws Exception {
        if (tab == 0 && home.isMenuClosed()) {
            touch(home.findViewById(R.id.iv_back));
        } else if (tab != 0 && !home.isMenuClosed()) {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        if (tab != 0 && !home.findViewById(tab).isSelected()) {
            touch(home.findViewById(tab));
        }
    }

    /** Checks the controls of a tab or the side menu, then touches each one and checks the screen or dialog it opens. */
    private void walkFrom(int tab) throws Exception {
        show(tab);
        View part = home.findViewById(tab == 0 ? R.id.menu_frame : R.id.fgm_bookshelf);
        String where = tab == 0 ? "the side menu" : "tab " + app.getResources().getResourceEntryName(tab);
        for (View control : check(part, where)) {
            show(tab);
            if (!control.isShown() || !firstOfItsKind(control) || control.getId() == R.id.iv_back || isTab(control)) {
                continue;
            }
            Dialog before = ShadowDialog.getLatestDialog();
            touch(control);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                check(dialog.getWindow().getDecorView(), "a dialog (from " + where + ": " + name(control) + ")");
                dialog.dismiss();
            }
            Intent next = started();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                check(screen, screen.getClass().getSimpleName() + " (from " + where + ": " + name(control) + ")");
                screen.finish();
            }
            while (started() != null) {
                // the screens that one opened
            }
        }
    }

    private static boolean isTab(View view) {
        for (int tab : TABS) {
            if (view.getId() == tab) {
                return true;
            }
        }
        return false;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Notes each shown control of the screen that is 0 px, off the screen or that a touch doesn't reach. */
    private List<View> check(Activity activity, String where) throws Exception {
        return check(activity.getWindow().getDecorView(), where);
    }

    /** Checks the controls of a part of a window: all of it, or one side of the home screen. */
    private List<View> check(View part, String where) throws Exception {
        View root = part.getRootView();
        for (int i = 0, shown = -1; i < 10 && shown != count(root); i++) {
            // until what the screen loads is shown
            shown = count(root);
            settle();
        }
        View activityPicture = root.findViewById(R.id.bg_boutique_delete);
        if (activityPicture != null && activityPicture.isShown()) {
            // the week's activity picture lies over the shelf till its close button is touched
            touch(activityPicture);
        }
        List<View> controls = new ArrayList<>();
        collect(part, controls);
        List<View> reached = new ArrayList<>();
        for (View control : controls) {
            String name = where + ": " + name(control);
            scrollTo(control);
            Rect shown = new Rect();
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (inScroller(control) && !control.getGlobalVisibleRect(shown)) {
                // a row or page that no scrolling brings into sight here (the next page of a pager)
            } else if (!control.getGlobalVisibleRect(shown) || shown.width() < control.getWidth() / 2) {
                faults.add(name + " is off the screen");
            } else if (!reaches(hit(root, shown.centerX(), shown.centerY()), control)) {
                faults.add(name + " is covered by " + name(hit(root, shown.centerX(), shown.centerY())));
            } else {
                reached.add(control);
            }
        }
        return reached;
    }

    private static int count(View view) {
        int count = view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += count(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    private static void collect(View view, List<View> controls) {
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof EditText) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** A list's items of one kind open the same screen: the walk takes the first of each kind. */
    private boolean firstOfItsKind(View control) {
        for (View item = control; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AbsListView || item.getParent() instanceof RecyclerView) {
                return walkedInLists.add(System.identityHashCode(item.getParent()) + "/" + control.getId());
            }
        }
        return true;
    }

    private static boolean inScroller(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView
                    || parent instanceof RecyclerView || parent instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at this point of the screen goes to: the topmost shown one that takes touches. */
    private static View hit(View view, int x, int y) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean reaches(View hit, View control) {
        for (View view = hit; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == control) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "(no id)";
        return view.getClass().getSimpleName() + " " + id;
    }

    /** A user scrolls a control below the fold into sight. */
    private static void scrollTo(View control) {
        if (inScroller(control)) {
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void touch(View view) throws Exception {
        scrollTo(view);
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        touchAt(view.getRootView(), shown.centerX(), shown.centerY());
    }

    private void touchAt(View root, int x, int y) throws Exception {
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
