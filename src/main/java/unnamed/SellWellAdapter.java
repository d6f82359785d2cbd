/*
 * ListView adapter for a single-choice list of SellWellItem labels, where the selected label is
 * shown through the view's selected state. Each label layout carries its position as a tag. The
 * shared click listener reads that tag, marks only that item checked through setChecked,
 * refreshes, and then notifies the optional listener. getCheckedPosition reads the selection back
 * from the items' isCheck flags.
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

public class SellWellAdapter extends BaseAdapter {
    private Context context;
    private List<SellWellItem> items;
    private View.OnClickListener tagClickListener;
    private int selectedIndex = -1;
    private SellWellItemClickListener itemClickListener;

    public SellWellAdapter (Context context, List<SellWellItem> list) {
        this.context = context;
        this.items = list;
        initClickListener();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Leaves isCheck true only at index. An out-of-range index clears every item.
     */
    public void setChecked(int index) {
        for (int i = 0; i < items.size(); i ++) {
            SellWellItem item = items.get(i);
            if (i == index) {
                item.isCheck = true;
            } else {
                item.isCheck = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the last checked position, or 0 when none is checked, so no selection and a
     * selection at 0 give the same result. For example, flags [false, false] give 0, and [true,
     * true] give 1.
     */
    public int getCheckedPosition() {
        int index = 0;
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).isCheck) {
                index = i;
            }
        }
        return index;
    }

    class SellWellViewHolder {
        public TextView titleView;
        public LinearLayout labelLayout;

        private SellWellViewHolder() {}
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        SellWellViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SellWellViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_sell_well, null);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.labelLayout = (LinearLayout) convertView
                    .findViewById(R.id.lable_bg_lo);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SellWellViewHolder) convertView.getTag();
        }
        // The tag is reset on each bind because rows are recycled, and the click listener reads
        // its position from here.
        viewHolder.labelLayout.setTag(postion);
        SellWellItem item = items.get(postion);
        viewHolder.titleView.setText(item.name);
        // The selection is expressed only through the layout's selected state, which is set for
        // both outcomes so a recycled row never keeps a stale state.
        if (item.isCheck) {
            viewHolder.labelLayout.setSelected(true);
        } else {
            viewHolder.labelLayout.setSelected(false);
        }
        viewHolder.labelLayout.setOnClickListener(tagClickListener);
        return convertView;
    }

    private void initClickListener() {
        tagClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex= (Integer) v.getTag();
                // The selection is applied and the list refreshed before the callback runs.
                setChecked(selectedIndex);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, selectedIndex );
                }
            }
        };
    }

    /**
     * index is the position read from the tapped label's tag.
     */
    public interface SellWellItemClickListener {
        void onItemClick(View view, int index);
    }

    public void setItemClickListener(SellWellItemClickListener listener) {
        itemClickListener = listener;
    }
}
