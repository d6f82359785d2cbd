/*
 * A settings screen with four entries, all handled in onClick: reading settings, about, an update
 * check and account switching. The update check sends the stored book's id (or 0), the version
 * type and the channel from AppConfig to AppUpdater. Account switching opens login for a result,
 * and a successful login closes this screen as well.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.BookDetail;
import unnamed.AppConfig;
import unnamed.AppUpdater;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.StatisticsAgent;

public class SettingActivity extends BaseActivity implements  View.OnClickListener{

    private AppConfig accountManager;
    /**
     * Request code for the login screen; onActivityResult closes settings only when this request
     * comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_LOGIN = 11032;
	private View checkNewButton;
	private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_setting);
        accountManager = AppConfig.getInstance();    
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
    
    private void initViews(){
    	TitleBar titlebar=TitleBar.from(this);
    	titlebar.setTitleText(R.string.book_read_tv_setting);
    	titlebar.bindLeftBtn(this);
		View read_setButton = findViewById(R.id.bt_read_set);
		View aboutButton = findViewById(R.id.bt_about);
		checkNewButton = findViewById(R.id.bt_check_new);
		View changeButton = findViewById(R.id.bt_change);
		versionText = (TextView)findViewById(R.id.tv_version);
		read_setButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		checkNewButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		// Shows the installed version name from AppConfig's package info.
		versionText.setText(getString(R.string.current_version, accountManager.getPackageInfo().versionName));
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_check_new: // 检查更新
			int bid;
			// Uses the locally stored book's id, or 0 when no book is stored.
			BookDetail book = new BookInfoAndCollectionLoader(this, 0, null).readLocalBookInfo(this);
			if (book != null){
				bid = book.BookId;
			}else{
				bid = 0;
			}
			
			String vType = accountManager.getVersionType();
			int cId = accountManager.getChannelId();
			
			// When the version_type string resource is all_book, the book id is replaced by a
			// fixed value.
			if("all_book".equals(getString(R.string.version_type))){
				bid = 10000000;
			}
			
			AppUpdater.getInstance().checkForUpdate(this, true, bid,vType, cId, checkNewButton);	
			break;
		case R.id.bt_read_set:
			Intent intent = new Intent(SettingActivity.this,ReadSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_about:
			Intent intent2 = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.bt_change:
			StatisticsAgent.onEvent(this, "switch_account");
			Intent intent3 = new Intent(SettingActivity.this,UserLoginActivity.class);
			intent3.putExtra("frompage", "setting");
			// Started for a result so that a completed login can close this screen too.
			startActivityForResult(intent3, REQUEST_CODE_LOGIN);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_LOGIN&&resultCode==RESULT_OK){
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in,
				R.anim.push_right_out);
	}
}
