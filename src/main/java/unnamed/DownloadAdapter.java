/*
 * Shows downloadable CacheEntry items, each row with a name, an icon and a button that starts or
 * cancels a download. A row's state comes from the static AppService.pathMap, which maps download
 * ids to entry ids: a match means the entry is queued, and the button reads cancel. Cancel removes
 * that id from the system DownloadManager and from the map. Start asks AppService to download the
 * entry, or on API level 10 and below opens its url through a view intent.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {

    private List<CacheEntry> softList;
    private Context context;
    /**
     * downloading and downloadId are single fields shared by every row, overwritten by each
     * getView pass and each click rather than kept per entry.
     */
    private boolean downloading;
    private long downloadId;

    public DownloadAdapter(Context context, List<CacheEntry> softList) {
        this.context = context;
        this.softList = softList;
    }

    @Override
    public int getCount() {
        return softList.size();
    }

    @Override
    public Object getItem(int position) {
        return softList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        if (convertView == null) {
            holder = new DownloadViewHolder();
            // Inflating with a null parent means layout params from the row root are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cooperation_download, null);

            holder.actionButton = (Button) convertView.findViewById(R.id.bt_cooperation_download);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_cooperation_download);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_download_name);

            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        holder.nameView.setText(softList.get(position).name);
        Glide.with(context)
                .load(softList.get(position).img)
                .placeholder(R.drawable.img_default_2)
                .error(R.drawable.img_default_2)
                .into(holder.iconView);
        // The label is reset before the map scan because a recycled view may still read cancel
        // from another entry.
        holder.actionButton.setText(R.string.download_start);
        downloading =  false;

        // Every map entry is checked. If several download ids point to this entry's id, downloadId
        // keeps the last match the iteration visits.
        for (Map.Entry<Long, String> entry : AppService.pathMap.entrySet()) {
            if (entry.getValue().equals(softList.get(position).id)){
                holder.actionButton.setText(R.string.download_cancel);
                downloading = true;
                downloadId = entry.getKey().longValue();
                Log.i("download", "下载队列--->"+downloadId);
            }

        }

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Whether this tap cancels is decided by comparing the button's current label with
                // the cancel string.
                downloading = ((Button) v).getText().toString().equals(context.getString(R.string.download_cancel));
                if (downloading){
                    // The map is scanned again at click time for this entry's download id. If
                    // nothing matches, downloadId keeps whatever value it held before.
                    for (Map.Entry<Long, String> entry : AppService.pathMap.entrySet()) {
                        if (entry.getValue().equals(softList.get(position).id)){
                            downloadId = entry.getKey().longValue();
                            Log.i("download", "下载队列--->"+downloadId);
                        }
                    }
                    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
                    // Dropping the id from the map means the next bind of this row finds no match
                    // and shows the start label.
                    AppService.pathMap.remove(downloadId);
                    downloading = false;
                    ((Button)v).setText(R.string.download_start);
                }else {
                    // When canDownload returns false, the tap does nothing and the label stays on
                    // start.
                    if (AppConfig.canDownload(context)) {
                        // Build.VERSION.SDK is the API level as a string. Above 10 the entry goes
                        // to AppService as a Serializable extra with type 1001; at 10 or below,
                        // say 9, the url is opened with ACTION_VIEW instead.
                        if (Integer.parseInt(Build.VERSION.SDK) > 10) {
                            downloading = true;

                            Intent startIntent = new Intent(context, AppService.class);
                            startIntent.putExtra("type", 1001);
                            startIntent.putExtra("soft", (Serializable) softList.get(position));
                            context.startService(startIntent);
                            ((Button)v).setText(R.string.download_cancel);
                        } else {
                            Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(softList.get(position).url));
                            context.startActivity(intent3);
                        }
                    }
                }
            }
        });
        // The entry's url is logged on every bind of the row.
        Log.i("download",softList.get(position).url );
        return convertView;
    }

    /**
     * Caches the row's three child views so recycled rows skip findViewById.
     */
    class DownloadViewHolder {
        TextView nameView;
        ImageView iconView;
        Button actionButton;
    }
}
