/*
 * Shows up to three keyword tags taken from the first book of a list, and turns a tap on a tag
 * into either a keyword search or a book detail screen. The constructor sizes the three text views
 * from the screen width. setBookList attaches the click handlers and fills the texts from
 * list.get(0).Keywords. onClick logs an analytics event chosen by tabType and tag position, then
 * routes by the keyword's book_id: "0" opens BookSearchNewActivity with the keyword, and any other
 * value is parsed as a book id for BookDetailActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;

import java.util.List;

public class KeywordTagsView implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView firstKeywordView;
    private RelativeLayout firstKeywordLayout;
    private TextView secondKeywordView;
    private RelativeLayout secondKeywordLayout;
    private TextView thirdKeywordView;
    private RelativeLayout thirdKeywordLayout;

    private List<BoutiqueKeyword> keywords;
    private List<BookDetail> bookList;
    int screenWidth;

    private int tabType = 0;

    public KeywordTagsView(Activity activity, View rootView, int tabType) {
        this.activity = activity;
        this.rootView = rootView;
        this.tabType = tabType;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        firstKeywordView = (TextView)rootView.findViewById(R.id.key_word1);
        secondKeywordView = (TextView)rootView.findViewById(R.id.key_word2);
        thirdKeywordView = (TextView)rootView.findViewById(R.id.key_word3);
        firstKeywordLayout = (RelativeLayout)rootView.findViewById(R.id.key_layout1);
        secondKeywordLayout = (RelativeLayout)rootView.findViewById(R.id.key_layout2);
        thirdKeywordLayout = (RelativeLayout)rootView.findViewById(R.id.key_layout3);
        // Three gaps of dp_16 are reserved. On a 1080px screen with dp_16 = 48px, each tag is
        // (1080 - 144) / 3 = 312px wide and 312 / 3 = 104px tall, a 3:1 shape.
        int space = 3 * activity.getResources().getDimensionPixelSize(R.dimen.dp_16);
        int width = (screenWidth -space) / 3;
        int height = width / 3;
        // All three text views share this one LayoutParams instance.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        
        firstKeywordView.setLayoutParams(layoutParams);
        secondKeywordView.setLayoutParams(layoutParams);
        thirdKeywordView.setLayoutParams(layoutParams);
    }

    public void setBookList(List<BookDetail> list) {
        this.bookList = list;
        // Listeners are attached even when the list is empty. Taps before any keywords arrive
        // reach onClick, which ignores them.
        firstKeywordLayout.setOnClickListener(this);
        secondKeywordLayout.setOnClickListener(this);
        thirdKeywordLayout.setOnClickListener(this);
        // A null or empty list leaves the keywords and texts from the previous call unchanged.
        if (bookList != null && bookList.size() > 0) {
            keywords = list.get(0).Keywords;
            // If the first book has no keywords, keywords becomes null and the old texts stay on
            // screen.
            if (keywords != null) {
                firstKeywordView.setText(getKeyword(0));
                secondKeywordView.setText(getKeyword(1));
                thirdKeywordView.setText(getKeyword(2));
            }
        }
    }

    /**
     * Returns the keyword at index, or an empty string when the list is too short or the entry is
     * null. keywords must be non-null when this is called.
     */
    private String getKeyword(int index) {
        return keywords.size() > index
                && keywords.get(index) != null ? keywords.get(index).keyword : "";
    }

    @Override
    public void onClick(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.key_layout1 :
                // tabType picks the event label. Values other than 0 to 3 log nothing but still
                // navigate.
                if (tabType == 0) {
                    StatisticsAgent.onEvent(activity, "search_tag", "maletag_1");
                } else if (tabType == 1) {
                    StatisticsAgent.onEvent(activity, "search_tag", "femaletag_1");
                } else if (tabType == 2) {
                    StatisticsAgent.onEvent(activity, "search_tag", "alltag_1");
                } else if (tabType == 3) {
                    StatisticsAgent.onEvent(activity, "search_tag", "rankinglisttag_1");
                }
                break;
            case R.id.key_layout2 :
                if (tabType == 0) {
                    StatisticsAgent.onEvent(activity, "search_tag", "maletag_2");
                } else if (tabType == 1) {
                    StatisticsAgent.onEvent(activity, "search_tag", "femaletag_2");
                } else if (tabType == 2) {
                    StatisticsAgent.onEvent(activity, "search_tag", "alltag_2");
                } else if (tabType == 3) {
                    StatisticsAgent.onEvent(activity, "search_tag", "rankinglisttag_2");
                }
                index = 1;
                break;
            case R.id.key_layout3 :
                if (tabType == 0) {
                    StatisticsAgent.onEvent(activity, "search_tag", "maletag_3");
                } else if (tabType == 1) {
                    StatisticsAgent.onEvent(activity, "search_tag", "femaletag_3");
                } else if (tabType == 2) {
                    StatisticsAgent.onEvent(activity, "search_tag", "alltag_3");
                } else if (tabType == 3) {
                    StatisticsAgent.onEvent(activity, "search_tag", "rankinglisttag_3");
                }
                index = 2;
                break;
        }

        // Taps do nothing until setBookList has supplied keywords with an entry at this position.
        if (keywords != null && keywords.size() > index) {
            // A book_id of "0" routes to a keyword search; any other value is treated as a book
            // id.
            if (keywords.get(index).book_id.equals("0")) {
                Intent intent = new Intent(activity,
                        BookSearchNewActivity.class);
                intent.putExtra("keyword", getKeyword(index));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
            } else {
                Intent Intent = new Intent();
                BookDetail bookDetail = new BookDetail();
                // Only BookId is filled in, so the detail screen receives an otherwise empty
                // BookDetail. parseInt throws NumberFormatException for a non-numeric id.
                bookDetail.BookId = Integer.parseInt(keywords.get(index).book_id);
                Intent.putExtra("bookInfo", bookDetail);
                Intent.setClass(activity, BookDetailActivity.class);
                // Started without a request code, so no result is delivered back to this activity.
                activity.startActivity(Intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }
}
