package com.evrotia.bookv4.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.DollGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import unnamed.LabelRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label setting screen: its boy and girl pages list the server's categories, and a checked label is kept
 * where LabelRepository reads the user's labels.
 */
@RunWith(AppTestRunner.class)
public class LabelSettingActivityTest {

    private static List<String> texts(View page, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup content = (ViewGroup) page.findViewById(R.id.label_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            out.add(((TextView) content.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> categories(String attr) throws Exception {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> c : StandInServer.start().store().table("categories")) {
            if (attr.equals(String.valueOf(c.get("attr")))) {
                names.add(String.valueOf(c.get("FtypeName")));
            }
        }
        return names;
    }

    @Test
    public void theBoyAndGirlPagesLoadAndACheckedLabelIsSaved() throws Exception {
        LabelSettingActivity activity = Robolectric.buildActivity(LabelSettingActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.lable_viewPager);
        Await.until(() -> pager.getChildCount() == 2
                && texts(pager.getChildAt(0), R.id.label_type).size() > 0
                && texts(pager.getChildAt(1), R.id.label_type).size() > 0);

        List<List<String>> pages = new ArrayList<>();
        pages.add(texts(pager.getChildAt(0), R.id.label_type));
        pages.add(texts(pager.getChildAt(1), R.id.label_type));
        assertTrue(pages.contains(categories("1")));
        assertTrue(pages.contains(categories("2")));
        View boyPage = pager.getChildAt(pages.indexOf(categories("1")));

        activity.findViewById(R.id.bt_label_girl).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.bt_label_girl).isSelected());
        activity.findViewById(R.id.bt_label_boy).performClick();
        assertEquals(0, pager.getCurrentItem());

        ViewGroup firstCategory = (ViewGroup) ((ViewGroup) boyPage.findViewById(R.id.label_content)).getChildAt(0);
        DollGridView grid = (DollGridView) firstCategory.findViewById(R.id.label_gv);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(1).findViewById(R.id.lable_bg_lo).isSelected());
        String category = categories("1").get(0);
        Await.until(() -> LabelRepository.getSelectedNames().contains(category + ","));
        assertEquals(category + ",", LabelRepository.getSelectedNames());
    }
}
