/*
 * Font picker that lists fonts in a two-column grid. onCreate builds the grid around an adapter
 * that starts with no data, and then starts FontListTask. The handler, which is also given to the
 * adapter, replaces the data when a message with what 81 carries a list. On leaving, by either
 * back path, the adapter's selected position and title are saved under "setting", and the selected
 * entry's download URL is returned to the caller as "path" with result code 1003.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.FontAdapter;
import unnamed.FontItem;
import unnamed.SharedPrefsHelper;
import unnamed.FontListTask;
import unnamed.StatisticsAgent;

public class UseFontActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView fontList;
    private FontAdapter fontAdapter;
    private List<FontItem> fonts;
    /**
     * Only what 81 is handled, and only when obj is non-null; otherwise the grid keeps its current
     * data. obj is cast unchecked to List<FontItem>.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 81:
                    if (msg.obj != null) {
                        fonts = (List<FontItem>) msg.obj;
                        fontAdapter.setData(fonts);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_font);
        initViews();
        // initViews must come first, because the handler calls fontAdapter.setData and the adapter
        // has to exist before any reply arrives.
        loadFonts();
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.font);
        titleBar.bindLeftBtn(this);

        fontList = (RecyclerView) findViewById(R.id.recycle_view);
        fontList.setLayoutManager(new GridLayoutManager(this, 2));
        // fonts is still null at this point; the adapter receives real items only later, through
        // setData in the handler.
        fontAdapter = new FontAdapter(this, handler, fonts);
        fontList.setAdapter(fontAdapter);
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

    private void loadFonts() {
        FontListTask task = new FontListTask(this, handler);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                // The transition is applied after onBackPressed, which has already saved the
                // choice and set the result.
                this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Runs for both the system back key and the bt_back click. The selection is saved only if the
     * adapter was created.
     */
    @Override
    public void onBackPressed() {
        if (fontAdapter != null) {
            String name = fontAdapter.getSelectedTitle();
            int position = fontAdapter.getSelectedPosition();
            // Position and title are stored as two separate keys, "font" and "font_name", in the
            // "setting" file.
            SharedPrefsHelper.putInt2(UseFontActivity.this, "setting", "font", position);
            SharedPrefsHelper.putString2(UseFontActivity.this, "setting", "font_name", name);
            Intent intent = new Intent();
            // The download URL is looked up by the selected position at the moment of leaving, not
            // when the font was tapped.
            intent.putExtra("path", fontAdapter.getDownloadUrl(position));
            setResult(1003, intent);
        }
        super.onBackPressed();
    }
}
