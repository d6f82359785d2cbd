package com.evrotia.bookv4.view;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drop-down sort pane and the bottom options dialog: what they list and what a click reports.
 */
@RunWith(AppTestRunner.class)
public class PaneViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theSortPaneListsTheOrdersAndMarksTheOneClicked() {
        ViewMiddle pane = new ViewMiddle(activity);
        List<Integer> chosen = new ArrayList<>();
        pane.setOnSelectListener(chosen::add);
        activity.setContentView(pane);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) pane.findViewById(R.id.pop_lv);
        String[] orders = activity.getResources().getStringArray(R.array.sort_order);
        assertEquals(orders.length, list.getChildCount());
        assertEquals(orders[1], text(list, 1, R.id.order_text));

        list.getChildAt(1).findViewById(R.id.order_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), chosen.get(0));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.order_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.order_image).getVisibility());
    }

    @Test
    public void anOptionClickReportsItsIdAndClosesTheDialogUnlessTheListenerKeepsIt() {
        List<Integer> clicked = new ArrayList<>();
        IPhoneStyle.OptionsInfo options = IPhoneStyle.newIPhoneStyleOptions(activity, (info, id) -> clicked.add(id) && id != 0);
        options.setTitle("分享到");
        options.addOptions(new String[]{"微信", "QQ"});
        IPhoneStyle.setIPhoneStyleOptions(options);
        options.getDialog().show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) options.getDialog().findViewById(android.R.id.list);
        assertEquals("QQ", text(list, 1, android.R.id.title));
        assertEquals("分享到", ((TextView) options.getDialog().findViewById(android.R.id.title)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(options.getDialog().isShowing());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse(options.getDialog().isShowing());
        assertEquals(2, clicked.size());
        assertEquals(Integer.valueOf(1), clicked.get(1));
        IPhoneStyle.releaseIPhoneStyleOptions(options);
    }
}
