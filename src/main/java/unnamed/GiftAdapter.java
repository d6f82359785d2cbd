/*
 * Lists gift activities with a title, condition text, receive time and one button whose label and
 * tap depend on two string flags. is_start "0" is checked first, then conditions "0", and each
 * shows its own text. Only when neither is "0" does a tap reach the dialog click listener, which
 * gets the row position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list as given, while setData swaps in a copy.
     */
    List<ActivityItem> gifts;
    private Context context;

    public static final int DIALOG_REQUEST_CODE = 10102;

    public GiftAdapter(Context context, List<ActivityItem> gifts, CommonDialog.OnDialogClickListener clickListener) {
        this.context = context;
        this.gifts = gifts;
        this.clickListener = clickListener;
    }

    CommonDialog.OnDialogClickListener clickListener;

    /**
     * A null argument leaves an empty list, so getCount returns 0 instead of throwing.
     */
    public void setData(List<ActivityItem> gifts) {
        this.gifts = new ArrayList<ActivityItem>();
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_gift, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_vip_rank);
            holder.conditionView = (TextView) convertView.findViewById(R.id.tv_gift_condition);
            holder.startView = (TextView) convertView.findViewById(R.id.tv_gift_start);
            holder.giftButton = (Button) convertView.findViewById(R.id.gift_btn);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        holder.titleView.setText(gifts.get(position).title);
        holder.conditionView.setText(gifts.get(position).info);
        holder.startView.setText(gifts.get(position).receive_time);
        // Checks follow the same order as the click handler so the label and the toast agree;
        // is_start "0" wins even when conditions is also "0". A null flag throws on equals.
        if (gifts.get(position).is_start.equals("0")) {
            holder.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_time));
        } else if (gifts.get(position).conditions.equals("0")) {
            holder.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_condition));
        } else {
            holder.giftButton.setText(context.getResources().getString(R.string.gift_list_btn_obtain));
        }
        // Set on every bind with position captured as final, so the listener targets the row just
        // bound.
        holder.giftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gifts.get(position).is_start.equals("0")) {
                    Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_time),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (gifts.get(position).conditions.equals("0")) {
                    Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_condition),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (clickListener != null) {
                    // Taps on eligible gifts reach only a listener given to the constructor; with
                    // null they do nothing.
                    clickListener.onDialogClick(position);
                }

            }
        });
        return convertView;
    }

    class GiftViewHolder {
        TextView titleView;
        TextView conditionView;
        TextView startView;
        Button giftButton;
    }
}
