/*
 * Error panel inflated from view_err_layout. The message text and both buttons are public so that
 * callers can set text and attach listeners. SetMsgText shows exactly one button: refresh when
 * isContinues is true, network settings otherwise.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import com.bumptech.glide.Glide;

/**
 * 错误处理面板
 * 
 */
public class ErrMsgView extends LinearLayout {
	public ImageView refreshBt, netSetBt;
	private ImageView headView;
	public TextView tv_msg;

	public ErrMsgView(Context context) {
		this(context, null);
	}

	public ErrMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_err_layout, this, true);
		tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		refreshBt = (ImageView) this.findViewById(R.id.read_errmsg_refresh);
		netSetBt = (ImageView) findViewById(R.id.read_net_setting);
		headView = (ImageView) findViewById(R.id.imageView1);
	}

	/**
	 * Glide loads the error icon into headView, with the load tied to the given context.
	 */
	public void setHeadView(Context context) {
		Glide.with(context).load(R.drawable.icon_net_error).into(headView);
	}

	public void SetMsgText(String msg, boolean isContinues) {
		tv_msg.setText(msg);
		if (isContinues) {
			// Only the VISIBLE and GONE states are switched. A button left INVISIBLE elsewhere is
			// not changed by either branch.
			if (netSetBt.getVisibility() == VISIBLE) {
				netSetBt.setVisibility(GONE);
			}
			if (refreshBt.getVisibility() == View.GONE) {
				refreshBt.setVisibility(View.VISIBLE);
			}
		} else {
			if (netSetBt.getVisibility() == View.GONE) {
				netSetBt.setVisibility(View.VISIBLE);
			}
			if (refreshBt.getVisibility() == View.VISIBLE) {
				refreshBt.setVisibility(View.GONE);
			}
		}
	}
}
