package com.evrotia.bookv4.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局，量出所有格子的高度，可放在 ScrollView 里（GridLayoutManager 的 onMeasure 已逐个量出每一项）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
