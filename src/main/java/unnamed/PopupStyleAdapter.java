/*
 * Shows an array of strings as list rows, each a TextView with a divider line below it except on
 * the last row. Row views are reused through a holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

public class PopupStyleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] styles;

    public PopupStyleAdapter(Context context, String[] styles) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.styles = styles;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView and getItem are never asked for an index.
        return styles == null ? 0 : styles.length;
    }

    @Override
    public Object getItem(int position) {
        return styles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupStyleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookrack_pop_lv_item, null);
            holder = new PopupStyleViewHolder();
            holder.styleView = (TextView) convertView.findViewById(R.id.bookrack_style_tv);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (PopupStyleViewHolder) convertView.getTag();
        }
        holder.styleView.setText(styles[position]);
        // The divider is hidden only on the last row: with three styles, rows 0 and 1 show it and
        // row 2 does not. Both branches set visibility because a recycled row may still carry the
        // state of the row it showed before.
        if (position == styles.length - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class PopupStyleViewHolder {
        TextView styleView;
        View divider;
    }
}
