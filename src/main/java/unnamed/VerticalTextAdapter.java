/*
 * Shows page content as ListView rows of ReadVerticalTextView, each sized to a fixed height and
 * handed the shared BookVerticalFactory, the page text and the highlight flag through
 * doTouchEvent. The setters change settings used by rows bound afterwards. getView also records
 * the last bound text view so refreshView can redraw it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.ReadVerticalTextView;

import java.util.List;

public class VerticalTextAdapter extends BaseAdapter {
    private Context context;
    private List<PageContent> contents;
    /**
     * The 320 default is replaced by the constructor argument before any row binds.
     */
    private int itemHeight = 320;// 每一个条目的高度

    private boolean highlightEnabled = false;

    public VerticalTextAdapter(Context context, List<PageContent> contents, int itemHeight) {
        this.context = context;
        this.contents = contents;
        this.itemHeight = itemHeight;
    }


    public void setReadConfig(BookVerticalFactory factory) {
        this.readConfig = factory;
    }
    /**
     * Passed to every row on bind, so it should be set with setReadConfig before the list shows
     * rows.
     */
    BookVerticalFactory readConfig;

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    public void refreshView() {
        // currentView is null until getView has run once, and it holds only the most recently
        // bound row, so only that row is redrawn.
        currentView.invalidate();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ReadVerticalTextView currentView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerticalTextHolder holder;
        if (convertView == null) {
            holder = new VerticalTextHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_listview, null);
            holder.textView = (ReadVerticalTextView) convertView.findViewById(R.id.tv_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (VerticalTextHolder) convertView.getTag();
        }
        // New params on every bind so a height changed by setItemHeight also reaches recycled
        // rows.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        currentView = holder.textView;
        holder.textView.setLayoutParams(param);
        // Only row 0 passes 0 as the last argument to doTouchEvent; every other row passes -1.
        if (position == 0) {
            holder.textView.doTouchEvent(readConfig, contents.get(position).getContent(), highlightEnabled, 0);
        } else {
            holder.textView.doTouchEvent(readConfig, contents.get(position).getContent(), highlightEnabled, -1);
        }
        return convertView;
    }

    class VerticalTextHolder {
        ReadVerticalTextView textView;

        private VerticalTextHolder() {
        }
    }

}
