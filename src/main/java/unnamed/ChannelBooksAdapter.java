package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 频道页里三本书的一栏（热门、畅销、新书）：封面、书名、作者，点开书的详情页
 * type 是频道类型（1-4），热门栏乘 5，新书栏乘 6
 */
public class ChannelBooksAdapter implements View.OnClickListener {

    private Activity activity;
    private int type;
    private List<BookDetail> books;

    private ImageView[] covers = new ImageView[3];
    private TextView[] names = new TextView[3];
    private TextView[] authors = new TextView[3];

    public ChannelBooksAdapter(Activity activity, View rootView, int type) {
        this.activity = activity;
        this.type = type;

        covers[0] = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_1);
        covers[1] = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_2);
        covers[2] = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_3);
        names[0] = (TextView) rootView.findViewById(R.id.textView1);
        names[1] = (TextView) rootView.findViewById(R.id.textView2);
        names[2] = (TextView) rootView.findViewById(R.id.textView3);
        authors[0] = (TextView) rootView.findViewById(R.id.tv_type1);
        authors[1] = (TextView) rootView.findViewById(R.id.tv_type2);
        authors[2] = (TextView) rootView.findViewById(R.id.tv_type3);
        rootView.findViewById(R.id.iv_index_lay1).setOnClickListener(this);
        rootView.findViewById(R.id.iv_index_lay2).setOnClickListener(this);
        rootView.findViewById(R.id.iv_index_lay3).setOnClickListener(this);

        TextView titleView = (TextView) rootView.findViewById(R.id.tv_editor);
        if (type > 4 && type % 5 == 0) {
            titleView.setText(R.string.channel_books_hot);
        } else if (type > 4 && type % 6 == 0) {
            titleView.setText(R.string.channel_books_new);
        } else {
            titleView.setText(R.string.channel_books_sell);
        }
    }

    public void setBooks(List<BookDetail> books) {
        this.books = books;
        for (int i = 0; i < 3; i++) {
            BookDetail book = i < books.size() ? books.get(i) : null;
            names[i].setText(book != null ? book.BookName : "");
            authors[i].setText(book != null ? book.Author : "");
            Glide.with(activity).load(book != null ? book.Webface : "").centerCrop()
                    .placeholder(R.drawable.img_default).error(R.drawable.img_default).into(covers[i]);
        }
    }

    @Override
    public void onClick(View v) {
        int index = 0;
        if (v.getId() == R.id.iv_index_lay2) {
            index = 1;
        } else if (v.getId() == R.id.iv_index_lay3) {
            index = 2;
        }
        if (books == null || books.size() <= index || books.get(index) == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bookInfo", books.get(index));
        intent.setClassName(activity, "com.evrotia.bookv4.ui.BookDetailActivity");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }
}
