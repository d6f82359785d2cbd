/*
 * Builds a filter panel from the sort_pop layout. A grid lists one selectable entry per subtype of
 * the given BigLabel, and pressing the sort_bt button passes the adapter's getTypeIds() string to
 * the registered listener. With the XML constructor no BigLabel is set, so the grid starts empty.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BigLabel;
import unnamed.ClassicalType;
import unnamed.Displayable;
import unnamed.SellWellItem;
import unnamed.SubtypePopAdapter;

public class ViewLeft extends LinearLayout implements Displayable {
    private DollGridView sortGridView;
    private List<SellWellItem> sortData;
    private SubtypePopAdapter sortPopAdapter;
    private OnSelectListener mOnSelectListener;
    private String showString = "不限";
    public interface OnSelectListener {
        void getValue(String values);
    }
    private BigLabel labelBig;

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    public ViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * labelBig must be stored before init runs, because iniSortData reads it to fill the grid.
     */
    public ViewLeft(Context context, BigLabel labelBig) {
        super(context);
        this.labelBig = labelBig;
        init(context);
    }

    private void init(final Context context) {
        // The list is created before iniSortData fills it and is then handed to the adapter, so
        // the grid shows the entries added during init.
        sortData = new ArrayList<SellWellItem>();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sort_pop, this, true);
        iniSortData();
        sortGridView = (DollGridView) findViewById(R.id.label_gv);
        View sort = findViewById(R.id.sort_bt);
        sortPopAdapter = new SubtypePopAdapter(context, sortData);
        sortGridView.setAdapter(sortPopAdapter);
        sortPopAdapter.setOnItemClickListener(new SubtypePopAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered the button press is ignored.
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(sortPopAdapter.getTypeIds());
                }
            }
        });
    }
    
    /**
     * Copies each subtype, in order, into a SellWellItem with its name and id; for example, two
     * subtypes give two grid entries. A null Stype list would throw a NullPointerException.
     */
    private void iniSortData() {
        if (labelBig != null) {
            List<ClassicalType> types = labelBig.Stype;
            for (int i = 0; i < types.size(); i++) {
                SellWellItem item = new SellWellItem();
                item.name = types.get(i).StypeName;
                item.typeId = types.get(i).StypeId;
                sortData.add(item);
            }
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

}
