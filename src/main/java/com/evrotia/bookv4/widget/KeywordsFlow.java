package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 热词飞入：把喂进来的关键词摆成可点的文字，带飞入动画，点击交给监听者
 */
public class KeywordsFlow extends FrameLayout {
    public static final int MAX = 10;
    public static final int ANIMATION_IN = 1;
    private List<String> keywords = new ArrayList<String>();
    private long duration = 800;
    private OnClickListener itemClickListener;
    private Random random = new Random();
    private int animType;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean feedKeyword(String keyword) {
        if (keyword == null || keywords.size() >= MAX || keywords.contains(keyword)) {
            return false;
        }
        keywords.add(keyword);
        return true;
    }

    public boolean go2Show(int animType) {
        this.animType = animType;
        removeAllViews();
        int count = keywords.size();
        for (int i = 0; i < count; i++) {
            TextView txt = new TextView(getContext());
            txt.setText(keywords.get(i));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(6));
            txt.setSingleLine(true);
            txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int rowHeight = getHeight() > 0 && count > 0 ? getHeight() / count : 0;
            lp.topMargin = rowHeight * i;
            lp.leftMargin = getWidth() > 0 ? random.nextInt(Math.max(1, getWidth() / 2)) : 0;
            addView(txt, lp);
            if (animType == ANIMATION_IN) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(new AlphaAnimation(0f, 1f));
                set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                set.setDuration(duration);
                txt.startAnimation(set);
            }
        }
        return count > 0;
    }

    /** 词在量出大小前就摆了时，量出后按大小重摆一次 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 && h > 0 && getChildCount() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    go2Show(animType);
                }
            });
        }
    }
}
