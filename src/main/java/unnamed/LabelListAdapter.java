/*
 * Shows a list of SellWellItem labels as single-choice rows, with the choice kept in each item's
 * isCheck flag rather than in the adapter. selectPosition rewrites every flag and refreshes the
 * list. getView turns the flag into the selected state of the row background, and
 * getSelectedPosition reads it back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class LabelListAdapter extends BaseAdapter {
    private Context context;
    private List<SellWellItem> labels;

    public LabelListAdapter(Context context, List<SellWellItem> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // Only getCount tolerates a null list; the other methods index labels directly.
        return labels != null ? labels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    /**
     * Keeps at most one item checked: the given index is set and all others are cleared, so a
     * position outside 0..size-1 leaves none checked.
     */
    public void selectPosition(int position){
        for (int i = 0;i<labels.size();i++){
            SellWellItem item = labels.get(i);
            if(i == position){
                item.isCheck = true;
            }else{
                item.isCheck = false;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        for (int i = 0;i<labels.size();i++){
            if(labels.get(i).isCheck){
                return i;
            }
        }
        // With no item checked the result is 0, the same value as when the first item is checked.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LabelViewHolder holder = null;
        if(convertView == null) {
            holder = new LabelViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_voice_auto, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.background = (LinearLayout) view.findViewById(R.id.lable_bg_lo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LabelViewHolder) view.getTag();
        }

        // Reset on every bind so that a recycled row's background carries its current position.
        holder.background.setTag(position);
        SellWellItem item = labels.get(position);
        holder.nameText.setText(item.name);

        if (item.isCheck) {
            holder.background.setSelected(true);
        } else {
            holder.background.setSelected(false);
        }

        return view;
    }

    class LabelViewHolder {
        public TextView nameText;
        public LinearLayout background;
    }
}
