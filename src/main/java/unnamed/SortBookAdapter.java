/*
 * RecyclerView adapter that lists books with cover, name, type and author, and description. Each
 * holder sizes its cover from the screen width read in the constructor. Tapping the cover opens
 * BookDetailActivity directly, while tapping the row reports the adapter position to an optional
 * SortBookItemClickListener. setItems replaces the list and refreshes all rows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.io.Serializable;
import java.util.List;
import com.bumptech.glide.Glide;

public class SortBookAdapter extends RecyclerView.Adapter<SortBookAdapter.SortBookViewHolder> {
    private Context context;
    private SortBookItemClickListener itemClickListener;
    private List<BookDetail> items;

    int screenWidth;

    public SortBookAdapter(Context context,
                           List<BookDetail> items) {
        this.context = context;
        this.items = items;

        screenWidth = DisplayHelper.getInstance(context).getScreenWidth();
    }

    public void setItemClickListener(SortBookItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SortBookViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // Inflated with a null parent, so the item root's layout_* attributes are not applied.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_sort_adapter, null);
        SortBookViewHolder viewHolder = new SortBookViewHolder(itemView);
        return viewHolder;
    }

    class SortBookViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView coverView;
        public TextView nameView;
        public TextView typeView;
        public TextView introView;
        public RelativeLayout itemLayout;

        public SortBookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView
                    .findViewById(R.id.iv_index_hot);
            nameView = (TextView)itemView.findViewById(R.id.tv_index_name);
            typeView = (TextView)itemView.findViewById(R.id.tv_index_type);
            introView = (TextView)itemView.findViewById(R.id.tv_index_intro);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.lo_layout);
            // The cover is a quarter of the screen wide with a 3:4 shape, and the division runs
            // before the multiply. On a 1080px screen, 270 gives 270 / 3 * 4 = 360px tall. A width
            // not divisible by 3 loses its remainder: 200 gives 264.
            int width = screenWidth / 4;
            int height = width / 3 * 4;
            // Edits the params that came from the inflated layout instead of replacing them, so
            // the layout's other attributes are kept.
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            coverView.setLayoutParams(layoutParams);
            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The position is read at click time, so the book the holder currently shows
                    // is opened. The cast requires BookDetail to be Serializable.
                    intent.putExtra("bookInfo", (Serializable)items.get(getAdapterPosition()));
                    intent.setClass(context,
                            BookDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Reports the adapter position, which reflects pending data changes, unlike the
                // layout position used by ClassifyAdapter.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(SortBookViewHolder viewHolder,
                                 final int index) {
        final BookDetail detail = items.get(index);

        viewHolder.nameView.setText(detail.BookName);
        viewHolder.typeView.setText(detail.FtypeName + " | " + detail.Author);
        viewHolder.introView.setText(detail.Detail);
        // Screens narrower than 720px show two lines of description and others three. The width is
        // looked up again on each bind instead of reusing screenWidth.
        if (DisplayHelper.getInstance(context).getScreenWidth() < 720) {
            viewHolder.introView.setLines(2);
        } else {
            viewHolder.introView.setLines(3);
        }

        // A missing cover URL shows comment_user_default, while a failed or pending load shows
        // img_default.
        if (detail.Webface == null || detail.Webface.equals("")) {
            viewHolder.coverView.setImageResource(R.drawable.comment_user_default);
        } else {
            Glide.with(context)
                    .load(detail.Webface)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(viewHolder.coverView);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setItems(List<BookDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void release() {

    }

    /**
     * Uses the position as the id. RecyclerView only uses ids when stable ids are enabled, and
     * nothing here enables them.
     */
    public long getItemId(int index) {
        return index;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface SortBookItemClickListener {
        void onItemClick(int index);
    }

    public interface SortBookActionListener {
        void onFirstAction(CommentItem item);
        void onSecondAction(CommentItem item);
        void onThirdAction(CommentItem item);
    }
}
