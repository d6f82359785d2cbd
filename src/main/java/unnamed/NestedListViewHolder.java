/*
 * Holds one section row: a title and a nested vertical list of books shown through a
 * SortBookAdapter. The constructor finds the views, installs the layout manager and adapter, and
 * wires item taps; bindData later supplies the section's books. A tap opens BookDetailActivity
 * with the tapped book as the "bookInfo" extra and a slide-in animation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

public class NestedListViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView titleImage;
    private TextView titleText;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Set only by bindData; the click listener reads this field at tap time, so it indexes
     * whichever list was bound last.
     */
    private List<BookDetail> books;
    private SortBookAdapter adapter;

    public NestedListViewHolder(Activity activity, View itemView) {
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
        adapter = new SortBookAdapter(activity, books);
        adapter.setItemClickListener(new SortBookAdapter.SortBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(activity, BookDetailActivity.class);
                // The book must be Serializable for this cast and the extra to work.
                intent.putExtra("bookInfo", (Serializable) books.get(position));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null or empty section list leaves the previous books and adapter items in place, so a
     * reused holder then shows the earlier section's entries under the new title.
     */
    public void bindData(BookIndexItem bookSection) {
        titleText.setText(bookSection.title);
        if (bookSection.list != null && bookSection.list.size() > 0) {
            books = bookSection.list;
            adapter.setItems(books);
        }
    }

}
