/*
 * Shows a description clipped to two lines, with a tappable bar that expands and collapses it.
 * setDesc and clicks clear flag, remove the ellipsis and request a layout. Each layout posts a
 * check 100 ms later, and flag lets only the first check act. That check chooses one of three
 * outcomes from the line count and mState: hide the bar, collapse the text, or expand it.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import unnamed.Logger;

public class CollapsibleTextView extends LinearLayout implements
        View.OnClickListener {
    private final static String TAG = "CollapsibleTextView";
    private static final int COLLAPSIBLE_STATE_NONE = 0;
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;

    private int mState;
    private String shrinkup, spread;
    private TextView desc, descOp;
    private LinearLayout desc_layout;
    private ImageView desc_op_iv;
    private static final int DEFAULT_MAX_LINE_COUNT = 2;
    private boolean flag;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor returns before inflating, so the child views stay
        // null.
        if (isInEditMode())
            return;
        shrinkup = context.getString(R.string.desc_shrinkup);
        spread = context.getString(R.string.desc_spread);
        View view = inflate(context, R.layout.collapsibletextview, this);
        view.setPadding(0, -1, 0, 0);
        desc = (TextView) view.findViewById(R.id.desc_tv);
        descOp = (TextView) view.findViewById(R.id.desc_op_tv);
        desc_layout = (LinearLayout) view.findViewById(R.id.desc_layout);
        desc_op_iv = (ImageView) view.findViewById(R.id.desc_op_iv);

        desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
        desc_layout.setOnClickListener(this);

    }

    public final void setDesc(CharSequence text, TextView.BufferType type) {
        desc.setText(text, type);
        // 重置为默认状态
        mState = COLLAPSIBLE_STATE_SPREAD;
        // For null or empty text the state is reset but no new layout pass is started, so the bar
        // keeps its previous visibility.
        if(text == null || "".equals(text)){
            return;
        }
        // 重新布局
        flag = false;
        // The ellipsis is removed before re-laying out so that the coming line count covers the
        // whole text, not an end-truncated layout.
        desc.setEllipsize(null);
        requestLayout();
    }

    public final void setDesc(CharSequence text) {
        desc.setText(text);
        // 重置为默认状态
        mState = COLLAPSIBLE_STATE_SPREAD;
        if(text == null || "".equals(text)){
            return;
        }
        // 重新布局
        flag = false;
        desc.setEllipsize(null);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        flag = false;
        desc.setEllipsize(null);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Changing maxLines inside the runnable causes another layout and another posted check.
        // That check returns at once because flag is already true.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if(flag){
                    return;
                }
                Logger.d(TAG, "requestLayout");
                flag = true;
                // Example: five lines of text in SPREAD state are clipped to two lines with an
                // ellipsis and the spread label, and mState becomes SHRINKUP. A click then shows
                // all five lines with the shrinkup label and sets mState back to SPREAD. With two
                // lines or fewer, the bar is hidden.
                if (desc != null && desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                    mState = COLLAPSIBLE_STATE_NONE;
                    desc_layout.setVisibility(View.GONE);
                    desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                } else if (mState == COLLAPSIBLE_STATE_SPREAD) {
                    desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                    desc.setEllipsize(TextUtils.TruncateAt.END);
                    desc_layout.setVisibility(View.VISIBLE);

                    descOp.setText(spread);
                    desc_op_iv
                            .setBackgroundResource(R.drawable.intro_down_btn);
                    mState = COLLAPSIBLE_STATE_SHRINKUP;
                } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                    desc.setMaxLines(Integer.MAX_VALUE);
                    desc_layout.setVisibility(View.VISIBLE);
                    descOp.setText(shrinkup);
                    desc_op_iv.setBackgroundResource(R.drawable.intro_up_btn);
                    mState = COLLAPSIBLE_STATE_SPREAD;
                }
            }
        }, 100);

    }

}
