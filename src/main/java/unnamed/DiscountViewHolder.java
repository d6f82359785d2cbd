/*
 * Shows a two-column grid of four discount entries built from resources, whatever item is bound.
 * initViews fills the books list with one BookDetail per entry: BookName holds a discount_title
 * string, Detail a discount_content string and BookId a drawable id from boutique_img, and the
 * adapter renders those three fields. Tapping an entry opens DiscountActivity with a type number
 * and that entry's title. bind changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.DiscountActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscountViewHolder extends RecyclerView.ViewHolder implements View
        .OnClickListener {

    private Activity activity;
    private View rootView;
    private BaseRecyclerAdapter<BookDetail> adapter;
    private RecyclerView recyclerView;
    private List<BookDetail> books = new ArrayList<>();
    private List<String> titles;
    private List<String> contents;
    private int screenWidth;


    public DiscountViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity,2));
        // A raw BaseRecyclerAdapter whose convert casts each item to BookDetail and writes the
        // title, content and image from it.
        adapter = new BaseRecyclerAdapter(activity, R.layout
                .item_disacout, books) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                convertItem(holder, (BookDetail) o, position);
            }

            protected void convertItem(ViewHolder holder, BookDetail
                    bookDetail, int position) {
                holder.setText(R.id.title, bookDetail.BookName);
                holder.setText(R.id.content, bookDetail.Detail);
                holder.setImageResource(R.id.image, bookDetail.BookId);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter2
                .ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int
                    position) {
                // Positions 0 to 3 map to types 3, 2, 1 and 0 (that is, 3 - position), with the
                // title taken from the same position. Any later position passes itself as the type
                // and uses entry 0's title. For example, position 2 sends type 1 and the third
                // title.
                int index = 0;
                int type = 0;
                if (position == 0) {
                    StatisticsAgent.onEvent(activity, "into_3yuan");
                    type = 3;
                } else if (position == 1) {
                    StatisticsAgent.onEvent(activity, "into_5yuan");
                    index = 1;
                    type = 2;
                } else if (position == 2) {
                    StatisticsAgent.onEvent(activity, "into_1cent");
                    index = 2;
                    type = 1;
                } else if (position == 3) {
                    StatisticsAgent.onEvent(activity, "into_2cents");
                    index = 3;
                    type = 0;
                } else {
                    type = position;
                }

                Intent intent = new Intent(activity, DiscountActivity.class);
                intent.putExtra("type", type);
                // The title extra is the discount_title string stored in BookName.
                intent.putExtra("title", books.get(index).BookName);
                activity.startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        // discount_title and discount_content must each hold at least four strings, or the get
        // calls in the loop below throw IndexOutOfBoundsException.
        titles = Arrays.asList(activity.getResources().getStringArray(R.array
                .discount_title));
        contents = Arrays.asList(activity.getResources().getStringArray(R.array
                .discount_content));
        TypedArray ids = activity.getResources().obtainTypedArray(R.array.boutique_img);
        // Exactly four entries are built. A boutique_img slot without a resource yields id 0
        // through getResourceId's default argument.
        for (int i=0;i<4;i++){
            BookDetail book = new BookDetail();
            book.BookName = titles.get(i);
            book.Detail = contents.get(i);
            // BookId 在这里存放图片资源id
            book.BookId = ids.getResourceId(i,0);
            books.add(book);
        }
        // The TypedArray is recycled once the ids are copied out, as the Android API expects after
        // obtainTypedArray.
        ids.recycle();
        adapter.setData(books);
    }


    // 获取第index本书的封面
    private String getCover(int index) {
        // An index past the end returns an empty string. initViews sets no Webface, FtypeName or
        // Author on these entries.
        if (books.size() > index && books.get(index) != null) {
            return books.get(index).Webface;
        }
        return "";
    }

    // 获取第index本书的书名
    private String getBookName(int index) {
        if (books.size() > index && books.get(index) != null) {
            return books.get(index).BookName;
        }
        return "";
    }

    // 获取第index本书的信息
    private String getBookInfo(int index) {
        if (books.size() > index && books.get(index) != null) {
            BookDetail book = books.get(index);
            return book.FtypeName + " | " + book.Author;
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        v.getId();
        // Ignores which view was clicked and opens the first entry as bookInfo whenever the list
        // has a non-null first element.
        if (books != null && books.size() > 0 && books.get(0)
                != null) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo", books.get(0));
            intent.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim
                    .alpha_out);
        }
    }

    /**
     * Leaves the holder untouched, so the grid shows only what initViews loaded.
     */
    public void bind(BookIndexItem item) {
    }
}
