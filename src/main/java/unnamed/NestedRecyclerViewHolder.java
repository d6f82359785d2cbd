/*
 * A RecyclerView row holder that shows a section title above a nested vertical list of books, each
 * with name, type and author, intro and cover image. The constructor builds the inner list and its
 * adapter once, bindData later hands it a section's books, and tapping a book opens a detail
 * screen with that book passed as an extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

public class NestedRecyclerViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView titleImage;
    private TextView titleText;
    private RecyclerView recyclerView;
    private Activity activity;
    private List<BookDetail> books;
    private BaseRecyclerAdapter<BookDetail> adapter;

    public NestedRecyclerViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;

        initViews();
    }

    private void initViews() {
        titleImage = (ImageView) rootView.findViewById(R.id.iv_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // books is still null here, because initViews runs from the constructor before any
        // bindData call, so the adapter only gets rows through setData.
        adapter = new BaseRecyclerAdapter<BookDetail>(activity, R.layout.item_sort_adapter, books) {
            @Override
            protected void convert(ViewHolder holder, BookDetail book, int position) {
                holder.setText(R.id.tv_index_name, book.BookName);
                holder.setText(R.id.tv_index_type, book.FtypeName + " | " + book.Author);
                holder.setText(R.id.tv_index_intro, book.Detail);
                // The cover is loaded from book.Webface, and img_default is shown both while it
                // loads and if loading fails.
                Glide.with(activity).load(book.Webface).placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default).into((ImageView) holder.getView(R.id.iv_index_hot));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent();
                intent.setClass(activity, BookDetailActivity.class);
                // The index comes from getAdapterPosition() and is looked up in the holder's books
                // field, which bindData keeps the same as the list given to the adapter.
                intent.putExtra("bookInfo", (Serializable) books.get(viewHolder.getAdapterPosition()));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false reports the long press as not handled.
                return false;
            }
        });
    }

    public void bindData(BookIndexItem bookSection) {
        titleText.setText(bookSection.title);
        // For a null or empty list only the title changes, and books and the adapter keep the
        // previous section's data.
        if (bookSection.list != null && bookSection.list.size() > 0) {
            books = bookSection.list;
            adapter.setData(books);
        }
    }

}
