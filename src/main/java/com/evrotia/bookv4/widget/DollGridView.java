/*
 * Like CustomListView, this measures with an AT_MOST height of Integer.MAX_VALUE >> 2, so GridView
 * lays out every row at full height. That lets it sit inside a container that does not scroll,
 * such as the ViewRight panel.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容完全展开的GridView
 */
public class DollGridView  extends GridView{

    public DollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DollGridView(Context context) {
        super(context);
    }

    public DollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }
}
