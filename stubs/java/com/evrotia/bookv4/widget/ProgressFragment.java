// Stand-in for johnkil's android-progressfragment ProgressFragment (not served): a Fragment that shows a progress
// spinner until setContentShown(true) shows the view given to setContentView.
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class ProgressFragment extends Fragment {
    private View progressContainer;
    private FrameLayout contentContainer;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        contentContainer = new FrameLayout(getActivity());
        contentContainer.setVisibility(View.GONE);
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressContainer = new ProgressBar(getActivity());
        root.addView(progressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        contentView = view;
    }

    public void setContentShown(boolean shown) {
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
