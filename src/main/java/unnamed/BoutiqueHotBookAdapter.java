/*
 * Supplies a RecyclerView with book cards showing a cover, a title and an author, each card a
 * quarter of the screen wide. The constructor fixes the card size once from the screen width.
 * createHolder inflates a card and sizes its cover, and bindHolder fills the card from the list
 * and cycles its alignment left, center, right by position. Taps on a card go through
 * BookItemHolder to the optional ItemClickListener as an adapter position.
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

public class BoutiqueHotBookAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BookDetail> items;
    private ItemClickListener itemClickListener;
    private int itemWidth;
    private int itemHeight;

    public BoutiqueHotBookAdapter(Context activity, List<BookDetail> items ) {
        this.context = activity;
        this.items = items;
        // Integer division truncates before the scaling. A 1080 px screen gives width 270 and
        // height 270 / 3 * 4 = 360, while a 1000 px screen gives width 250 and height 83 * 4 =
        // 332.
        this.itemWidth = DisplayHelper.getInstance(context).getScreenWidth() / 4;
        this.itemHeight = this.itemWidth / 3 * 4;
    }

    public void setItems(List<BookDetail> items) {
        // Keeps the given list and rebinds every visible card. A null list is allowed and shows no
        // cards.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookItemHolder) holder, position);
    }

    public BookItemHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.boutique_hot_book_item, parent, false);
        BookItemHolder vh = new BookItemHolder(layout);
        return vh;
    }

    public void bindHolder(BookItemHolder holder, int position) {
        // New params are built on every bind because a recycled holder may still carry the
        // alignment rule from its previous position. For example, position 4 gives 4 % 3 = 1, so
        // that card is centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (position % 3) {
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        final BookDetail item = items.get(position);
        holder.itemLayout.setLayoutParams(params);
        holder.nameText.setText(item.BookName);
        holder.authorText.setText(item.Author);

        // Shows img_default while the cover loads and img_default_failed if the load fails.
        Glide.with(context).load(item.Webface).fitCenter().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    class BookItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView nameText;
        TextView authorText;
        RelativeLayout itemLayout;
        public BookItemHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_index_limit_free_1);
            nameText = (TextView) view.findViewById(R.id.textView1);
            authorText = (TextView) view.findViewById(R.id.tv_type1);
            itemLayout = (RelativeLayout) view.findViewById(R.id.iv_index_lay1);
            // 封面宽为屏宽的四分之一，宽高比 3:4
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            // The cover is sized once per holder because itemWidth and itemHeight do not change
            // after the adapter is constructed.
            cover.setLayoutParams(params);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener!=null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
                // current adapter position, so the listener can receive -1.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public static interface ItemClickListener {
        public void onItemClick(int position);
    }
}
