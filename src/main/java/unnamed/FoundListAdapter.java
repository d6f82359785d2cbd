/*
 * Shows found-list entries as rows with a title, like and comment counts, and a flow of book-name
 * labels rebuilt on every bind. Data arrives only through setData, and the count stays 0 until
 * then. Row views are reused through their tags, and the holder being bound is kept in a field.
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
import com.evrotia.bookv4.view.FlowLayout;

import java.util.List;

public class FoundListAdapter extends BaseAdapter {
    private static final String TAG = "auu";
    private Context context;
    /**
     * Kept as a field rather than a local, so it refers to the holder of the row bound most
     * recently.
     */
    private FoundViewHolder holder = null;
    private List<FoundItem> items;
    private boolean showDivider = true;
    private ItemActionListener itemActionListener;
    /**
     * Stored at construction; getView does not call it.
     */
    private CommentZanListener listener;

    public interface ItemActionListener {
        public void onItemAction(CommentItem topic);
    }

    public FoundListAdapter(Context context, CommentZanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<FoundItem> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FoundItem item = items.get(position);
        if (convertView == null) {
            holder = new FoundViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_found_list, null);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            holder.bookLayout = (FlowLayout) convertView.findViewById(R.id.book_layout);
            holder.zanView = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentView = (TextView) convertView.findViewById(R.id.tv_item_comment);

            convertView.setTag(holder);
        } else {
            holder = (FoundViewHolder) convertView.getTag();
        }

        // Cleared first because a reused row still holds the previous item's labels.
        holder.bookLayout.removeAllViews();
        if (item.bookNames != null && item.bookNames.size() > 0) {
            holder.bookLayout.setVisibility(View.VISIBLE);
            // Adds one 16sp grey TextView per book name, so two names give two labels in the flow
            // layout.
            for (int i = 0; i < item.bookNames.size(); i++) {
                TextView bookName = new TextView(context);
                bookName.setTextColor(context.getResources().getColor(R.color._999999));
                bookName.setTextSize(16);
                bookName.setText(item.bookNames.get(i).BookName);
                holder.bookLayout.addView(bookName);
            }
        } else {
            // Hidden when the name list is null or empty.
            holder.bookLayout.setVisibility(View.GONE);
        }
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        holder.commentIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        holder.userName.setText(item.title);
        holder.zanView.setText(item.zanNum);
        holder.commentView.setText(item.contentNum);
        return convertView;
    }

    class FoundViewHolder {
        public TextView userName;
        public TextView dateView;
        public TextView contentView;
        public TextView zanView;
        public TextView commentView;
        public RelativeLayout zanLayout;
        public ImageView commentIcon;
        public FlowLayout bookLayout;// 书名列表
    }

    public interface CommentZanListener {
        void zanOnclick(CommentItem topic);

        void commentOnclick(CommentItem topic);

    }

}
