/*
 * Lists plugin entries from a FontItem list and marks each one as installed or installable;
 * installed ones can be opened, and missing ones can be downloaded and installed. Install state
 * comes from a PlugPackageInfo list matched against fixed package names: updatePluginFlag turns
 * this into five flags and also writes them to shared preferences, and setPlugins repeats that and
 * redraws. A tap on an uninstalled row opens a CommonDialog whose button comes back through
 * onDialogClick, which starts a DownloadTask that reports to this adapter's Handler. handleMessage
 * then renames the downloaded file to .apk and opens it with the package-archive MIME type.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlugAdapter extends BaseAdapter implements Handler.Callback,
		CommonDialog.OnDownloadDialogListener {
	/**
	 * The order matters: getView picks index Id minus one, so entry 0 serves Id 1, entry 1 Id 2,
	 * and so on across the six icons.
	 */
	private List<Drawable> pluginIcons;

	/**
	 * Built with this adapter as its callback, so messages posted by DownloadTask arrive in
	 * handleMessage on the thread that created the adapter.
	 */
	private Handler handler;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<FontItem> items;

	/**
	 * Of the five flags, only the native reader, transcoding and voice flags change what getView
	 * shows; all five are stored to preferences.
	 */
	private boolean hasNativeReader = false; // 本地小说阅读器
	private boolean hasFontPlugin = false; // 字体美化
	private boolean hasThemePlugin = false; // 主题美化
	private boolean hasVoicePlugin = false; // 听书
	private boolean hasTranscodingPlugin = false; // 闪电转码

	public PlugAdapter(Context context, ArrayList<FontItem> items,
			List<PlugPackageInfo> lstPlugs) {
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Creating a Handler this way needs a Looper on the calling thread, so the adapter has to
		// be built on a looper thread such as the UI thread.
		handler = new Handler(this);

		updatePluginFlag(lstPlugs);
		loadIcons();
	}

	private void updatePluginFlag(List<PlugPackageInfo> lstPlugs) {
		// A null list skips both the reset and the preference writes, so the flags and the stored
		// values keep their earlier state.
		if (lstPlugs != null) {
			// The flags are reset first so that a plugin missing from the new list reads as not
			// installed.
			hasNativeReader = false;
			hasFontPlugin = false;
			hasThemePlugin = false;
			hasVoicePlugin = false;
			hasTranscodingPlugin = false;
			// Each package name is matched exactly. Entries with other names are ignored, and a
			// duplicate just sets the same flag again.
			for (PlugPackageInfo info : lstPlugs) {
				if ("com.evrotia.nativereaderplugin".equals(info
						.getPakageName())) {
					hasNativeReader = true;
				} else if ("com.evrotia.fontplugin".equals(info.getPakageName())) {
					hasFontPlugin = true;
				} else if ("com.evrotia.themeplugin".equals(info
						.getPakageName())) {
					hasThemePlugin = true;
				} else if ("com.evrotia.voicebookplugin".equals(info
						.getPakageName())) {
					hasVoicePlugin = true;
				} else if ("com.evrotia.transcodingplugin".equals(info
						.getPakageName())) {
					hasTranscodingPlugin = true;
				}
			}

			// On every non-null update, each flag is written as true or false to the bookrack
			// store under its own key.
			if (hasNativeReader) {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"native_plug", true);
			} else {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"native_plug", false);
			}

			if (hasFontPlugin) {
				SharedPrefsHelper.putBoolean2(context, "bookrack", "font_plug",
						true);
			} else {
				SharedPrefsHelper.putBoolean2(context, "bookrack", "font_plug",
						false);
			}

			if (hasThemePlugin) {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"theme_plug", true);
			} else {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"theme_plug", false);
			}

			if (hasVoicePlugin) {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"voicebook_plug", true);
			} else {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"voicebook_plug", false);
			}

			if (hasTranscodingPlugin) {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"transcoding_plug", true);
			} else {
				SharedPrefsHelper.putBoolean2(context, "bookrack",
						"transcoding_plug", false);
			}
		}
	}

	/**
	 * Recomputes the flags from a fresh package list, then redraws the rows so that install
	 * buttons turn into open actions.
	 */
	public void setPlugins(List<PlugPackageInfo> lstPlugins) {
		updatePluginFlag(lstPlugins);
		notifyDataSetChanged();
	}

	/**
	 * Loads the six icons once. Each icon's bounds are set to its minimum size, because
	 * setCompoundDrawables draws a drawable only when it has bounds.
	 */
	private void loadIcons() {
		pluginIcons = new ArrayList<Drawable>();
		// 小说阅读器
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.read_plug);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		pluginIcons.add(drawable);
		// 闪电转码
		Drawable drawable1 = context.getResources().getDrawable(
				R.drawable.transcoding_plug);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		pluginIcons.add(drawable1);
		// 听书
		Drawable drawable2 = context.getResources().getDrawable(
				R.drawable.voice_plug);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		pluginIcons.add(drawable2);
		// 主题美化
		Drawable drawable3 = context.getResources().getDrawable(
				R.drawable.theme_plug);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());
		pluginIcons.add(drawable3);
		// 字体美化
		Drawable drawable4 = context.getResources().getDrawable(
				R.drawable.font_plug);
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
				drawable4.getMinimumHeight());
		pluginIcons.add(drawable4);
		// 无限听书
		Drawable drawable5 = context.getResources().getDrawable(
				R.drawable.listen_plug);
		drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),
				drawable5.getMinimumHeight());
		pluginIcons.add(drawable5);
	}

	class ViewHolder {
		TextView nameView; // 插件名称
		TextView actionView; // 插件安装按钮
		ProgressBar progressBar; // 进度条
		ImageView infoView; // 点击icon标识
		RelativeLayout actionLayout; // 右边点击区域
		ImageView arrowView; // 展开按钮
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.plug_item, null);
			holder.actionView = (TextView) convertView.findViewById(R.id.plug_action);
			holder.nameView = (TextView) convertView.findViewById(R.id.plug_name);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progress);
			holder.infoView = (ImageView) convertView.findViewById(R.id.info);
			holder.actionLayout = (RelativeLayout) convertView
					.findViewById(R.id.action_layout);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.right_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FontItem item = items.get(position);
		holder.nameView.setText(item.Title);
		// Stays 0 for the last row, which sends that row to the default branch of the switch
		// below.
		int type = 0;
		// The final item is always drawn as the catch-all entry with the else_plug icon, whatever
		// its Id.
		if (position == items.size() - 1) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.else_plug);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.nameView.setCompoundDrawables(drawable, null, null, null);
		} else {
			// Id must be a numeric string from 1 to 6. For example, Id "3" picks pluginIcons[2],
			// the voice icon, and leads to the voice branch below.
			type = Integer.valueOf(item.Id);
			holder.nameView.setCompoundDrawables(pluginIcons.get(type - 1), null,
					null, null);
		}
		// Reset on every call because a recycled row may come from a default-branch row that hid
		// the info icon.
		holder.infoView.setVisibility(View.VISIBLE);
		switch (type) {
		case 1: // 本地小说阅读器
			if (hasNativeReader) {
				String openStr = this.context.getResources().getString(
						R.string.import_novel);
				holder.progressBar.setVisibility(View.GONE);
				bindActionState(true, type, holder, null, openStr);
			} else {
				// For a missing plugin the bar is shown and handed on, so that the install dialog
				// and a later download can drive it.
				holder.progressBar.setVisibility(View.VISIBLE);
				bindActionState(false, type, holder, holder.progressBar, "");
			}
			break;
		case 2: // 闪电转码
			if (hasTranscodingPlugin) {
				String openStr = this.context.getResources().getString(
						R.string.search_now);
				holder.progressBar.setVisibility(View.GONE);
				bindActionState(true, type, holder, null, openStr);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				bindActionState(false, type, holder, holder.progressBar, "");
			}
			break;
		case 3: // 听书
			if (hasVoicePlugin) {
				String openStr = this.context.getResources().getString(
						R.string.belle_voice);
				holder.progressBar.setVisibility(View.GONE);
				bindActionState(true, type, holder, null, openStr);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				bindActionState(false, type, holder, holder.progressBar, "");
			}
			break;
		// Ids 4 to 6 and the last row land here: they get a placeholder label in the expect
		// colour, and both the info icon and the arrow are hidden.
		default: // 预留
			holder.progressBar.setVisibility(View.GONE);
			holder.infoView.setVisibility(View.GONE);
			holder.actionView.setText(this.context.getResources().getString(
					R.string.expect));
			holder.actionView.setTextColor(this.context.getResources().getColor(
					R.color._fffff2));
			holder.arrowView.setVisibility(View.INVISIBLE);
			break;
		}
		return convertView;
	}

	/**
	 * 绑定不同状态下的列表项
	 */
	private void bindActionState(boolean isInstalled, final int type,
			final ViewHolder holder, final ProgressBar bar, final String ss) {
		// Installed rows show the given label in grey with the arrow visible, and a tap on the
		// action area opens the plugin by its type.
		if (isInstalled) {
			holder.actionLayout.setBackgroundResource(0);
			holder.actionView.setText(ss);
			holder.actionView.setTextColor(this.context.getResources().getColor(
					R.color._808080));
			holder.arrowView.setVisibility(View.VISIBLE);
			// 绑定点击事件触发
			holder.actionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (type) {
					case 1: // 小说阅读器
						openNativeReader();
						break;

					case 2: // 闪电转码
						openTranscodingPage();
						break;

					case 3: // 听书
						openVoiceBook();
						break;

					default:
						break;
					}
				}
			});

			holder.infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null bar makes startPluginInstall use the confirm label and makes
					// onDialogClick skip the download, so here the info icon only shows the
					// plugin's description.
					startPluginInstall(type, null);
				}
			});
		} else {
			// For an uninstalled row, both the action area and the info icon open the dialog with
			// the row's bar, so confirming it starts a download.
			holder.actionLayout.setBackgroundResource(R.drawable.plugin_item_tv_bg);
			holder.actionView.setText(this.context.getResources().getString(
					R.string.plug_install));
			holder.actionView.setTextColor(this.context.getResources().getColor(
					R.color.color_title_bar));
			holder.arrowView.setVisibility(View.INVISIBLE);

			holder.actionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPluginInstall(type, bar);
				}
			});

			holder.infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPluginInstall(type, bar);
				}
			});
		}
	}

	/**
	 * Starts the reader plugin's activity by its action string and passes the stored ggid. The
	 * context must be an Activity for the cast; the result comes back with request code 3.
	 */
	private void openNativeReader() {
		Intent readBook4Local = new Intent(
				"com.evrotia.nativereaderplugin.BookREActivity");
		readBook4Local.addCategory(Intent.CATEGORY_DEFAULT);
		readBook4Local.putExtra("ggid",
				SharedPrefsHelper.getString2(this.context, "ggid"));
		readBook4Local
				.setAction("com.evrotia.nativereaderplugin.BookREActivity");
		((Activity) this.context).startActivityForResult(readBook4Local, 3);
		((Activity) this.context).overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);
	}

	private void openTranscodingPage() {
	}

	/**
	 * Launches by implicit action only; the context must be an Activity for the cast to work.
	 */
	private void openVoiceBook() {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction("com.evrotia.voicebook.main");
		((Activity) this.context).startActivity(intent);
	}

	/**
	 * Only one dialog is kept, and a new install request cancels the previous one before replacing
	 * it.
	 */
	private CommonDialog dialog;

	// 启动插件安装
	private void startPluginInstall(int PluginId, ProgressBar bar) {
		String cmsg = "";
		String ctitle = "";
		String cbtn = "";
		// Only ids 1 to 3 have texts; any other id leaves the title and message empty.
		switch (PluginId) {
		case 1: // 小说阅读器
			cmsg = this.context.getResources().getString(
					R.string.native_read_content);
			ctitle = this.context.getResources().getString(
					R.string.native_read);
			break;
		case 2: // 闪电转码
			cmsg = this.context.getResources().getString(
					R.string.transform_content);
			ctitle = this.context.getResources().getString(
					R.string.transform_read);
			break;
		case 3: // 听书
			cmsg = this.context.getResources().getString(
					R.string.voice_content);
			ctitle = this.context.getResources()
					.getString(R.string.voice_read);
			break;
		default:
			break;
		}

		// Whether a bar was given decides the button label: none gives the confirm text, and a bar
		// gives the download-and-install text.
		if (bar == null) {
			cbtn = this.context.getResources().getString(R.string.confirm_str);
		} else {
			cbtn = this.context.getResources().getString(R.string.down_install);
		}

		if (this.dialog != null) {
			dialog.cancel();
		}

		// This adapter is passed in as the listener together with PluginId and bar, so the dialog
		// hands both back in onDialogClick.
		this.dialog = new CommonDialog(this.context, R.style.readerDialog, 10,
				R.drawable.read_plug_title, ctitle, cmsg, cbtn, this, PluginId,
				bar);

		dialog.show();

		return;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDialogClick(int dialogId, int pluginId, ProgressBar bar) {
		// Only dialog id 10001 is acted on, and only when a bar came with it; the info-icon path
		// passes null and so ends here.
		switch (dialogId) {
		case 10001: // 下载并安装
			if (bar != null) {
				String apkUrl = "";
				String apkName = "";
				String apkSize = "-1";
				// Finds the item whose Id string equals the plugin id. For example, a DownUrl of
				// "a/b/voice.apk" gives the name "voice.t". If nothing matches, the url and name
				// stay empty and the size stays "-1".
				for (FontItem item : items) {
					if (item.Id.equals(pluginId + "")) {
						apkUrl = item.DownUrl;
						apkName = (DateTextUtils.isBlank(apkUrl)) ? ""
								: (apkUrl.substring(apkUrl.lastIndexOf("/") + 1,
										apkUrl.indexOf(".apk")) + ".t");
						apkSize = item.Size;
						break;
					}
				}

				bar.setVisibility(View.VISIBLE);
				// The task posts its outcome to handler and receives the url, the name and the
				// size as its three string parameters.
				DownloadTask task = new DownloadTask(handler, pluginId, bar);
				task.execute(apkUrl, apkName, apkSize);
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {		
		switch (msg.what) {
		// Message what 22 only shows a short error toast; no file is touched.
		case 22:   //下载失败
			Toast.makeText(context, R.string.apk_download_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 24: // 下载成功
			// For message 24, obj must be an Object[] whose element 1 is the downloaded file name.
			Object[] parameters = (Object[]) msg.obj;
			if (parameters != null && parameters.length > 1) {
				String apkName = (String) parameters[1];
				Log.e("PlugAdater","path:"+apkName );
				String oldPath = DisplayHelper.rootPath + "download"
						+ File.separator + apkName;
				// Cuts the name at its first ".t". For example, "voice.t" becomes "voice", so the
				// new path is rootPath plus "download/voice.apk".
				String newName = apkName.substring(0, apkName.indexOf(".t"));
				String newPath = DisplayHelper.rootPath + "download"
						+ File.separator + newName + ".apk";
				
				File f = new File(newPath);
				File oldFile = new File(oldPath);
				// Returns without starting an install if the downloaded file is not in the
				// download folder.
				if(!oldFile.exists())
					return false;
				oldFile.renameTo(f);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets the install screen start even when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + f.toString()),
						"application/vnd.android.package-archive");
				this.context.startActivity(intent);
			}
			break;
		}

		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}
}
