package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.google.gson.Gson;

import unnamed.ApiResponse;
import unnamed.LoginResult;
import unnamed.RegisterTask;
import unnamed.SharedPrefsHelper;
import unnamed.SmsCodeTask;

/**
 * 手机号注册：获取短信验证码，填写密码注册，成功后即登录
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
                Toast.makeText(UserRegistActivity.this, R.string.regist_net_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            switch (msg.what) {
                case SmsCodeTask.MSG_SMS:
                    Toast.makeText(UserRegistActivity.this,
                            response.Content, Toast.LENGTH_SHORT).show();
                    break;
                case RegisterTask.MSG_REGISTER:
                    if (response.Success) {
                        LoginResult result = new Gson().fromJson(response.Content, LoginResult.class);
                        SharedPrefsHelper.putString3(UserRegistActivity.this, "ggid", result.ggid_code);
                        sendBroadcast(new Intent("register"));
                        Toast.makeText(UserRegistActivity.this, R.string.regist_succeed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(UserRegistActivity.this, response.Content, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_user_regist);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.regist_title);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        passwordEdit = (EditText) findViewById(R.id.ed_password);
        ((Button) findViewById(R.id.bt_get_code)).setOnClickListener(this);
        ((Button) findViewById(R.id.bt_regist)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        } else if (v.getId() == R.id.bt_get_code) {
            new SmsCodeTask(handler, "1").execute(phone);
        } else if (v.getId() == R.id.bt_regist) {
            String code = codeEdit.getText().toString().trim();
            new RegisterTask(this, handler).execute(phone, passwordEdit.getText().toString(), code, code);
        }
    }
}
