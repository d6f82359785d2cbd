/*
 * Shows one confirmation dialog for either listening or downloading, chosen by the int "type"
 * extra (0 listen, 1 download), which picks the text on the message and both buttons. On confirm
 * it returns RESULT_OK with the caller's "position" extra (plus "start" and "end" for downloads)
 * and sets a done-flag in the "check" preferences. Any handled click then stores the checkbox
 * state for that type and closes the dialog.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import unnamed.SharedPrefsHelper;
import unnamed.DisplayHelper;
import unnamed.StatisticsAgent;

/**
 * 
 * 听书 和 下载 提示，两个提示框没有区分成了一个
 * 
 */
public class ListenDownloadTipActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes for callers' startActivityForResult; ListenEverActivity matches
	 * REQUEST_LISTEN_TIP in its onActivityResult.
	 */
	public static final int REQUEST_LISTEN_TIP = 10003;
	public static final int REQUEST_DOWNLOAD_TIP = 10005;
	public static final int REQUEST_CONFIRM = 10007;
	private Button okButton;
	private Button cancelButton;
	private CheckBox checkBox;
	private TextView messageView;
	/**
	 * Mirrors the checkbox so onClick can persist it without reading the view.
	 */
	private boolean checked;
	private int type;
	private int start;
	private int end;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 夜间模式
		super.onCreate(savedInstanceState);
		// The night theme is applied before setContentView, because the layout takes its styling
		// from the theme in effect when it is inflated.
		if (DisplayHelper.getInstance(this).getBoolean("nightstyle", false))
				setTheme(R.style.popNightStyle);
		setContentView(R.layout.activity_listen_download);
		// Full width, height wrapped to content, so the activity sits like a bottom dialog rather
		// than filling the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}
	
	private void initViews() {
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
		start = getIntent().getIntExtra("start", 0);
		end = getIntent().getIntExtra("end", 0);
		messageView = (TextView) findViewById(R.id.text);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		okButton = (Button) findViewById(R.id.button_ok);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked = isChecked;
			}
		});
		View view = findViewById(R.id.reward_above);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		view.setOnClickListener(this);
		// 判断是否是 听书 或 下载
		if (type == 0) {
			messageView.setText(R.string.listen_tip);
			okButton.setText(R.string.listen_ok);
			cancelButton.setText(R.string.listen_cancel);
		} else if (type == 1) {
			messageView.setText(R.string.download_tip);
			okButton.setText(R.string.download_ok);
			cancelButton.setText(R.string.download_cancel_);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.button_cancel:
			setResult(RESULT_CANCELED);
			break;
		// This case has no break and falls into default, which only breaks, so control still
		// reaches the checkbox save below.
		case R.id.button_ok:
			// 听书
			if (type == 0) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				SharedPrefsHelper.putBoolean2(this, "check", "listen_flag", true);
			// 下载
			} else if (type == 1) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				setResult(RESULT_OK, intent);
				SharedPrefsHelper.putBoolean2(this, "check", "download_flag", true);
			}
		default:
			break;
		}
		// 保存勾选状态
		if (type == 0) {
			if (checked) {
				SharedPrefsHelper.putBoolean2(this, "check", "listen_check", true);
			} else {
				SharedPrefsHelper.putBoolean2(this, "check", "listen_check", false);
			}
		} else if (type == 1) {
			if (checked) {
				SharedPrefsHelper.putBoolean2(this, "check", "download_check", true);
			} else {
				SharedPrefsHelper.putBoolean2(this, "check", "download_check", false);
			}
		}
		// Finishes through onBackPressed so the closing animation below is always used.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}
}
