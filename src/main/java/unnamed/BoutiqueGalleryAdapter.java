/*
 * Feeds an endlessly scrolling gallery of book covers. It reports a huge item count and maps each
 * position back onto the book list by remainder, so the covers repeat in order. Each row is
 * inflated once, its height set to a third of the screen width less margins, and its image view is
 * kept in a ViewHolder. Every bind asks Glide for the book's Webface image.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 精品画廊适配器
 */
public class BoutiqueGalleryAdapter extends BaseAdapter {

    private Context context;
    List<BookDetail> bookList;
    int itemWidth;

    public BoutiqueGalleryAdapter(Context context, List<BookDetail> bookDetails) {
        this.context = context;
        bookList = bookDetails;
        // Screen width is read once here, and rows created later keep using it for their height.
        itemWidth = DisplayHelper.getInstance(context).getScreenWidth();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a book.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_boutique_gallery_iv, parent, false);
            holder.coverView = (ImageView) convertView.findViewById(R.id.gallery_iv);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (itemWidth - (int) context.getResources().getDimension(R.dimen.bookself_iv_margin_8) * 2) / 3);
            holder.coverView.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The remainder wraps large positions onto the list, so with five books position 7 shows
        // book 2; the list must not be empty, since its size is the divisor.
        Glide.with(context).load(bookList.get(position % bookList.size()).Webface)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_default_2)
                .error(R.drawable.img_default_2)
                .into(holder.coverView);

        return convertView;
    }

    @Override
    public int getCount() {
        //-----控制滚动-----
        return Integer.MAX_VALUE;
    }

    class ViewHolder {
        ImageView coverView;
    }


}
