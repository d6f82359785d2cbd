/*
 * ListView adapter that shows each ConsumerRecord as its info text and add_time date, reusing
 * recycled rows through a holder kept in the view tag. The list given to the constructor is used
 * as is and must not be null, since getCount calls size() on it directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ConsumerRecordAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<ConsumerRecord> items;

    public ConsumerRecordAdapter(Context context, List<ConsumerRecord> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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

    class ConsumerViewHolder {
        TextView  recordView;
        TextView dateView;

        private ConsumerViewHolder() {}
    }

    @Override
     public View getView(final int postion, View convertView, ViewGroup parent) {
        ConsumerViewHolder consumerViewHolder;
        if (convertView == null) {
            consumerViewHolder = new ConsumerViewHolder();
            // Inflated without a parent, so the root's layout_* attributes are not applied.
            convertView = inflater.inflate(R.layout.item_consumer_list, null);
            consumerViewHolder.recordView = (TextView)
                    convertView.findViewById(R.id.tv_consumer_records);
            consumerViewHolder.dateView = (TextView)
                    convertView.findViewById(R.id.tv_consumer_date);
            convertView.setTag(consumerViewHolder);
        } else {
            consumerViewHolder = (ConsumerViewHolder) convertView.getTag();
        }
        // Both fields are set on every bind, so a recycled row never keeps text from an earlier
        // record.
        consumerViewHolder.dateView.setText(items.get(postion).add_time);
        consumerViewHolder.recordView.setText(items.get(postion).info);
        return convertView;
    }

}
