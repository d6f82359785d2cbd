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

import unnamed.ApiResponse;
import unnamed.MobileVerifyTask;
import unnamed.SmsCodeTask;

/**
 * 绑定手机号：获取短信验证码并验证，结果以 "hasSuccess"、"phone" 返回
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private boolean hasSuccess;
    private String phone;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ApiResponse response = (ApiResponse) msg.obj;
            if (response == null) {
                Toast.makeText(BindPhoneActivity.this, R.string.regist_net_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            switch (msg.what) {
                case SmsCodeTask.MSG_SMS:
                    Toast.makeText(BindPhoneActivity.this,
                            response.Content, Toast.LENGTH_SHORT).show();
                    break;
                case MobileVerifyTask.MSG_VERIFY:
                    if (response.Success) {
                        hasSuccess = true;
                        Toast.makeText(BindPhoneActivity.this, response.Content, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(BindPhoneActivity.this, response.Content, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_bind_phone);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.bind_phone_title);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        ((Button) findViewById(R.id.bt_get_code)).setOnClickListener(this);
        ((Button) findViewById(R.id.bt_bind)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        } else if (v.getId() == R.id.bt_get_code) {
            new SmsCodeTask(handler, "2").execute(phoneEdit.getText().toString().trim());
        } else if (v.getId() == R.id.bt_bind) {
            phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            new MobileVerifyTask(this, handler).execute(phone, code, code);
        }
    }

    /** 返回时总带上结果，调用方直接读取 */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("hasSuccess", hasSuccess);
        if (hasSuccess) {
            data.putExtra("phone", phone);
        }
        setResult(hasSuccess ? RESULT_OK : RESULT_CANCELED, data);
        super.finish();
    }
}
