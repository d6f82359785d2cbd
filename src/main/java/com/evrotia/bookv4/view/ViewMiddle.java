/*
 * Builds a sort-order picker from the order_pop layout. A ListView shows one unchecked OrderOption
 * per string in the R.array.sort_order resource, and tapping a row passes that row's zero-based
 * position to the registered listener. Every constructor runs the same init, so the list is ready
 * however the view is created.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClassifyPopAdapter;
import unnamed.Displayable;
import unnamed.OrderOption;

public class ViewMiddle extends RelativeLayout implements Displayable {
    private final String[] items = new String[] { "item1", "item2", "item3", "item4",
            "item5", "item6" };
    private final String[] itemsVaule = new String[] { "1", "2", "3", "4", "5",
            "6" };
    private ListView mListView;
    private ClassifyPopAdapter adapter;
    private Context mContext;
    private String showText = "item1";
    /**
     * Set by its field initializer, which runs after the superclass constructor and before init,
     * so initOrderData can append to it.
     */
    private List<OrderOption> orderList = new ArrayList<OrderOption>();
    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void getValue(int value);
    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    public ViewMiddle(Context context) {
        super(context);
        init(context);
    }

    public ViewMiddle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @return the showText
     */
    public String getShowText() {
        // showText is not reassigned anywhere in this class, so this returns its initial value.
        return showText;
    }

    private void init(final Context context) {
        mContext = context;
        ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_pop,
                this, true);
        // init data
        initOrderData();
        // ListView
        mListView = (ListView) findViewById(R.id.pop_lv);
        // The adapter gets the list after initOrderData has filled it, so all rows exist when the
        // ListView first lays out.
        adapter = new ClassifyPopAdapter(context, orderList);
        mListView.setAdapter(adapter);
        adapter.setItemClickListener(new ClassifyPopAdapter.ClassifyPopItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The listener receives the index, not the label: tapping the third row calls
                // getValue(2), and nothing happens if no listener is set.
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(position);
                }
            }
        });
    }

    private void initOrderData() {
        // getResources works here because the superclass constructor has already bound the
        // context.
        String[] orders = getResources().getStringArray(R.array.sort_order);
        for (int i = 0; i < orders.length; i++) {
            OrderOption oo = new OrderOption();
            oo.name = orders[i];
            oo.isCheck = false;
            orderList.add(oo);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

}
