package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.RecordListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widgets' own rules: the description folds and unfolds, the switch flips, the record button records, the error
 * panels show their message and buttons.
 */
@RunWith(AppTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDescriptionFoldsToTwoLinesAndAClickUnfoldsIt() {
        CollapsibleTextView view = new CollapsibleTextView(activity);
        activity.setContentView(view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("这是一段很长的书籍简介文字。");
        }
        view.setDesc(text.toString());
        settle();

        TextView desc = (TextView) view.findViewById(R.id.desc_tv);
        TextView op = (TextView) view.findViewById(R.id.desc_op_tv);
        View opLayout = view.findViewById(R.id.desc_layout);
        assertEquals(2, desc.getMaxLines());
        assertEquals(View.VISIBLE, opLayout.getVisibility());
        assertEquals(activity.getString(R.string.desc_spread), op.getText().toString());

        opLayout.performClick();
        settle();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        assertEquals(activity.getString(R.string.desc_shrinkup), op.getText().toString());

        opLayout.performClick();
        settle();
        assertEquals(2, desc.getMaxLines());
        assertEquals(activity.getString(R.string.desc_spread), op.getText().toString());
    }

    @Test
    public void aShortDescriptionHasNoFoldButton() {
        CollapsibleTextView view = new CollapsibleTextView(activity);
        activity.setContentView(view);
        view.setDesc("短简介");
        settle();

        assertEquals(View.GONE, view.findViewById(R.id.desc_layout).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachPressFlipsTheSwitchAndReportsTheNewState() {
        ReaderSwitchButton button = new ReaderSwitchButton(activity);
        List<Boolean> states = new ArrayList<>();
        button.setOnChangedListener((b, checked) -> states.add(checked));
        button.setChecked(true);

        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));

        assertEquals(2, states.size());
        assertFalse(states.get(0));
        assertTrue(states.get(1));
    }

    private static class Recorded implements RecordListener {
        int started;
        String path;
        int secs = -1;

        @Override
        public void onStartRecord() {
            started++;
        }

        @Override
        public void onFinishedRecord(String audioPath, int secs) {
            this.path = audioPath;
            this.secs = secs;
        }
    }

    private RecordButton recordButton(Recorded listener) {
        RecordButton button = new RecordButton(activity);
        button.setOnEventListener(listener);
        activity.setContentView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        settle();
        return button;
    }

    @Test
    public void aRecordingHeldLongEnoughIsHandedOverWithItsLength() throws Exception {
        Recorded listener = new Recorded();
        RecordButton button = recordButton(listener);

        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, listener.started);
        assertEquals(activity.getString(R.string.record_save), button.getText().toString());

        Thread.sleep(2100);
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        settle();

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.record_pressed), button.getText().toString());
        assertTrue(listener.path.endsWith(".amr"));
        assertEquals(2, listener.secs);
    }

    @Test
    public void aTooShortRecordingIsDroppedWithAMessage() {
        Recorded listener = new Recorded();
        RecordButton button = recordButton(listener);

        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        settle();

        assertEquals(activity.getString(R.string.record_time_less), ShadowToast.getTextOfLatestToast());
        assertEquals(null, listener.path);
    }

    @Test
    public void slidingUpOffTheButtonCancelsTheRecording() {
        Recorded listener = new Recorded();
        RecordButton button = recordButton(listener);

        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        button.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0));
        assertEquals(activity.getString(R.string.record_cancel), button.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lo_record_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lo_record).getVisibility());

        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(null, listener.path);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theErrorPanelOffersRefreshOrNetworkSettings() {
        ErrMsgView view = new ErrMsgView(activity);

        view.SetMsgText("加载失败", true);
        assertEquals(View.VISIBLE, view.refreshBt.getVisibility());
        assertEquals(View.GONE, view.netSetBt.getVisibility());

        view.SetMsgText("网络不可用", false);
        assertEquals("网络不可用", view.tv_msg.getText().toString());
        assertEquals(View.GONE, view.refreshBt.getVisibility());
        assertEquals(View.VISIBLE, view.netSetBt.getVisibility());
    }

    @Test
    public void theNetErrorPanelShowsItsMessageAndItsTelLineOnlyWhenAsked() {
        ErrNetMsgView view = new ErrNetMsgView(activity);

        view.SetMsgText("网络不可用", false);
        assertEquals("网络不可用", ((TextView) view.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_tel).getVisibility());
        view.SetMsgText("网络不可用", true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_tel).getVisibility());
    }
}
