/*
 * Fills ListView rows with AppInfo entries: name, tip, download count, size, an icon loaded by
 * Glide and a count label, using a holder cached in each row's tag. The count label carries the
 * row's current AppInfo as its own tag, set on every getView, so the one click listener made for a
 * row acts on whichever entry the recycled row now shows. On click it shows one toast if the
 * entry's versionname is reported installed. Otherwise it shows another toast, saves the entry's
 * id, guli and versionname to shared preferences and opens the entry's link.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private List<AppInfo> items;

    public RecommendListAdapter(List<AppInfo> recommendList, Context c, Handler d) {
        this.items = recommendList;
        this.context = c;
        this.handler = d;
        inflater = LayoutInflater.from(c);
    }

    public void updateData(List<AppInfo> list) {
        // Copies into a new list, so the caller can change or reuse its own list afterwards
        // without affecting the rows. The constructor, by contrast, keeps the given list itself.
        List<AppInfo> temp = new ArrayList<AppInfo>();
        temp.addAll(list);
        items = temp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RecommendHolder holder;
        final AppInfo info = items.get(position);
        if (view == null) {
            holder = new RecommendHolder();
            view = inflater.inflate(R.layout.recommend_list_item, null);
            holder.downCount = (TextView) view.findViewById(R.id.app_down_count);
            holder.name = (TextView) view.findViewById(R.id.app_name);
            holder.recommendTips = (TextView) view.findViewById(R.id.app_recommend_tips);
            holder.size = (TextView) view.findViewById(R.id.app_size);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.guliCount = (TextView) view.findViewById(R.id.tv_guli_count);

            // Attached once per inflated row. The entry it acts on comes from the view's tag, not
            // from the info captured at the first binding.
            holder.guliCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo info = (AppInfo) v.getTag();
                    if (ReaderApplication.getInstance().isPackageInstalled(info.versionname)) {
                        Toast.makeText(context, context.getString(R.string.app_down_tips1), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.app_down_tips), Toast.LENGTH_SHORT).show();
                        // Saved as one comma-joined string; for example id 12, guli 5 and
                        // versionname x give "12,5,x".
                        SharedPrefsHelper.putString(context, "app_guli_new", info.id + "," + info.guli + "," + info.versionname);
                        AppConfig.openLink(info.link);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (RecommendHolder) view.getTag();
        }
        holder.downCount.setText(info.count);
        holder.name.setText(info.name);
        holder.recommendTips.setText(info.title);
        holder.size.setText(info.size);
        Glide.with(context).load(info.logo).into(holder.icon);
        holder.guliCount.setText(info.guli);
        // Must be set on every bind so the click handler above reads this row's entry.
        holder.guliCount.setTag(info);
        return view;
    }

    class RecommendHolder {
        TextView name;
        TextView recommendTips;
        TextView downCount;
        TextView guliCount;
        TextView size;
        ImageView icon;
    }

}
