/*
 * Fills a three-slot "guess you like" block with covers, titles and authors from a list of
 * BookDetail entries, and opens a book's detail screen when its slot is tapped. bind stores the
 * list, draws it and wires the change button, which starts a GuessLikeTask with the handler and
 * the given source id and type. When the handler receives a result, it swaps in the new list and
 * redraws through the same refreshViews path. Slots are addressed by index 0 to 2 throughout. The
 * per-index helpers turn a missing or null entry into an empty value or a null listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class GuessLikeView implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView changeButton;
    private ImageView ivBook2;
    private ImageView ivBook3;
    private ImageView ivBook4;
    private TextView nameView2;
    private TextView nameView3;
    private TextView nameView4;
    private TextView typeView1;
    private TextView typeView2;
    private TextView typeView3;
    private List<BookDetail> books;
    private ImageView labelIcon;
    private RelativeLayout rlBook2;
    private RelativeLayout rlBook3;
    private RelativeLayout rlBook4;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 18 is handled; its obj is cast to BookListResponse. A null or
            // empty record_like keeps the books already shown.
            switch (msg.what) {
                case 18:
                    if (msg.obj != null) {
                        BookListResponse newBooks = (BookListResponse) msg.obj;
                        if (newBooks.record_like != null && !newBooks.record_like.isEmpty()) {
                            books = newBooks.record_like;
                            refreshViews();
                        }

                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Holds the full screen width, from which initViews derives the cover size.
     */
    int itemWidth;

    public GuessLikeView(Activity activity, View rootView) {
        itemWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.guess_title);
        rlBook2 = (RelativeLayout) rootView.findViewById(R.id.rl_guess_book_2);
        rlBook3 = (RelativeLayout) rootView.findViewById(R.id.rl_guess_book_3);
        rlBook4 = (RelativeLayout) rootView.findViewById(R.id.rl_guess_book_4);
        ivBook2 = (ImageView) rootView.findViewById(R.id.iv_guess_book_2);
        ivBook3 = (ImageView) rootView.findViewById(R.id.iv_guess_book_3);
        ivBook4 = (ImageView) rootView.findViewById(R.id.iv_guess_book_4);
        labelIcon = (ImageView) rootView.findViewById(R.id.guess_label_icon);
        nameView2 = (TextView) rootView.findViewById(R.id.bookName_2);
        nameView3 = (TextView) rootView.findViewById(R.id.bookName_3);
        nameView4 = (TextView) rootView.findViewById(R.id.bookName_4);
        typeView1 = (TextView) rootView.findViewById(R.id.tv_type1);
        typeView2 = (TextView) rootView.findViewById(R.id.tv_type2);
        typeView3 = (TextView) rootView.findViewById(R.id.tv_type3);
        changeButton = (TextView) rootView.findViewById(R.id.guess_huan);

        labelIcon.setImageResource(R.drawable.boutique_like_tv);
        title.setText(R.string.guess_like);

        int itemWidth4 = itemWidth / 4;

        // 封面宽为屏宽的四分之一，宽高比 3:4
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth4, itemWidth4 / 3 * 4);
        ivBook2.setLayoutParams(params);
        ivBook3.setLayoutParams(params);
        ivBook4.setLayoutParams(params);
    }

    public void bind(final List<BookDetail> books, final String sourceId, final String sourceType) {
        this.books = books;
        try {
            // A null list leaves the slots as they were, but the change button is still wired.
            if (this.books != null) {
                refreshViews();
            }
            changeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap creates a new task. The task is given handler, whose callback runs
                    // on the thread that created this view.
                    GuessLikeTask task = new GuessLikeTask(activity, handler, true);
                    task.execute(sourceId, sourceType);
                }
            });
        } catch (Exception e) {
            // Any exception from drawing or wiring is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private void refreshViews() {
        // books must be non-null here. With fewer than three entries, the later slots get empty
        // text and no click listener.
        nameView2.setText(bookNameAt(0));
        nameView3.setText(bookNameAt(1));
        nameView4.setText(bookNameAt(2));
        typeView1.setText(authorAt(0));
        typeView2.setText(authorAt(1));
        typeView3.setText(authorAt(2));

        // Slots without a book get a null listener, so tapping them does nothing.
        rlBook2.setOnClickListener(clickListenerAt(0));
        rlBook3.setOnClickListener(clickListenerAt(1));
        rlBook4.setOnClickListener(clickListenerAt(2));

        Glide.with(activity).load(coverUrlAt(0)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).fitCenter().into(ivBook2);
        Glide.with(activity).load(coverUrlAt(1)).centerCrop().fitCenter().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(ivBook3);
        Glide.with(activity).load(coverUrlAt(2)).centerCrop().fitCenter().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(ivBook4);

    }

    private String authorAt(int i) {
        // Returns the author of entry i, or an empty string when the list is shorter than i + 1 or
        // the entry is null.
        if (books.size() > i) {
            BookDetail book = books.get(i);
            if (book != null) {
                return book.Author;
            }
        }
        return "";
    }

    private String hitsAt(int i) {
        if (books.size() > i && (books.get(i) != null)) {
            return books.get(i).Wapallhit;
        } else {
            return "";
        }
    }

    private String bookNameAt(int i) {
        if (books.size() > i && (books.get(i) != null)) {
            return books.get(i).BookName;
        } else {
            return "";
        }
    }

    private String detailAt(int i) {
        if (books.size() > i && (books.get(i) != null)) {
            return books.get(i).Detail;
        } else {
            return "";
        }
    }

    private View.OnClickListener clickListenerAt(int i) {
        if (books.size() > i && (books.get(i) != null)) {
            // Returns this view itself; onClick then maps the tapped view's id back to its slot
            // index.
            return this;
        } else {
            return null;
        }
    }

    private String coverUrlAt(int i) {
        if (books.size() > i && (books.get(i) != null)) {
            return books.get(i).Webface;
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        int i = 0;
        // Any other id keeps i at 0, the first slot.
        switch (v.getId()) {
            case R.id.rl_guess_book_2:
                StatisticsAgent.onEvent(activity, "click_guess");
                break;
            case R.id.rl_guess_book_3:
                StatisticsAgent.onEvent(activity, "click_guess");
                i = 1;
                break;
            case R.id.rl_guess_book_4:
                StatisticsAgent.onEvent(activity, "click_guess");
                i = 2;
                break;
        }
        if (books != null && books.size() > i && books.get(i) != null) {
            StatisticsAgent.onEvent(activity, "click_guess");
            Intent intent = new Intent();
            intent.putExtra("bookInfo", books.get(i));
            intent.setClass(activity, BookDetailActivity.class);
            // Request code 32021 matches the book branch of FocusBannerHolder.openItem.
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }
}
