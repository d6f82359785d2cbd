package com.evrotia.bookv4.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 量出每一项的网格布局，RecyclerView 可以放进 ScrollView 里
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private int[] mMeasuredDimension = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int spanCount = getSpanCount();
        int width = 0;
        int height = 0;
        int rowHeight = 0;
        int rowWidth = 0;
        for (int i = 0; i < getItemCount(); i++) {
            int childWidthSpec = widthMode == View.MeasureSpec.UNSPECIFIED
                    ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : View.MeasureSpec.makeMeasureSpec(widthSize / spanCount, View.MeasureSpec.EXACTLY);
            measureScrapChild(recycler, i, childWidthSpec,
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            rowWidth += mMeasuredDimension[0];
            rowHeight = Math.max(rowHeight, mMeasuredDimension[1]);
            if (i % spanCount == spanCount - 1 || i == getItemCount() - 1) {
                height += rowHeight;
                width = Math.max(width, rowWidth);
                rowHeight = 0;
                rowWidth = 0;
            }
        }
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int lw = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
                int lh = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, lw);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, lh);
                view.measure(childWidthSpec, childHeightSpec);
                int mw = 0;
                int mh = 0;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lp;
                    mw = p.leftMargin + p.rightMargin;
                    mh = p.topMargin + p.bottomMargin;
                }
                measuredDimension[0] = view.getMeasuredWidth() + mw;
                measuredDimension[1] = view.getMeasuredHeight() + mh;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
