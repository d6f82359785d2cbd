/*
 * Fills a ListView with search result rows, one per BookBrief in the list given at construction.
 * getView reuses a recycled row when one is offered, reading its child views back from the
 * SearchHolder stored in the row's tag, and inflates a new row only otherwise. Each bind sets name
 * and author, then picks one of two styles by dependType: a bundled cover with the PublishName
 * text, or a hit-count line with the cover loaded from Webface by Glide.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class BookSearchAdapter extends BaseAdapter {
    private Context context;
    private List<BookBrief> searchResults;

    /**
     * Holds the four child views of one row so a recycled row needs no findViewById calls; it
     * travels with the row through setTag and getTag.
     */
    class SearchHolder {
        TextView nameView;

        TextView authorView;

        ImageView coverView;

        TextView updateView;

        private SearchHolder() {
        }
    }

    public BookSearchAdapter(Context context, List<BookBrief> results) {
        this.context = context;
        this.searchResults = results;
    }

    @Override
    public int getCount() {
        // The list is read on every call, so the list passed to the constructor must not be null.
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SearchHolder holder;

        // A null convertView means there is no row to recycle; the holder attached with setTag
        // here is what the else branch reads back.
        if (convertView == null) {
            holder = new SearchHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_book_search, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_search_item_book_name);
            holder.authorView = (TextView) view.findViewById(R.id.tv_search_item_author);
            holder.coverView = (ImageView) view.findViewById(R.id.iv_search_item);
            holder.updateView = (TextView) view.findViewById(R.id.tv_search_item_update);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SearchHolder) view.getTag();
        }
        holder.nameView.setText(searchResults.get(position).BookName);
        holder.authorView.setText(searchResults.get(position).Author);
        // dependType 1 gets the bundled cover and the PublishName text; any other value builds
        // left tip + Wapallhit + right tip, so 1200 hits gives left + "1200" + right, and loads
        // Webface with img_default_2 as both placeholder and error image.
        if(searchResults.get(position).dependType == 1){
            holder.coverView.setImageResource(R.drawable.seach_super_book);
            holder.updateView.setText(searchResults.get(position).PublishName);
        }else{
            String text = context.getString(R.string.book_search_tip_left)+searchResults.get(position).Wapallhit+context.getString(R.string.book_search_tip_right);
            holder.updateView.setText(text);
            Glide.with(context)
                    .load(searchResults.get(position).Webface)
                    .placeholder(R.drawable.img_default_2)
                    .error(R.drawable.img_default_2)
                    .into(holder.coverView);
        }

        return view;
    }

    public void release() {
    }
}
