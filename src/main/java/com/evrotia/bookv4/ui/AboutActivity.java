package com.evrotia.bookv4.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.AdviceTask;
import unnamed.ShareContent;

/**
 * 关于我们：版本号和服务器上的介绍（About/detailBytid 中 type 为 2 的一条）
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView aboutTitle;
    private TextView aboutContent;

    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == AdviceTask.MESSAGE_WHAT && msg.obj != null) {
                for (ShareContent content : (List<ShareContent>) msg.obj) {
                    if ("2".equals(content.type)) {
                        aboutTitle.setText(content.title);
                        aboutContent.setText(content.content);
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.about_title);
        aboutTitle = (TextView) findViewById(R.id.tv_about_title);
        aboutContent = (TextView) findViewById(R.id.tv_about_content);
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        try {
            versionText.setText(getString(R.string.about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AdviceTask(this, handler).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        }
    }
}
