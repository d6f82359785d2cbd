package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

/**
 * 页面基类：提示语，以及收到广播就关闭页面
 */
public class BaseActivity extends Activity {
    private BroadcastReceiver finishReceiver;

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showTipsToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void registerFinishReceiver(String action) {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishReceiver, new IntentFilter(action));
    }

    public void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }
}
