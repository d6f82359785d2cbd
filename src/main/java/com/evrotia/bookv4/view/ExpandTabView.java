package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

import unnamed.Displayable;

/**
 * 下拉筛选栏：每个标签按下时在下方弹出它的面板，再按或返回时收起
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
    private ArrayList<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
    private ArrayList<View> panes = new ArrayList<View>();
    private PopupWindow popupWindow;
    private int selectPosition = -1;
    private OnShowOrHideListener onShowOrHideListener;

    public interface OnShowOrHideListener {
        void onShow(boolean isShow);
    }

    public ExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnShowOrHideListener(OnShowOrHideListener listener) {
        this.onShowOrHideListener = listener;
    }

    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        removeAllViews();
        toggleButtons.clear();
        panes.clear();
        Context context = getContext();
        for (int i = 0; i < viewArray.size(); i++) {
            final int position = i;
            ToggleButton tButton = new ToggleButton(context);
            String text = i < textArray.size() ? textArray.get(i) : "";
            tButton.setText(text);
            tButton.setTextOn(text);
            tButton.setTextOff(text);
            addView(tButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            toggleButtons.add(tButton);
            panes.add(viewArray.get(i));
            tButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectPosition == position) {
                        onPressBack();
                    } else {
                        showPane(position);
                    }
                }
            });
        }
    }

    private void showPane(int position) {
        hidePane();
        selectPosition = position;
        for (int i = 0; i < toggleButtons.size(); i++) {
            toggleButtons.get(i).setChecked(i == position);
        }
        View pane = panes.get(position);
        if (pane.getParent() instanceof ViewGroup) {
            ((ViewGroup) pane.getParent()).removeView(pane);
        }
        popupWindow = new PopupWindow(pane, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
        if (pane instanceof Displayable) {
            ((Displayable) pane).show();
        }
        popupWindow.showAsDropDown(this);
        if (onShowOrHideListener != null) {
            onShowOrHideListener.onShow(true);
        }
    }

    private void hidePane() {
        if (selectPosition >= 0 && selectPosition < panes.size()) {
            View pane = panes.get(selectPosition);
            if (pane instanceof Displayable) {
                ((Displayable) pane).hide();
            }
            toggleButtons.get(selectPosition).setChecked(false);
        }
        selectPosition = -1;
        if (popupWindow != null) {
            PopupWindow window = popupWindow;
            popupWindow = null;
            window.dismiss();
        }
    }

    /**
     * 有面板弹出时收起它并返回 true
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            hidePane();
            if (onShowOrHideListener != null) {
                onShowOrHideListener.onShow(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow = null;
            hidePane();
            if (onShowOrHideListener != null) {
                onShowOrHideListener.onShow(false);
            }
        }
    }
}
