package com.evrotia.bookv4.scroll_library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 听书详情页用的 ScrollableLayout
 */
public class ScrollableLayoutForListen extends ScrollableLayout {

    public ScrollableLayoutForListen(Context context) {
        super(context);
    }

    public ScrollableLayoutForListen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
