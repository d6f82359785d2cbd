/*
 * Collects feedback text and a phone number and submits them through FeedbackTask, requiring a
 * stored ggid first. initViews prefills the phone field with the line number when the telephony
 * service returns one. On submit, a field that fails validation shakes and shows a tip; otherwise
 * the button is disabled and the task runs with the title bar's progress bar shown. submitHandler
 * hides the bar and re-enables the button, and clears the text only on success.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.FeedbackTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 意见反馈
 * 
 */
public class UserFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private String contentText;
	
	private String phoneNumber;
	private EditText contentEdit;
	private EditText phoneEdit;
	private Button submitButton;
	private ImageView closeIcon;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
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
		TitleBar bar = TitleBar.from(this);
		bar.bindLeftBtn(this);
		bar.setTitleText(R.string.feed_back);
		
		submitButton = (Button) findViewById(R.id.bt_feedback_submit_bt);
		contentEdit = (EditText) findViewById(R.id.ed_feed_content);
		phoneEdit = (EditText) findViewById(R.id.ed_feedback_phone);
		// The title bar's right-side progress bar serves as this screen's busy indicator.
		progressBar = bar.getRightBar();
		submitButton.setOnClickListener(this);
		
		// A null or empty line number leaves the phone field blank.
		TelephonyManager tm = (TelephonyManager)UserFeedbackActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getLine1Number() != null && !tm.getLine1Number().equals("")){
			phoneNumber = tm.getLine1Number();
			phoneEdit.setText(phoneNumber);
		}
	}

	private void validateAndSubmit() {
		contentText = contentEdit.getText().toString();
		phoneNumber = phoneEdit.getText().toString();
		// Content needs at least 5 characters, so "abcd" is rejected.
		if(TextUtils.isEmpty(contentText) || contentText.length() < 5){
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			contentEdit.setAnimation(shakeAnimation);
			contentEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, getString(R.string.feed_content_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		// A phone number is accepted only as 14 characters containing "+", or as 11 characters
		// without one; a 13-character string with "+" fails.
		if(TextUtils.isEmpty(phoneNumber) || !(phoneNumber.contains("+") && phoneNumber.length() == 14) && !(!phoneNumber.contains("+") && phoneNumber.length() == 11)){
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneEdit.setAnimation(shakeAnimation);
			phoneEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, getString(R.string.feed_phone_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		// Re-enabled by submitHandler when the task reports back.
		submitButton.setEnabled(false);
		sendFeedback();
	}

	private void sendFeedback() {
		progressBar.setVisibility(View.VISIBLE);
		new FeedbackTask(this, submitHandler).execute(new String[]{contentText, phoneNumber});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_feedback_submit_bt:
			// Without a ggid this opens login with frompage "comment", not for result, so the user
			// must tap submit again after signing in.
			String ggid = SharedPrefsHelper.getString2(this, "ggid");
			if (ggid == null || ggid.equals("")) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("frompage", "comment");
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			
			validateAndSubmit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also finishes explicitly and plays the reverse slide animation.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	private Handler submitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden for every message code before the code is examined.
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case 1001:
				// A null object counts as failure; only a true Boolean clears the text.
				final Boolean success = (Boolean)msg.obj;
				submitButton.setEnabled(true);
				if(msg.obj != null && success){
					
					contentEdit.setText("");
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_success, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}
			return false;
		}
	});

}
