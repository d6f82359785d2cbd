/*
 * Supplies a grid of book cells, each showing a name and a cover image loaded by Glide, with the
 * cover sized from a quarter of the screen width. getView inflates a cell only when no recycled
 * view is given and caches its child views in a holder stored as the view's tag. On every bind it
 * re-applies the content width and a horizontal alignment chosen by position modulo three, so
 * positions 0, 1 and 2 sit left, centre and right.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class BookGridAdapter extends BaseAdapter {
    private List<BookDetail> books;
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public BookGridAdapter(Context context, List<BookDetail> books) {
        this.context = context;
        this.books = books;
        // Cell width is a quarter of the screen width, e.g. 1080 px gives 270 px.
        itemWidth = DisplayHelper.getInstance(context).getScreenWidth() / 4;
        // Integer division runs before the multiply, so the height is rounded down to a multiple
        // of 4, e.g. width 271 gives 271/3 = 90, times 4 = 360 rather than 361.
        itemHeight = itemWidth / 3 * 4;
    }

    @Override
    public int getCount() {
        // A null list reports zero items; getItem and getView still index the list directly.
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        if (convertView == null) {
            holder = new BookViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.month_book_item, null);
            holder.bookCover = (ImageView) convertView.findViewById(R.id.iv_book_self_item);
            holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);

            // The cover size is set only when a cell is first created; recycled cells keep it.
            RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            holder.bookCover.setLayoutParams(coverLayoutParams);

            convertView.setTag(holder);

        } else {
            holder = (BookViewHolder) convertView.getTag();
        }

        // New params are built on every bind because a recycled cell may carry the alignment rule
        // of its previous position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // E.g. position 4 gives 1, so that cell is centred.
        int mod = position % 3;
        if (mod == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (mod == 1) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (mod == 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        final BookDetail book = books.get(position);
        holder.contentLayout.setLayoutParams(layoutParams);
        holder.bookName.setText(book.BookName);
        // The default drawable shows while loading and also when the load fails.
        Glide.with(context).load(book.Webface)
                .centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(holder.bookCover);
        return convertView;
    }


    class BookViewHolder {
        TextView bookName;
        ImageView bookCover;
        RelativeLayout contentLayout;
    }
}
