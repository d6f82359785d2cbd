/*
 * Binds a ranking list in a RecyclerView in the same way as the rank book list but with the
 * item_rank layout and its own set of statistic lines. bindRankItem hides the extra typeView on
 * every bind, then a displayType chosen at construction decides which statistic the update line
 * shows and whether typeView shows the book's SubmitTime. Clicks on a row's root layout go to the
 * RankUpdateClickListener as the adapter position; setBooks swaps the list and redraws every row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class RankUpdateAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<BookDetail> books;
    /**
     * Chooses the update line: 0, 3, 4 and 5 show Wapallhit between tip1 and tip2; 1 shows Wordsum
     * with tip4; 2 shows Wapallcollect with tip5; 6 shows Wapallcollect between tip1 and tip5; 7
     * shows Wapallcollect with tip6. Only 1, 2 and 7 make typeView visible.
     */
    private int displayType = 0;
    /* callback listener */
    private RankUpdateClickListener itemClickListener;
    public RankUpdateAdapter(Context context, List<BookDetail> books, int type) {
        this.context = context;
        this.books = books;
        this.displayType = type;
    }

    public interface RankUpdateClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(RankUpdateClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRankItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankItem((RankUpdateHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public RankUpdateHolder inflateRankItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank, null);
        return new RankUpdateHolder(view);
    }

    public void bindRankItem(RankUpdateHolder holder, int position) {

        // Hidden first on every bind so a recycled holder that once showed a time does not keep
        // it; the types that need it turn it back on.
        holder.typeView.setVisibility(View.GONE);

        holder.bookNameView.setText(books.get(position).BookName);
        holder.authorView.setText(books.get(position).Author);
        if (displayType == 0) {
            // For example 2400 hits gives tip1 + "2400" + tip2.
            holder.updateView.setText(context.getResources().getString(R.string.book_reanking_tip1)+books.get(position).Wapallhit+context.getResources().getString(R.string.book_reanking_tip2));
        } else if (displayType == 1) {
            holder.updateView.setText(books.get(position).Wordsum + context.getResources().getString(R.string.book_reanking_tip4));
            holder.typeView.setVisibility(View.VISIBLE);
            // The time text is SubmitTime followed by a fixed suffix, with no formatting of its
            // own.
            holder.typeView.setText(books.get(position).SubmitTime + "更新");
        } else if (displayType == 2) {
            holder.updateView.setText(books.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(books.get(position).SubmitTime + "更新");
        } else if (displayType == 3) {
            holder.updateView.setText(context.getResources().getString(R.string.book_reanking_tip1)+books.get(position).Wapallhit+context.getResources().getString(R.string.book_reanking_tip2));
        } else if (displayType == 4) {
            holder.updateView.setText(context.getResources().getString(R.string.book_reanking_tip1) + books.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
        } else if (displayType == 5) {
            holder.updateView.setText(context.getResources().getString(R.string.book_reanking_tip1) + books.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
        } else if (displayType == 6) {
            holder.updateView.setText(context.getResources().getString(R.string.book_reanking_tip1) + books.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
        } else if(displayType==7){
            holder.updateView.setText(books.get(position).Wapallcollect+ context.getResources().getString(R.string.book_reanking_tip6));
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(books.get(position).SubmitTime+ "更新");
        }
        // Loads the cover from Webface, with img_default used both while loading and when the load
        // fails.
        Glide.with(context)
                .load(books.get(position).Webface)
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(holder.coverView);
    }

    public void setBooks(List<BookDetail> newBooks) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // after the next notify call.
        books = newBooks;
        notifyDataSetChanged();
    }

    public void release() {
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot and not the book when the list changes.
        return position;
    }

    class RankUpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView bookNameView;
        TextView authorView;
        TextView updateView;
        ImageView coverView;
        TextView typeView;
        RelativeLayout rootLayout;

        public RankUpdateHolder(View view) {
            super(view);
            bookNameView = (TextView) view.findViewById(R.id.tv_rank_item_book_name);
            authorView = (TextView) view.findViewById(R.id.tv_rank_item_author);
            updateView = (TextView) view.findViewById(R.id.tv_rank_item_update);
            coverView = (ImageView) view.findViewById(R.id.iv_rank_item);
            typeView= (TextView) view.findViewById(R.id.tv_rank_item_book_type);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_item_rank);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row's data
                // is changing, and that value is passed to the listener as is.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
