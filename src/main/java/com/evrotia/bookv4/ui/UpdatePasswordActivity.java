/*
 * Screen for changing the account password, with three fields for the current password, the new
 * one and its repeat. Each field has a clear icon that is visible only while that field holds
 * text. Tapping save runs a chain of checks in onClick. Each check that fails shows a toast, moves
 * focus to the field it is about and returns early. Only when every check passes does
 * updatePassword start an UpdatePasswordTask, which is handed the shared handler. That handler
 * reacts to messages with what 100011 carrying an ApiResponse: it closes the screen on success and
 * shows the response content as a toast in either case.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.CacheStore;
import unnamed.UpdatePasswordTask;
import unnamed.StatisticsAgent;

/**
 *修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener{

    private ImageView titleIcon;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText newPasswordAgainEdit;
	private ImageView oldPasswordClearIcon;
	private ImageView newPasswordClearIcon;
	private ImageView newPasswordAgainClearIcon;
	private Button saveButton;
	private UpdatePasswordTask passwordTask;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, the main thread. Only what 100011 is handled and obj must be an ApiResponse; any
	 * other code falls through to default.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100011:
				ApiResponse mResponse = (ApiResponse) msg.obj;
				
				// A null response is dropped without any message. On success finish() runs first
				// and the toast still shows, because finishing does not destroy the activity
				// immediately. Content is used as the toast text for both success and failure.
				if (mResponse != null) {
					if (mResponse.Success) {
						finish();
					}
					Toast.makeText(UpdatePasswordActivity.this,
							mResponse.Content, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, and that is the
			// default no-op.
			return false;
		}
	});



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initViews();

	}

	/**
	 * Must run after setContentView, because every findViewById here resolves against that layout.
	 * The save button, the three clear icons and the title bar's left button are all routed to
	 * this activity's onClick.
	 */
	private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.update_password);
		oldPasswordEdit = (EditText) findViewById(R.id.ed_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.ed_new_password);
		newPasswordAgainEdit = (EditText) findViewById(R.id.ed_new_password_again);
		oldPasswordClearIcon = (ImageView) findViewById(R.id.iv_first_clear);
		newPasswordClearIcon = (ImageView) findViewById(R.id.iv_second_clear);
		newPasswordAgainClearIcon = (ImageView) findViewById(R.id.iv_third_clear);
		
		saveButton = (Button) findViewById(R.id.bt_save);
		
		saveButton.setOnClickListener(this);
		
		oldPasswordClearIcon.setOnClickListener(this);
		newPasswordClearIcon.setOnClickListener(this);
		newPasswordAgainClearIcon.setOnClickListener(this);
		
		oldPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Updating visibility after every edit keeps the icon in step with the field. This
			// includes setText("") from onClick, which empties the field and so hides the icon
			// again.
			@Override
			public void afterTextChanged(Editable s) {
				if (oldPasswordEdit.length()>0) {
					oldPasswordClearIcon.setVisibility(View.VISIBLE);
				}else {
					oldPasswordClearIcon.setVisibility(View.GONE);
				}
				
			}
		});
		
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (newPasswordEdit.length()>0) {
					newPasswordClearIcon.setVisibility(View.VISIBLE);
				}else {
					newPasswordClearIcon.setVisibility(View.GONE);
				}
				
			}
		});
		
		newPasswordAgainEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (newPasswordAgainEdit.length()>0) {
					newPasswordAgainClearIcon.setVisibility(View.VISIBLE);
				}else {
					newPasswordAgainClearIcon.setVisibility(View.GONE);
				}
				
			}
		});
		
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



	/**
	 * A single listener serves every clickable view and dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.iv_first_clear:
			// Clearing the field fires its TextWatcher, which then hides this icon.
			oldPasswordEdit.setText("");
			break;
		case R.id.iv_second_clear:
			newPasswordEdit.setText("");
			break;
		case R.id.iv_third_clear:
			newPasswordAgainEdit.setText("");
			break;
		case R.id.bt_save:
			
			// The save checks run in this order and stop at the first failure, so the user only
			// ever sees one message at a time.
			String oldPassword = oldPasswordEdit.getText().toString();
			String newPassword = newPasswordEdit.getText().toString();
			String newPasswordAgain = newPasswordAgainEdit.getText().toString();
			
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(this, "密码不能低于6位数",Toast.LENGTH_SHORT).show();
				oldPasswordEdit.requestFocus();
				return;
			}
			
			// The new password needs at least 6 characters, so "abc12" (length 5) stops here and
			// focus moves to the new-password field.
			if (newPassword.length()<6) {
				Toast.makeText(this, "新密码不能低于6位数",Toast.LENGTH_SHORT).show();
				newPasswordEdit.requestFocus();
				return;
			}
			
			if (TextUtils.isEmpty(newPasswordAgain)&&oldPassword.length()>6&&newPasswordAgain.length()<19) {
				Toast.makeText(this, "新密码不能低于6位数",Toast.LENGTH_SHORT).show();
				newPasswordAgainEdit.requestFocus();
				return;
			}
			
			// String.equals compares character by character, so a difference in case or one extra
			// trailing space counts as a mismatch.
			if (!newPassword.equals(newPasswordAgain)) {
				Toast.makeText(this, "两次密码必须一样",Toast.LENGTH_SHORT).show();
				newPasswordAgainEdit.requestFocus();
				return;
			}
			
			updatePassword(oldPassword, newPassword, newPasswordAgain);
			
			break;

		default:
			break;
		}

	}



	/**
	 * Stores the task in passwordTask and starts it with all three values. The outcome is not
	 * returned here; the task is given handler so it can report back.
	 */
	private void updatePassword(String oldPassword,String newPassword,String newPasswordAgain) {

		passwordTask = new UpdatePasswordTask(UpdatePasswordActivity.this,
				handler,oldPassword,newPassword,newPasswordAgain);
		passwordTask.execute();

	}



	private void openRegisterIfLoggedIn() {

        boolean isLogin = CacheStore.getInstance().contains("ggid");
        boolean hasUser = CacheStore.getInstance().contains("user_info");

		if (hasUser && isLogin) {
			Intent intent = new Intent(UpdatePasswordActivity.this, UserRegistActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

		}

	}

}
