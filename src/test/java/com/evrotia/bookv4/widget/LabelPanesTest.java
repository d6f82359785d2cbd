package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.ViewLeft;
import com.evrotia.bookv4.view.ViewRight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BigLabel;
import unnamed.ClassicalType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grid that grows to its whole content, and the category and filter panes of the store's sort bar built on it.
 */
@RunWith(AppTestRunner.class)
public class LabelPanesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theDollGridIsAsTallAsAllItsRows() {
        DollGridView grid = new DollGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("1", "2", "3", "4", "5", "6", "7")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(activity);
                cell.setLayoutParams(new AbsListView.LayoutParams(50, 40));
                return cell;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST));
        assertEquals(3 * 40, grid.getMeasuredHeight());
    }

    private static BigLabel category() {
        BigLabel label = new BigLabel();
        label.Stype = new ArrayList<>();
        for (String id : new String[]{"11", "12", "13"}) {
            ClassicalType type = new ClassicalType();
            type.StypeId = id;
            type.StypeName = "label " + id;
            label.Stype.add(type);
        }
        return label;
    }

    private static View cell(View pane, int gridId, int position) {
        GridView grid = (GridView) pane.findViewById(gridId);
        return grid.getChildAt(position);
    }

    @Test
    public void theCategoryPaneSendsTheCheckedLabelsOrAllOfThem() {
        ViewLeft pane = new ViewLeft(activity, category());
        List<String> sent = new ArrayList<>();
        pane.setOnSelectListener(sent::add);
        activity.setContentView(pane);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("label 12", ((TextView) cell(pane, R.id.label_gv, 1).findViewById(R.id.tv_name)).getText().toString());
        pane.findViewById(R.id.sort_bt).performClick();
        cell(pane, R.id.label_gv, 1).findViewById(R.id.lable_bg_lo).performClick();
        cell(pane, R.id.label_gv, 2).findViewById(R.id.lable_bg_lo).performClick();
        pane.findViewById(R.id.sort_bt).performClick();
        assertEquals(Arrays.asList("11,12,13,", "12,13,"), sent);
    }

    @Test
    public void theFilterPaneSendsTheChosenStatusAndLength() {
        ViewRight pane = new ViewRight(activity);
        List<int[]> sent = new ArrayList<>();
        pane.setOnSelectListener((status, count) -> sent.add(new int[]{status, count}));
        activity.setContentView(pane);
        shadowOf(Looper.getMainLooper()).idle();

        String[] counts = activity.getResources().getStringArray(R.array.filter_count);
        assertEquals(counts.length, ((GridView) pane.findViewById(R.id.count_gv)).getChildCount());
        cell(pane, R.id.status_gv, 2).findViewById(R.id.lable_bg_lo).performClick();
        cell(pane, R.id.count_gv, 1).findViewById(R.id.lable_bg_lo).performClick();
        cell(pane, R.id.count_gv, 3).findViewById(R.id.lable_bg_lo).performClick();
        pane.findViewById(R.id.filter_bt).performClick();
        assertEquals(2, sent.get(0)[0]);
        assertEquals(3, sent.get(0)[1]);
    }
}
