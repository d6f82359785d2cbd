/*
 * Filter panel with two grids of choices. Each grid is filled from a string-array resource. When
 * the filter button is clicked, it reports the checked position of each grid to the registered
 * OnSelectListener. The lists are built first, then the layout is inflated and the grids are bound
 * to adapters that wrap those lists. show and hide do nothing here.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooseItemAdapter;
import unnamed.Displayable;
import unnamed.SellWellAdapter;
import unnamed.SellWellItem;

public class ViewRight extends RelativeLayout implements Displayable{
    private OnSelectListener mOnSelectListener;
    private DollGridView statusGv;// 内容
    private DollGridView countGv;// 内容

    private SellWellAdapter statusAdapter;
    private SellWellAdapter countAdapter;
    private ChooseItemAdapter adapter;
    private List<SellWellItem> statusData;
    private List<SellWellItem> countData;
    /**
     * Nothing in this class assigns showText after this line, so getShowText returns "item1".
     */
    private String mDistance, showText = "item1";
    private Context mContext;

    public String getShowText() {
        return showText;
    }

    public ViewRight(Context context) {
        super(context);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initFilterData();
        this.mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below search them.
        mInflater.inflate(R.layout.classify_filter_pop, this, true);
        statusGv = (DollGridView) findViewById(R.id.status_gv);
        countGv = (DollGridView) findViewById(R.id.count_gv);

        View filter_bt = (View) findViewById(R.id.filter_bt);

        statusAdapter = new SellWellAdapter(mContext, statusData);
        countAdapter = new SellWellAdapter(mContext, countData);

        statusGv.setAdapter(statusAdapter);
        countGv.setAdapter(countAdapter);
        // The item click callbacks are empty. The filter button reads each adapter's
        // getCheckedPosition instead.
        statusAdapter.setItemClickListener(new SellWellAdapter.SellWellItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        countAdapter.setItemClickListener(new SellWellAdapter.SellWellItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        filter_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a click on the filter button is ignored.
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(statusAdapter.getCheckedPosition(), countAdapter.getCheckedPosition());
                }

            }
        });
    }

    /**
     * statePosition indexes the filter_status items and countPosition indexes the filter_count
     * items, in array order.
     */
    public interface OnSelectListener {
        void getValue(int statePosition, int countPosition);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * Each array entry becomes one SellWellItem with only its name set, in resource order. An
     * empty array gives an empty grid.
     */
    private void initFilterData() {
        statusData = new ArrayList<SellWellItem>();
        countData = new ArrayList<SellWellItem>();
        String[] statusArr = getResources().getStringArray(R.array.filter_status);
        for (int i = 0; i < statusArr.length; i++) {
            SellWellItem info = new SellWellItem();
            info.name = statusArr[i];
            statusData.add(info);
        }
        String[] countArr = getResources().getStringArray(R.array.filter_count);
        for (int i = 0; i < countArr.length; i++) {
            SellWellItem info = new SellWellItem();
            info.name = countArr[i] ;
            countData.add(info);
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
