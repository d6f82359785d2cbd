package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading settings: each choice lands in the prefs the readers read, and leaving returns the changed-settings result.
 */
@RunWith(AppTestRunner.class)
public class ReadSettingActivityTest {

    private static ReadSettingActivity open(int bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadSettingActivity.class);
        intent.putExtra("bookId", bookId);
        return Robolectric.buildActivity(ReadSettingActivity.class, intent).setup().get();
    }

    private static String pref(String key) {
        return DisplayHelper.getInstance(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void theChosenSettingsAreKeptAndTheChangedResultReturns() {
        ReadSettingActivity activity = open(7);
        TextView size = (TextView) activity.findViewById(R.id.tv_word_size);
        int before = Integer.parseInt(size.getText().toString());

        activity.findViewById(R.id.iv_word_size_add).performClick();
        activity.findViewById(R.id.iv_space_size_left).performClick();
        activity.findViewById(R.id.setting_special_tv2).performClick();
        activity.findViewById(R.id.setting_loading_tv1).performClick();
        activity.findViewById(R.id.voice_check).performClick();
        activity.findViewById(R.id.auto_tip_check).performClick();
        GridView backgrounds = (GridView) activity.findViewById(R.id.gr_setting_bg);
        shadowOf(Looper.getMainLooper()).idle();
        backgrounds.performItemClick(backgrounds.getChildAt(2), 2, 2);

        assertEquals(String.valueOf(before + 1), size.getText().toString());
        assertEquals(String.valueOf(before + 1), pref("rdfontsize"));
        assertEquals("40", pref("fontpadding"));
        assertTrue(activity.findViewById(R.id.iv_space_size_left).isSelected());
        assertEquals("2", pref("rdreadspecialeffects"));
        assertEquals("2", pref("readstyle"));
        assertFalse(DisplayHelper.getInstance(activity).getBoolean("voiceflag", true));
        assertEquals("10", SharedPrefsHelper.getStringByKey(activity, "USER_CONFIG", "ADVACNED_READ"));
        assertEquals("1", SharedPrefsHelper.getStringByKey(activity, "USER_CONFIG", "IS_AUTO_BUY7"));

        activity.onBackPressed();
        assertEquals(ReadSettingActivity.RESULT_SETTING_CHANGED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFontSizeStopsAtItsLargestAndTheAutoBuyRowNeedsABook() {
        ReadSettingActivity activity = open(0);
        assertEquals(View.GONE, activity.findViewById(R.id.lo_setting_auto_tip).getVisibility());

        int largest = DisplayHelper.getInstance(activity).getScreenWidth() / 10;
        DisplayHelper.getInstance(activity).putString("rdfontsize", String.valueOf(largest));
        activity.findViewById(R.id.iv_word_size_add).performClick();
        assertEquals(String.valueOf(largest), pref("rdfontsize"));
        activity.findViewById(R.id.iv_word_size_reduce).performClick();
        assertEquals(String.valueOf(largest - 1), pref("rdfontsize"));
    }
}
