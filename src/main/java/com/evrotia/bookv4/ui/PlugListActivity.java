/*
 * Lists plugins: a PluginListTask fetches plugin items and posts them back to this activity's
 * Callback, which keeps the visible ones, appends a final "more plugins" entry and builds or
 * refreshes the PlugAdapter. The adapter also gets the installed packages that share the
 * "com.evrotia" user id, this app excluded. That package list is rebuilt on every resume after the
 * first load. When started with a backPackageName extra, back reports whether that package is now
 * installed, and a result for request 3 can send the user to the bookshelf.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.FontItem;
import unnamed.Logger;
import unnamed.PlugAdapter;
import unnamed.PlugPackageInfo;
import unnamed.PluginListTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 插件列表页
 * 
 * 
 */
public class PlugListActivity extends BaseActivity implements Callback, OnClickListener {

	/**
	 * Returned when backPackageName was given but that package is not installed.
	 */
	public static final int RESULT_NO_PLUG = -2;

	private static final String TAG = PlugListActivity.class.getSimpleName();
	private ListView plugList;
	private PlugAdapter adapter;
	/**
	 * Items are appended by each code 32 message and never cleared.
	 */
	private ArrayList<FontItem> plugins;
	private Handler messageHandler;
	private PluginListTask loadTask;
	private ProgressBar progressBar;
	private TextView tipsText;

	/**
	 * Null when the extra is absent; onBackPressed tests it with isBlank.
	 */
	private String backPackageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug);
		initView();
		Logger.log(TAG, "savedInstanceState:" + savedInstanceState);
		loadPlugins();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.user_plug_in);

		// Handler(Callback) binds to the looper of the creating thread, so list results reach
		// handleMessage on the UI thread.
		messageHandler = new Handler(this);
		plugins = new ArrayList<FontItem>();
		plugList = (ListView) findViewById(R.id.plug_list);
		progressBar = titleBar.getRightBar();
		tipsText = (TextView) findViewById(R.id.plugin_tips_tv);

		View view = new View(this);
		plugList.addFooterView(view);
		
		this.backPackageName = getIntent().getStringExtra("backPackageName");
	}

	/**
	 * 更新列表
	 */
	private void loadPlugins() {
		progressBar.setVisibility(View.VISIBLE);
		loadTask = new PluginListTask(messageHandler);
		loadTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
		// The adapter exists only after the first list result, so the first resume skips this;
		// later resumes refresh the installed-package list.
		if (adapter != null) {
			adapter.setPlugins(findPlugPackages());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	/**
	 * 查找与本应用共享 userId 的已安装插件
	 */
	private List<PlugPackageInfo> findPlugPackages() {
		List<PackageInfo> list = getPackageManager().getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		List<PlugPackageInfo> packageList = new ArrayList<PlugPackageInfo>();
		for (PackageInfo packageInfo : list) {
			String packageName = packageInfo.packageName;
			// A package counts as a plugin only if its shared user id is exactly "com.evrotia" and
			// it is not this app itself.
			if ("com.evrotia".equals(packageInfo.sharedUserId)
					&& !"com.evrotia.bookv4".equals(packageName)) {
				PlugPackageInfo plugPackageInfo = new PlugPackageInfo();
				plugPackageInfo.setPakageName(packageName);
				packageList.add(plugPackageInfo);
			}
		}
		return packageList;
	}

	private void refreshList() {
		if (adapter == null) {
			// The first result builds the adapter; later calls only notify it, relying on plugins
			// having been changed in place.
			adapter = new PlugAdapter(this, plugins, findPlugPackages());
			plugList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		tipsText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// A result is set only when a backPackageName was supplied; otherwise the default result
		// stands.
		if (!DateTextUtils.isBlank(backPackageName)) {
			if (ReaderApplication.getApplicationInstance().isPackageInstalled(backPackageName)) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(RESULT_NO_PLUG);
			}
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 32 carries an ArrayList<FontItem> in obj; a null obj only hides the progress bar.
		if (msg.what == 32) {
			if (msg.obj != null) {
				for (FontItem item : (ArrayList<FontItem>) msg.obj) {
					// Only items whose isHide is "0" are shown.
					if (item.isHide.equals("0")) {
						plugins.add(item);
					}
				}
				// A trailing entry with only a Title is added after each loaded batch.
				FontItem fontItem = new FontItem();
				fontItem.Title = getString(R.string.more_plugin);
				plugins.add(fontItem);
				refreshList();
			}
			progressBar.setVisibility(View.GONE);
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request 3, a non-blank SDPATH replaces DisplayHelper.sdPath; if hasImport is true,
		// the bookrack refresh flag is set and MainActivity opens on the bookshelf before this
		// screen finishes.
		case 3:
			// A result without data is ignored.
			if (data == null) {
				return;
			}
			String path = data.getStringExtra("SDPATH");
			if (!DateTextUtils.isBlank(path)) {
				DisplayHelper.sdPath = path;
			}
			if (data.getBooleanExtra("hasImport", false)) {
				SharedPrefsHelper.putBoolean2(
						getApplicationContext(),
						"bookrack",
						"refresh_bookrack", true);
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("onbookshelf", 1);
				startActivity(intent);
				finish();
			}
			break;
                default:
                    break;
		}
	}

}
