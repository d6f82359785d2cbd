/*
 * Manages an audio-book section inside a given root view. It attaches a VoiceBookAdapter to the
 * section's list and starts it empty, then passes data on through setBooks. Tapping a row logs a
 * positional event and opens ListenDetailActivity for that book, and the "more" button opens
 * ListenAreaActivity. onClick maps three fixed slot ids to indexes 0 to 2, logs an event chosen by
 * sectionType and opens BookDetailActivity for that slot.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.ListenAreaActivity;
import com.evrotia.bookv4.ui.ListenDetailActivity;
import com.evrotia.bookv4.widget.CustomListView;

import java.io.Serializable;
import java.util.List;

public class VoiceNovelSection implements OnClickListener {

    private View          rootView;
    private Activity      activity;
    private VoiceBookAdapter adapter;

    private TextView      hotTitle;

    private LinearLayout  layout;
    private CustomListView bookList;
    private TextView      moreButton;
    private ImageView freeIcon;

    /**
     * The same list reference is passed to the adapter, so a row position indexes the same book in
     * both places.
     */
    private List<BookDetail> books;

    /**
     * In onClick, 1 chooses the "all" events and every other value the "publish" events.
     */
    private int sectionType = 0;

    int screenWidth;

    public VoiceNovelSection(Activity from, View v, int type) {
        activity = from;
        rootView = v;

        sectionType = type;
        screenWidth = DisplayHelper.getInstance(from).getScreenWidth();

        setUpViews();
    }

    private void setUpViews() {

        bookList = (CustomListView)rootView.findViewById(R.id.gr_bookself);
        // books is still null here, so the adapter reports zero rows until setBooks is called.
        adapter = new VoiceBookAdapter(activity,books);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The label is "sort" followed by the row position, such as "sort0" for the first
                // row.
                StatisticsAgent.onLabeledEvent(activity, "click_boutique_voicenovel", "sort"+arg2);
                Intent intent = new Intent();
                // The book is cast to Serializable so it goes into the extra under "bookInfo".
                intent.putExtra("bookInfo", (Serializable)books.get(arg2));
                intent.setClass(activity, ListenDetailActivity.class);
                activity.startActivityForResult(intent, 32021);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

        freeIcon = (ImageView)rootView.findViewById(R.id.tv_index_free);
        hotTitle = (TextView) rootView.findViewById(R.id.tv_hot_title);
        moreButton = (TextView) rootView.findViewById(R.id.boy_hot_more);

        int height = screenWidth / 4 / 3;

        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	StatisticsAgent.onEvent(activity, "into_voicenovel");
                Intent intent = new Intent();
                intent.setClass(activity, ListenAreaActivity.class);
                // Started without a result request, unlike the detail screens opened from this
                // section.
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
    }

    /**
     * Updates both the section's own list and the adapter's list, which keeps row clicks in step
     * with the rows shown.
     */
    public void setBooks(List<BookDetail> bookList1) {
        books = bookList1;
        adapter.setBooks(books);
    }

    /**
     * Each of these helpers returns "" for a slot past the end or a null book; a null books list
     * throws.
     */
    private String getCoverUrl(int index) {
        String url = "";
        if (books.size() > index && books.get(index) != null) {
            url = books.get(index).Webface;
        }
        return url;
    }

    private String getBookName(int index) {
        String name = "";
        if (books.size() > index && books.get(index) != null) {
            name = books.get(index).BookName;
        }
        return name;
    }

    /**
     * Formats "FtypeName | Author" for a slot.
     */
    private String getFtypeAndAuthor(int index) {
        String info = "";
        if (books.size() > index) {
            BookDetail book = books.get(index);
            if (book != null) {
                info = book.FtypeName + " | " + book.Author;
            }
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        // Remains 0 when the id matches no case, so such a tap targets the first book.
        int bookIndex = 0;
        switch (v.getId()) {
            case R.id.iv_index_linearL1:
                if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_all", "first");
                } else {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_publish", "first");
                }
                break;
            case R.id.iv_index_linearL2:
                if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_all", "second");
                } else {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_publish", "second");
                }
                bookIndex = 1;
                break;
            case R.id.iv_index_linearL3:
                if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_all", "third");
                } else {
                    StatisticsAgent.onLabeledEvent(activity, "click_boutique_publish", "third");
                }
                bookIndex = 2;
                break;
            default:
                break;
        }

        // Returns when no data has been set yet or the slot is empty; the event has already been
        // logged.
        if (books == null || books.size() <= bookIndex) {
            return;
        }

        BookDetail book = books.get(bookIndex);
        if (book == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("bookInfo", book);
        intent.setClass(activity, BookDetailActivity.class);
        activity.startActivityForResult(intent, 32021);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }
}
