package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.DateTextUtils;
import unnamed.SharedPrefsHelper;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

/**
 * VIP 等级：当前等级、总等级和下一等级的说明
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

    private TextView levelText;
    private TextView gradeText;
    private TextView nextGradeText;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UserInfoTask.USER_INFO_MESSAGE && msg.obj != null) {
                UserInfo userInfo = (UserInfo) msg.obj;
                levelText.setText(getString(R.string.vip_level, userInfo.level));
                gradeText.setText(getString(R.string.vip_grade, userInfo.all_grade));
                nextGradeText.setText(getString(R.string.vip_next_grade, userInfo.next_grade));
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.vip_title);
        levelText = (TextView) findViewById(R.id.tv_vip_level);
        gradeText = (TextView) findViewById(R.id.tv_vip_grade);
        nextGradeText = (TextView) findViewById(R.id.tv_vip_next_grade);
        String ggid = SharedPrefsHelper.getString2(this, "ggid");
        if (DateTextUtils.isBlank(ggid)) {
            levelText.setText(R.string.vip_login_first);
        } else {
            new UserInfoTask(this, handler, true).execute(ggid);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        }
    }
}
