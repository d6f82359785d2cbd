/*
 * Error panel that inflates its own layout into itself and shows a message text, plus a second
 * text view that callers show or hide.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * 错误处理面板
 *
 *
 */
public class ErrNetMsgView extends LinearLayout{
	private TextView tv_msg, tv_tel;

	public ErrNetMsgView(Context context) {
		this(context, null);
	}

	public ErrNetMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated children searchable by the findViewById calls
		// below.
		LayoutInflater.from(context).inflate(R.layout.view_err_net_layout, this, true);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
	}

	public void SetMsgText(String msg, boolean flag){
		tv_msg.setText(msg);
		// GONE, unlike INVISIBLE, frees the hidden view's space in the layout.
		if(!flag){
			tv_tel.setVisibility(GONE);
		}else{
			tv_tel.setVisibility(VISIBLE);
		}
	}
}
