/*
 * Drives a three-column bookshelf grid in a RecyclerView. Each bind places the item in the left,
 * centre or right of its cell by position, draws selection state from selectionMode and
 * checkedItems, and treats the last position as the add tile rather than a book. Covers come from
 * bundled drawables when Webface is blank, otherwise from Glide; a "single_book" build loads its
 * local book once and gives that book's cover a fallback image read from assets. ShelfHolder sizes
 * its views to the cover size computed in the constructor and forwards clicks and long clicks to
 * the ShelfClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ati";
    private Context context;
    private List<BookDetail> books;

    /** callback */
    private View.OnClickListener addClickListener; // 点击添加
    private ShelfClickListener itemClickListener; // item click listener

    /** for multi-selection */
    public boolean selectionMode = false;
    /**
     * Keyed by position; a missing key and a false value both render as unchecked, and only a true
     * value gives the darker overlay.
     */
    public Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

    /**
     * Computed once in the constructor; every holder sizes its cover, add tile, overlay and item
     * layout from these two values.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Read lazily on the first bind of an online cover in a single_book build and then kept for
     * the adapter's life.
     */
    private BookDetail currentBook;

    private Bitmap defaultCover;
    /**
     * Both bitmaps are decoded at most once while they are non-null and reused by every later bind
     * of the bundled book.
     */
    private Bitmap bookCover;
    private String pluginPackage = "com.evrotia.nativereaderplugin";

    /**
     * onItemClick gets the content layout and the holder's layout position; the value returned by
     * onItemLongClick becomes the long-click result, so true consumes the event.
     */
    public interface ShelfClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(int position);
    }

    public BookShelfAdapter(Context context, List<BookDetail> books, View.OnClickListener addClickListener) {
        this.context = context;
        this.books = books;
        this.addClickListener = addClickListener;
        // A quarter of the screen width, then a 3:4 height with integer division: width 1080 gives
        // 270 and 270/3*4 = 360; width 1000 gives 250 and 250/3*4 = 332, not 333.
        coverWidth=DisplayHelper.getInstance(context).getScreenWidth()/4;
        coverHeight= coverWidth/3*4;
    }

    public void setBooks(List<BookDetail> list) {
        // Copies the entries into a new list, so later changes to the caller's list do not reach
        // the shelf until setBooks is called again.
        books = new ArrayList<BookDetail>();
        books.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ShelfClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateShelfItem(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShelfItem((ShelfHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ShelfHolder inflateShelfItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_self_gv, null);
        return new ShelfHolder(view);
    }

    public void bindShelfItem(ShelfHolder holder, int position) {
        // Built fresh on each bind because the alignment rule depends on position: position 4
        // gives 4%3 = 1, so that item is centred in its cell.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(position%3==0){
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else if(position%3==1){
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else if(position%3==2){
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        holder.contentLayout.setLayoutParams(param);
        BookDetail book = books.get(position);
        boolean isLastItem = false;
        // 本地书
        if (book.dependType != 0) {
            // Any dependType other than 0 sets isLastItem, which later hides the progress text and
            // type icon just as for the add tile.
            isLastItem = true;
        }
        holder.checkBox.setVisibility(selectionMode?View.VISIBLE:View.GONE);
        holder.coverBgView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Each branch sets both the overlay colour and the checkbox, so a recycled holder never
        // keeps the checked look of a book it showed before.
        if (checkedItems.containsKey(position)) {
            if (checkedItems.get(position).booleanValue()) {
                holder.coverBgView.setBackgroundColor(context.getResources().getColor(R.color._CC000000));
                holder.checkBox.setChecked(checkedItems.get(position).booleanValue());
            } else {
                holder.coverBgView.setBackgroundColor(context.getResources().getColor(R.color._66000000));
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.coverBgView.setBackgroundColor(context.getResources().getColor(R.color._66000000));
            holder.checkBox.setChecked(false);
        }
        // 如果不是“添加按钮”
        if (position != getItemCount() - 1) {
            // 图片
            holder.bookCoverView.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
        } else {
            // The final position is always drawn as the add tile: cover and checkbox hidden,
            // overlay transparent; the name and icons below are still set from the book at that
            // position.
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.bookCoverView.setVisibility(View.GONE);
            holder.coverBgView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.checkBox.setVisibility(View.GONE);
            isLastItem = true;
        }
        holder.bookNameView.setText(book.BookName);
        // IsOverdue 2 shows the month icon and leaves updateIcon untouched; any other value hides
        // the month icon and lets IsNewUpdate decide updateIcon, with 0 hiding it.
        if (book.IsOverdue == 2) {
            holder.monthIcon.setVisibility(View.VISIBLE);
        } else {
            holder.monthIcon.setVisibility(View.GONE);
            if (book.IsNewUpdate == 0) {
                // 隐藏最新图标
                holder.updateIcon.setVisibility(View.GONE);
            } else {
                holder.updateIcon.setVisibility(View.VISIBLE);
            }
        }
        // 会员阅读图标
        if ("1".equals(book.IsMemberBook)) {
            holder.memberIcon.setVisibility(View.VISIBLE);
        } else {
            holder.memberIcon.setVisibility(View.GONE);
        }
        // Cleared first because only type 1 sets an image below; without this a recycled holder
        // would keep the cloud icon of an earlier book.
        holder.typeIcon.setImageResource(0);

        if (isLastItem) {
            holder.progressView.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.progressView.setText(book.unReadInfo);
            if (book.type == 1) {
                holder.typeIcon.setImageResource(R.drawable.cloud);
            }
        }
        // 在线的封面,本地txt,umd,epub
        if (DateTextUtils.isBlank(book.Webface)) {
            // With no Webface, dependType 2, 3 and 4 pick the txt, umd and epub covers, dependType
            // 0 gets default_book, and any other nonzero value sets no image here.
            if (book.dependType != 0) {
                if (book.dependType == 2) {
                    holder.bookCoverView.setImageResource(R.drawable.bg_book_txt);
                } else if (book.dependType == 3) {
                    holder.bookCoverView.setImageResource(R.drawable.bg_book_umd);
                } else if (book.dependType == 4) {
                    holder.bookCoverView.setImageResource(R.drawable.bg_book_epub);
                }
            } else {
                holder.bookCoverView.setImageResource(R.drawable.default_book);
            }
        } else {
            // Only a build whose version_type string is "single_book" checks for its bundled book;
            // other builds go straight to the plain Glide load.
            if (context.getString(R.string.version_type).equals("single_book")) {
                if (currentBook == null) {
                    currentBook = new BookInfoAndCollectionLoader().readLocalBookInfo(context);
                }
                // 单独版中,书架+在线+相同图片
                if (book.BookId == currentBook.BookId) {
                    if (defaultCover == null) {
                        defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default);
                    }
                    try {
                        // If opening the asset throws, the trace is printed and bookCover stays
                        // null, so the next bind of this book tries the asset again.
                        if (bookCover == null) {
                            bookCover = BitmapFactory.decodeStream(context.getAssets().open(currentBook.BookId + "/bookpic.jpg"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context)
                            .load(book.Webface)
                            .placeholder(new BitmapDrawable(defaultCover))
                            .error(new BitmapDrawable(bookCover))
                            .into(holder.bookCoverView);
                } else {
                    // Every other online cover shows img_default while loading and
                    // img_default_failed when the load fails.
                    Glide.with(context)
                            .load(book.Webface)
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default_failed)
                            .into(holder.bookCoverView);
                }
            } else {
                Glide.with(context)
                        .load(book.Webface)
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default_failed)
                        .into(holder.bookCoverView);
            }
        }
    }

    /**
     * Finds the row's views once and gives the cover, add tile, overlay and item layout the shared
     * cover size before any bind runs.
     */
    class ShelfHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView bookCoverView;

        ImageView coverBgView;

        ImageView updateIcon;

        ImageView monthIcon;

        ImageView memberIcon;

        TextView bookNameView;

        TextView progressView;

        CheckBox checkBox;

        RelativeLayout itemLayout;

        RelativeLayout contentLayout;

        RelativeLayout addLayout;

        // 云图标
        ImageView typeIcon;

        public ShelfHolder(View view) {
            super(view);
            bookCoverView = (ImageView) view.findViewById(R.id.iv_book_self_item);
            coverBgView = (ImageView) view.findViewById(R.id.iv_book_self_item_bg);
            updateIcon = (ImageView) view.findViewById(R.id.iv_update);
            monthIcon = (ImageView) view.findViewById(R.id.iv_month);
            memberIcon = (ImageView) view.findViewById(R.id.iv_member);
            bookNameView = (TextView) view.findViewById(R.id.book_name);
            progressView = (TextView) view.findViewById(R.id.tv_writing_progress);
            checkBox = (CheckBox) view.findViewById(R.id.cb_collection_delete1);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_book_self_item);
            contentLayout=(RelativeLayout) view.findViewById(R.id.rl_content);
            addLayout = (RelativeLayout) view.findViewById(R.id.add);
            // Every holder gets the add listener, though bindShelfItem shows addLayout only at the
            // last position.
            addLayout.setOnClickListener(addClickListener);
            // 云图标
            typeIcon = (ImageView) view.findViewById(R.id.type);


            // One params object shared by four views, each sized coverWidth by coverHeight as
            // computed in the adapter's constructor.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
            bookCoverView.setLayoutParams(param);
            addLayout.setLayoutParams(param);
            coverBgView.setLayoutParams(param);
            itemLayout.setLayoutParams(param);

            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener!=null){
                // Passes contentLayout rather than the clicked view v, and getLayoutPosition, the
                // position as currently drawn.
                itemClickListener.onItemClick(contentLayout, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(itemClickListener!=null){
                return itemClickListener.onItemLongClick(getLayoutPosition());
            }
            // With no listener set the long click is not consumed.
            return false;
        }
    }
}
