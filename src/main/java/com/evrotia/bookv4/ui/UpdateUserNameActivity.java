/*
 * Screen for editing the user's nickname. The field is prefilled from the launching intent's
 * "name" extra with the cursor placed at the end, and a clear icon tracks whether the field has
 * text. Save rejects a blank name or one longer than 10 characters, hides the keyboard, and then
 * starts a NicknameTask with the stored ggid and the new name. The handler processes what 10001.
 * On success it shows a toast, sets a per-user flag under "task", copies the name into the
 * application's appConfig and closes the screen. On failure, or when there is no result, it shows
 * an error toast.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.NicknameTask;
import unnamed.StatisticsAgent;

/**
 * 个人资料修改昵称界面
 */
public class UpdateUserNameActivity extends BaseActivity implements
		View.OnClickListener {

    private ImageView titleIcon;
	private String userGgid;
	private ImageView clearIcon;
	private Button saveButton;
	private EditText nameEdit;
	private ReaderApplication app;

	/**
	 * Only what 10001 is handled. A failed ApiResponse shows ErrorMsg, while a null obj shows the
	 * modify_name_tip3 string instead.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:

				if (msg.obj != null) {
					ApiResponse response = (ApiResponse) msg.obj;
					if (response.Success) {
						Toast.makeText(UpdateUserNameActivity.this,
								response.Content, Toast.LENGTH_LONG).show();
						// The flag key is the ggid plus "_5", so ggid "abc" gives the key "abc_5".
						// It is written at most once: only when it is not yet true and the ggid is
						// known.
						boolean modifyNickName = SharedPrefsHelper.getBoolean2(
								UpdateUserNameActivity.this, "task", userGgid
								+ "_5");
						if (!modifyNickName && userGgid != null) {
							SharedPrefsHelper.putBoolean2(UpdateUserNameActivity.this,
									"task", userGgid
									+ "_5", true);
						}
						// The name is read from the field when the reply arrives, not from the
						// value that was sent. If the field is blank at that moment, the screen
						// stays open and appConfig is left unchanged.
						if (nameEdit.getText() != null
								&& !DateTextUtils.isBlank(nameEdit.getText().toString())) {
							app.appConfig.site_nick_name = nameEdit.getText()
									.toString();
							finish();
						}
					} else {

						Toast.makeText(UpdateUserNameActivity.this,
								response.ErrorMsg, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(UpdateUserNameActivity.this,
							getResources().getString(R.string.modify_name_tip3),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		initViews();
	}

	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.update_name);

		// The extra can be null when it is absent. setSelection is guarded so it is only called
		// with a real length, which puts the cursor after the last character.
		String name = getIntent().getStringExtra("name");
		app = ReaderApplication.getApplicationInstance();
		clearIcon = (ImageView) findViewById(R.id.iv_u_clear);
		saveButton = (Button) findViewById(R.id.bt_save);
		nameEdit = (EditText) findViewById(R.id.ed_bind_username);
		saveButton.setOnClickListener(this);
		clearIcon.setOnClickListener(this);
		nameEdit.setText(name);
		if (name != null)
			nameEdit.setSelection(name.length());
		userGgid = SharedPrefsHelper.getString2(
				UpdateUserNameActivity.this, "ggid");
		nameEdit.addTextChangedListener(new TextWatcher() {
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
				if (nameEdit.length() > 0) {
					clearIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.GONE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			// RESULT_OK is set before leaving, so the caller receives it whether or not a save
			// happened.
			setResult(RESULT_OK);
			onBackPressed();
			break;
		case R.id.iv_u_clear:
			nameEdit.setText("");
			break;

		case R.id.bt_save:
			// isBlank is used here, not an emptiness check, so a name made only of blanks is
			// treated as empty and rejected with modify_name_tip0.
			if (DateTextUtils.isBlank(nameEdit.getText().toString())) {
				Toast.makeText(UpdateUserNameActivity.this,
						getResources().getString(R.string.modify_name_tip0),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// length() counts UTF-16 chars, so a ten-character Chinese name passes and eleven
			// characters fail.
			if (nameEdit.getText().toString().length() > 10) {
				Toast.makeText(UpdateUserNameActivity.this,
						getResources().getString(R.string.modify_name_tip1),
						Toast.LENGTH_SHORT).show();
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The task receives the ggid first and the new name second, together with handler so
			// its reply lands in handleMessage.
			new NicknameTask(this, handler).execute(userGgid, nameEdit.getText()
					.toString());
			break;
		default:
			break;
		}
	}
}
