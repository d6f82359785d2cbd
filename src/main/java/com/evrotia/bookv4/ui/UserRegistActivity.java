package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import unnamed.ApiResponse;
import unnamed.RegisterTask;
import unnamed.SmsCodeTask;

/**
 * 手机号注册：取短信验证码，再以手机号、验证码和密码注册
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ApiResponse response = (ApiResponse) msg.obj;
            if (response == null) {
                Toast.makeText(UserRegistActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (msg.what == RegisterTask.MSG_REGISTER && response.Success) {
                setResult(RESULT_OK);
                finish();
                return false;
            }
            Toast.makeText(UserRegistActivity.this, response.Success ? response.Content : response.ErrorMsg,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        passwordEdit = (EditText) findViewById(R.id.ed_password);
        findViewById(R.id.bt_get_code).setOnClickListener(this);
        findViewById(R.id.bt_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.regist_phone_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.bt_get_code:
                new SmsCodeTask(handler, "1").execute(phone);
                break;
            case R.id.bt_regist:
                String password = passwordEdit.getText().toString();
                if (password.length() < 6) {
                    Toast.makeText(this, R.string.regist_password_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                new RegisterTask(this, handler).execute(phone, password, phone, codeEdit.getText().toString());
                break;
            default:
                break;
        }
    }
}
