/*
 * Shows font choices in a RecyclerView, and each FontItem's type drives its button: 0 offers a
 * download, 1 offers use, and hasOccur marks the font in use. Clicks are handled in the holder. A
 * download fetches the file with OkGo into the download folder while a progress bar runs, and on
 * success stores the local path in DownUrl and sets type to 1. Selecting a font makes it type 2
 * and in use, and moves any other type-2 item back to 1. Handler messages can also mark an item as
 * downloaded.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> implements
		Handler.Callback {
	private List<FontItem> fonts;
	private Context context;
	private String downloadDir;
	private Handler handler;

	public FontAdapter(Context context, Handler handler, List<FontItem> fonts) {
		this.context = context;
		// Messages are routed to this adapter's own handleMessage through a Handler created here.
		this.handler = new Handler(this);
		this.fonts = fonts;
		// The folder name is appended directly to DisplayHelper.ROOT_PATH with no separator added.
		downloadDir = DisplayHelper.ROOT_PATH + "download";
	}

	@Override
	/** 创建新View，被LayoutManager所调用 */
	public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_use_font, viewGroup, false);
		return new FontViewHolder(view);
	}

	@Override
	/** 将数据与界面进行绑定的操作 */
	public void onBindViewHolder(FontViewHolder viewHolder, final int position) {
		// Row 0 shows plain text with no background, and rows 1 to 3 show a fixed drawable with
		// empty text; past row 3 the text is cleared and the background stays as left by the
		// holder's previous bind.
		if (position == 0) {
			viewHolder.fontName.setText("系统文字");
			viewHolder.fontName.setBackgroundDrawable(null);
		} else {
			viewHolder.fontName.setText("");
			if (position == 1) {
				viewHolder.fontName.setBackgroundResource(R.drawable.icon_font1);
			} else if (position == 2) {
				viewHolder.fontName.setBackgroundResource(R.drawable.icon_font2);
			} else if (position == 3) {
				viewHolder.fontName.setBackgroundResource(R.drawable.icon_font3);
			}
		}

		FontItem item = fonts.get(position);

		// hasOccur takes precedence over type for both the label and the selected state.
		if (item.hasOccur) {//当前正在使用字体
			viewHolder.useButton.setSelected(true);
			viewHolder.useButton.setText("正在使用");
		} else {
			// Only types 0 and 1 set a label in this branch.
			if (item.type == 0) {
				viewHolder.useButton.setText("下载");
			} else if (item.type == 1) {
				viewHolder.useButton.setText("使用");
			}
			viewHolder.useButton.setSelected(false);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<FontItem> fonts) {
		this.fonts = fonts;
		this.notifyDataSetChanged();
	}

	@Override
	/** 获取数据的数量 */
	public int getItemCount() {
		// A null list counts as empty.
		return fonts != null ?fonts.size() : 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 22 shows the download error toast.
		case 22:
			Toast.makeText(context, R.string.apk_download_error, Toast.LENGTH_SHORT).show();
			break;
		case 24:
			// Message 24 expects obj to be an Object array holding an Integer position and a
			// String; that item becomes type 1, the string goes into DownUrl and only that row is
			// redrawn.
			if (msg.obj != null) {
				Object[] obj = (Object[]) msg.obj;
				if (obj.length > 1) {
					Integer position = (Integer) obj[0];
					fonts.get(position).type = 1;
					fonts.get(position).DownUrl = (String) obj[1];
					notifyItemChanged(position);
				}
			}
			break;

		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

	/**
	 * 选中字体
	 * @param position 位置
	 */
	private void selectFont(int position) {
		// Logs "system" plus the index as the event value, so position 2 logs "system2".
		StatisticsAgent.onEvent(context, "font_select", "system" + position);
		//update data
		for (int i = 0; i < fonts.size(); i++) {
			FontItem item = fonts.get(i);
			if (i == position) {
				item.type = 2;
				item.hasOccur = true;
			} else if (item.type == 2) {
				item.type = 1;
				item.hasOccur = false;
			}
		}
		notifyDataSetChanged();
	}

	class FontViewHolder extends RecyclerView.ViewHolder {
		public TextView fontName;
		public TextView useButton;
		public ProgressBar progressBar;

		public FontViewHolder(View view) {
			super(view);
			fontName = (TextView) view.findViewById(R.id.font_tv);
			useButton = (TextView) view.findViewById(R.id.use_tv);
			progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
			useButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getAdapterPosition();
					FontItem item = fonts.get(position);
					// Row 0 is never downloaded and reacts only when its type is 1.
					if (position == 0) {
						if (item.type == 1) {
							//使用系统字体
							selectFont(position);
						}
					} else {
						if (item.type == 0) {
							//下载字体
							if (item.DownUrl != null) {
								// A download starts only when the item has a URL.
								startDownload(view, position, progressBar, item);
							}
						} else if (item.type == 1) {
							//使用字体
							selectFont(position);
						}
					}
				}
			});
		}
	}

	/**
	 * Index of the first in-use item, or 0 when none is marked.
	 */
	public int getSelectedPosition() {
		for (int i = 0; i < fonts.size(); i++) {
			FontItem item = fonts.get(i);
			if (item.hasOccur) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Title of the first in-use item, or null when none is marked.
	 */
	public String getSelectedTitle() {
		for (int i = 0; i < fonts.size(); i++) {
			FontItem item = fonts.get(i);
			if (item.hasOccur) {
				return item.Title;
			}
		}
		return null;
	}

	/**
	 * After a successful download DownUrl holds a local absolute path rather than the remote URL.
	 */
	public String getDownloadUrl(int pos) {
		if (pos == 0) {//系统字体不用下载
			return null;
		} else {
			return fonts.get(pos).DownUrl;
		}
	}

	private void startDownload(final View view, final int position,
			final ProgressBar progressBar, final FontItem item) {
		String downloadUrl = item.DownUrl;
		String fileSize = item.Size;
		// A maximum of 10000 maps the 0-to-1 fraction to hundredths of a percent, so a fraction of
		// 0.25 sets progress to 2500.
		progressBar.setMax(10000);

		// Everything after the last slash; a URL with no slash gives lastIndexOf -1 and so the
		// whole string. The same name also tags the request.
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
				downloadUrl.length());
		progressBar.setVisibility(View.VISIBLE);
		OkGo.<File>get(downloadUrl).tag(filename).execute(new FileCallback(downloadDir, filename) {
			@Override
			public void onSuccess(Response<File> response) {
				Log.e("FontAdapter", "onSuccess");
				progressBar.setVisibility(View.GONE);
				fonts.get(position).type = 1;
				// DownUrl now holds the local file path, which getDownloadUrl then returns.
				fonts.get(position).DownUrl = response.body().getAbsolutePath();
				notifyItemChanged(position);
			}

			@Override
			public void downloadProgress(Progress progress) {
				progressBar.setProgress((int) (progress.fraction * 10000));
			}

			@Override
			public void onError(Response<File> response) {
				super.onError(response);
				// Deletes any partly written file; a null body throws inside the try and is only
				// printed.
				try{
					File file = response.body();
					if(file.exists()) file.delete();
				}catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("FontAdapter", "response:" + response.getException());
				progressBar.setVisibility(View.GONE);
				// Turns the button back on after startDownload disabled it.
				view.setEnabled(true);
			}
		});

		// Disables the button right after the request is queued so the same row cannot start a
		// second download; the error callback turns it back on.
		view.setEnabled(false);
	}
}
