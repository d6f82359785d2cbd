/*
 * LinearLayout that inflates the progress layout into itself and keeps its tv_progress TextView in
 * a public field, so callers can change the label through SetProgressText.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

public class LoadingContentView extends LinearLayout {
    public TextView tvprogress;
	
	public LoadingContentView(Context context)
	{
		// Passing null attrs routes the code-only constructor into the inflating one.
		this(context, null);
	}
	
	public LoadingContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Attaching to this (true) makes the inflated views children of this layout, which is why
		// findViewById on the next line can find tv_progress.
		LayoutInflater.from(context).inflate(R.layout.progressbar_layout,
				this, true);
    tvprogress = ((TextView) findViewById(R.id.tv_progress));
	}
	
	public void SetProgressText(String paramString)
	{
		this.tvprogress.setText(paramString);
	}
}
