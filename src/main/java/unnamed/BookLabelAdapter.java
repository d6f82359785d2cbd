/*
 * Binds a list of ReadHistory records to rows that show a time, a trimmed content text and a
 * delete button. Tapping delete runs BookmarkManager.removeBookmark on a new thread, using the
 * row's book_id and buf_begin. Only when that call returns true does the thread send an MSG_DELETE
 * message to the caller's Handler, with the row position in arg1. The list is never changed here;
 * the caller removes the entry and refreshes the view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 标签 Adapter
 *
 */
public class BookLabelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's own list reference, so changes the caller makes show up in getCount,
     * getView and the delete thread.
     */
    private List<ReadHistory> notes;
    /**
     * Receives MSG_DELETE from the worker thread; the Looper behind this Handler decides which
     * thread handles it.
     */
    Handler handler;

    public BookLabelAdapter(Context context, List<ReadHistory> notes, Handler handler) {
        this.context = context;
        this.notes = notes;
        this.handler = handler;
    }

    public int getCount() {
        return notes.size();
    }

    /**
     * Put into Message.what so the receiving Handler can tell delete results apart from its other
     * messages.
     */
    public static final int MSG_DELETE = 10102;

    public Object getItem(int position) {
        return notes.get(position);
    }

    public long getItemId(int position) {
        // The id is just the index, so ids shift down by one for every row after a removed entry.
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A new row is inflated only when there is no view to recycle, and its child views are
        // cached in a ViewHolder stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_book_label, null);
            holder.timeView = (TextView) view.findViewById(R.id.tv_label_time);
            holder.contentView = (TextView) view
                    .findViewById(R.id.tv_label_content);
            holder.deleteButton = (ImageView) view
                    .findViewById(R.id.label_delete_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.timeView.setText(notes.get(position).read_time);
        // When read_content is null, the content view is not set for this bind.
        if (notes.get(position).read_content != null) {
            holder.contentView.setText(notes.get(position).read_content
                    .toString().trim().replace("\u3000", ""));
        }
        holder.deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bookmark removal runs off the calling thread, and its result comes back only
                // through the Handler message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The thread reads notes.get(position) when it runs, not when the click
                        // happened, so the list must still have that index.
                        if (new BookmarkManager().removeBookmark(notes
                                        .get(position).book_id,
                                notes.get(position).buf_begin)) {
                            Message msg = new Message();
                            msg.what = MSG_DELETE;
                            // arg1 carries the index so the receiver knows which entry of the list
                            // to drop.
                            msg.arg1 = position;
                            BookLabelAdapter.this.handler.sendMessage(msg);//给更新的Handler发消息
                        }
                    }
                }).start();

            }
        });

        return view;
    }

    private void notifyDeleted(final int position) {


    }

    class ViewHolder {
        TextView timeView, contentView;
        ImageView deleteButton;
    }
}
