/*
 * ListView adapter for a single-choice list of OrderOption rows that shows a check icon on the
 * selected one. Each row layout carries its position as a tag. One shared click listener reads
 * that tag, marks only that option checked through setChecked, refreshes the list, then tells the
 * optional item listener. The checked state lives in the OrderOption objects themselves, so it
 * stays in the caller's list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ClassifyPopAdapter extends BaseAdapter {
    private Context context;
    private List<OrderOption> items;
    private LayoutInflater inflater;
    /**
     * Starts at -1 and is overwritten with the tapped position on each click.
     */
    private int selectedIndex = -1;
    private View.OnClickListener tagClickListener;
    private ClassifyPopItemClickListener itemClickListener;

    public ClassifyPopAdapter(Context context, List<OrderOption> items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initClickListener();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears isCheck on every option and sets it only at index, so at most one option is checked.
     * An index outside the list unchecks all of them.
     */
    public void setChecked(int index) {
        for (int i = 0; i < items.size(); i ++) {
            OrderOption item = items.get(i);
            if (i == index) {
                item.isCheck = true;
            } else {
                item.isCheck = false;
            }
        }
        notifyDataSetChanged();
    }

    class ClassifyPopViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public RelativeLayout itemLayout;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ClassifyPopViewHolder viewHolder = null;
        // Rows are recycled: a view is inflated and its holder stored as the tag only when
        // convertView is null; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.classify_pop_lv_item,
                    null);
            viewHolder = new ClassifyPopViewHolder();
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.order_text);
            viewHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.order_image);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.order_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassifyPopViewHolder) convertView.getTag();
        }
        // The tag is rewritten on every bind because a recycled row may now show a different
        // option, and the click listener reads its position from here.
        viewHolder.itemLayout.setTag(postion);
        OrderOption option = items.get(postion);
        viewHolder.nameView.setText(option.name);
        if (option.isCheck) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so unchecked rows reserve no space for the icon.
            viewHolder.iconView.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setOnClickListener(tagClickListener);

        return convertView;
    }

    private void initClickListener() {
        tagClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is applied and the list refreshed before the callback, so the
                // listener sees the new state.
                selectedIndex= (Integer) v.getTag();
                setChecked(selectedIndex);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, selectedIndex );
                }
            }
        };
    }

    /**
     * index is the position read from the tapped row's tag.
     */
    public interface ClassifyPopItemClickListener {
        void onItemClick(View view, int index);
    }

    public void setItemClickListener(ClassifyPopItemClickListener listener) {
        itemClickListener = listener;
    }
}
