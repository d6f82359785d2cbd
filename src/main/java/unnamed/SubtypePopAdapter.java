/*
 * Shows SellWellItem entries as toggleable rows whose checked state lives in each item's isCheck
 * field, so the state is shared with anyone holding the same list. A tap on a row's container
 * reads the row position from its tag. It flips that item through toggleCheck, which redraws, and
 * then informs the optional OnSortItemClickListener. getTypeIds turns the checked items into a
 * comma list of type ids, and falls back to every id when none is checked.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SubtypePopAdapter extends BaseAdapter {

    private List<SellWellItem> items;
    private Context context;
    /**
     * Holds only the last tapped position; the checked set itself is kept in the items.
     */
    private int selectedPosition = -1;
    private View.OnClickListener itemClickListener;
    private OnSortItemClickListener onItemClickListener;

    public SubtypePopAdapter(Context c, List<SellWellItem> list) {
        this.context = c;
        this.items = list;
        initClickListener();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void toggleCheck(int position) {
        // Several items can be checked at once; this flips one and leaves the rest alone.
        SellWellItem sort = items.get(position);
        if (sort.isCheck)
            sort.isCheck = false;
        else
            sort.isCheck = true;
        notifyDataSetChanged();
    }

    public String getTypeIds() {
        StringBuffer result = new StringBuffer();
        StringBuffer defaultIds = new StringBuffer();

        // Every id is followed by a comma, including the last. With ids 3 and 7 and only 7
        // checked, the result is "7,". With none checked, the checked buffer is empty and all ids,
        // "3,7,", are returned.
        for (int i = 0; i < items.size(); i++) {
            SellWellItem sort = items.get(i);
            if (sort.isCheck)
                result.append(sort.typeId + ",");
            defaultIds.append(sort.typeId + ",");
        }
        return DateTextUtils.isBlank(result.toString()) ? defaultIds.toString() : result.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortPopHolder holder;
        if (convertView == null) {
            holder = new SortPopHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sort_pop, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.container = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);

            convertView.setTag(holder);
        } else {
            holder = (SortPopHolder) convertView.getTag();
        }

        // Set again on every bind, so a recycled row's container reports the position it now
        // shows.
        holder.container.setTag(Integer.valueOf(position));
        SellWellItem sort = items.get(position);
        holder.nameText.setText(sort.name);

        // Set on every bind, because a recycled row may still carry the previous item's selected
        // state.
        if (sort.isCheck)
            holder.container.setSelected(true);
        else
            holder.container.setSelected(false);

        holder.container.setOnClickListener(this.itemClickListener);
        return convertView;
    }

    private void initClickListener() {
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                Log.e("SellWellAdapter", "3g----position:" + selectedPosition);
                toggleCheck(selectedPosition);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, selectedPosition);
            }
        };
    }

    public void setOnItemClickListener(OnSortItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnSortItemClickListener {
        public void onItemClick(View v, int position);
    }

    class SortPopHolder {
        public TextView nameText;
        public LinearLayout container;

        private SortPopHolder() {}
    }

}
