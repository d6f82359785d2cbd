/*
 * Renders a book section: a title, a grid of books, two keyword buttons and a more link. The
 * constructor stores the Activity, channelType and screen width, then initViews wires the grid
 * adapter, sizes the keyword boxes from the width and styles them by channelType. Each bind sets
 * the title, passes the item's book list to the adapter and takes keywords from the first book.
 * Click handlers read the books and keywords fields at click time, so they act on the latest bind.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.ChannelDetailActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one section's views and the lists from its last bind. channelType is fixed in the
 * constructor, so one instance keeps the same styling and navigation for its whole life.
 */
public class BoutiqueHotViewHolder extends RecyclerView.ViewHolder implements View
        .OnClickListener {

    private Activity activity;
    private View rootView;
    private TextView titleText;
    private BoutiqueHotBookAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView titleIcon;
    private LinearLayout container;
    private ImageView freeIcon;
    /**
     * Starts as an empty list that initViews hands to the adapter. bind later replaces it with the
     * item's own list, and every click handler indexes into whatever list it holds at that moment.
     */
    private List<BookDetail> books = new ArrayList<BookDetail>();
    /**
     * Set once by the caller. The values 50 and 51 pick the more text, keyword backgrounds and
     * ChannelDetailActivity type, while the statistics branches compare it with 1.
     */
    private int channelType = 0;
    private TextView keyword1Text;
    private TextView keyword2Text;
    private TextView moreText;
    private LinearLayout keyLayout;
    private RelativeLayout keyword1Layout;
    private RelativeLayout keyword2Layout;
    /**
     * Screen width in pixels from DisplayHelper. The keyword box sizes and the cover size in
     * showBooks are derived from it.
     */
    private int screenWidth;
    /**
     * Keyword list of the first book in the last bound list. It may be null, in which case
     * getKeyword returns an empty string.
     */
    private List<BoutiqueKeyword> keywords;

    public BoutiqueHotViewHolder(Activity activity, View itemView, int channelType) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;
        this.channelType = channelType;
        // Must be set before initViews, which divides this width to size the keyword boxes.
        // channelType is also assigned first because initViews styles the views by it.
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 3));
        adapter = new BoutiqueHotBookAdapter(activity, books);
        recyclerView.setAdapter(adapter);
        // position indexes the books field, which bind keeps equal to the list last passed to
        // adapter.setItems.
        adapter.setOnItemClickListener(new BoutiqueHotBookAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (channelType == 1) {// 男生
                    StatisticsAgent.onEvent(activity, "click_boutique_male");
                } else {
                    StatisticsAgent.onEvent(activity, "click_boutique_female");
                }
                Intent intent = new Intent();
                // The cast to Serializable throws ClassCastException at runtime unless BookDetail
                // implements Serializable.
                intent.putExtra("bookInfo", (Serializable) books.get(
                        position));
                intent.setClass(activity, BookDetailActivity.class);
                // Request code 32021 is shared by every detail launch in this class, so the
                // Activity's onActivityResult sees one code for all of them.
                activity.startActivityForResult(intent, 32021);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim
                        .alpha_out);
            }
        });

        keyLayout = (LinearLayout) rootView.findViewById(R.id.key_layout);
        freeIcon = (ImageView) rootView.findViewById(R.id.tv_index_free);
        moreText = (TextView) rootView.findViewById(R.id.boy_hot_more);
        keyword1Text = (TextView) rootView.findViewById(R.id.key_word1);
        keyword2Text = (TextView) rootView.findViewById(R.id.key_word2);
        keyword1Layout = (RelativeLayout) rootView.findViewById(R.id
                .key_layout1);
        keyword2Layout = (RelativeLayout) rootView.findViewById(R.id
                .key_layout2);

        int imgWidth = screenWidth / 4 / 3;
        // The two keyword boxes share one row: the screen width less dp_16 twice and dp_12 once,
        // then halved. For example, at 1080px with dp_16 = 48px and dp_12 = 36px: 1080 - 48 - 48 -
        // 36 = 948, each box is 474px wide, 474 / 5 = 94px tall after integer truncation, and the
        // row is 36 + 94 = 130px high.
        int widthPx = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.dp_16) - activity.getResources()
                .getDimensionPixelSize(R.dimen.dp_16) - activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
        int tvWidth = widthPx / 2;
        int tvHeight = tvWidth / 5;
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.dp_12) + tvHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, heightPx);
        // The row's height already includes one dp_12 above the box height, and the row also gets
        // dp_12 as its top margin.
        params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
        keyLayout.setLayoutParams(params);
        // One LayoutParams object is set on both keyword TextViews, so both get the same tvWidth
        // by tvHeight size.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams
                (tvWidth, tvHeight);
        keyword1Text.setLayoutParams(rp);
        keyword2Text.setLayoutParams(rp);
        // Only 51 and 50 are styled here. Any other channelType leaves the more text and keyword
        // backgrounds as the layout defines them.
        if (channelType == 51) {
            moreText.setText(R.string.more_girl);
            keyword1Layout.setBackgroundResource(R.drawable.selector_text_girl1);
            keyword2Layout.setBackgroundResource(R.drawable.selector_text_girl2);
        } else if (channelType == 50) {
            moreText.setText(R.string.more_boy);
            keyword1Layout.setBackgroundResource(R.drawable
                    .selector_text_blue);
            keyword2Layout.setBackgroundResource(R.drawable.selector_text_green);
        }
        // Opens ChannelDetailActivity with type 2 for channelType 51 and type 1 for 50. For any
        // other value the click does nothing.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelType == 51) {
                    StatisticsAgent.onEvent(activity,
                            "into_female", "more_female_book");
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.setClass(activity, ChannelDetailActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim
                            .push_left_in, R.anim.alpha_out);
                } else if (channelType == 50) {
                    StatisticsAgent.onEvent(activity,
                            "into_male", "more_male_book");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(activity, ChannelDetailActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim
                            .push_left_in, R.anim.alpha_out);
                }
            }
        });
    }

    public void bind(BookIndexItem bookIndexItem) {
        // The title is set on every bind, even when the list is empty and the rest of the section
        // keeps its earlier content.
        titleText.setText(bookIndexItem.title);
        // A null or empty list skips everything else, so the grid, keyword texts and keyword
        // listeners stay as the previous bind left them.
        if (bookIndexItem.list != null && bookIndexItem.list.size() > 0) {
            books = bookIndexItem.list;
            adapter.setItems(books);

            // Keywords come only from the first book; later books' keyword lists are not read.
            keywords = books.get(0).Keywords;
            // When the first book has no keyword list, the texts keep their old values while the
            // listeners below are still replaced. Those listeners then see an empty string from
            // getKeyword.
            if (keywords != null) {
                keyword1Text.setText(getKeyword(0));
                keyword2Text.setText(getKeyword(1));
            }
            // A new listener is created on each bind. It reads the keywords field when clicked
            // rather than holding its own copy of the list.
            keyword1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when DateTextUtils.isBlank rejects the keyword text.
                    // getKeyword gives an empty string for a missing or null slot.
                    if (!DateTextUtils.isBlank(getKeyword(0))) {
                        if (channelType == 1) {// 1代表男生
                            StatisticsAgent.onEvent(activity, "search_tag",
                                    "boutique_maletag1");
                        } else {
                            StatisticsAgent.onEvent(activity, "search_tag",
                                    "boutique_femaletag1");
                        }
                        BoutiqueKeyword boutiqueKeyword = keywords.get(0);
                        // The type string picks the destination: 0 searches with the keyword text,
                        // 1 opens WebActivity with the keyword's url and title, 2 opens book
                        // detail, 3 opens MonthAreaActivity and 4 opens MonthDetailActivity.
                        // Because the literal is compared first, a null type matches no branch and
                        // only the StatisticsAgent call runs.
                        if ("0".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, BookSearchNewActivity.class);
                            intent.putExtra("keyword", getKeyword(0));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                        } else if ("1".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 10);
                            intent.putExtra("url", keywords.get(0).url);
                            intent.putExtra("title", keywords.get(0).title);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        } else if ("2".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent();
                            // Only BookId is filled in. book_id must be a decimal integer string,
                            // otherwise Integer.parseInt throws NumberFormatException inside the
                            // click handler.
                            BookDetail bookDetail = new BookDetail();
                            bookDetail.BookId = Integer.parseInt(keywords.get
                                    (0).book_id);
                            intent.putExtra("bookInfo", bookDetail);
                            intent.setClass(activity, BookDetailActivity.class);
                            activity.startActivityForResult(intent, 32021);
                            activity.overridePendingTransition(R.anim
                                    .push_left_in, R.anim.alpha_out);
                        } else if ("3".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, MonthAreaActivity
                                    .class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        } else if ("4".equals(boutiqueKeyword.type)) {
                            AreaInfo areaInfo = new AreaInfo();
                            // The keyword's book_id is reused as the area_id of a fresh AreaInfo
                            // sent as the data extra.
                            areaInfo.area_id = String.valueOf(boutiqueKeyword.book_id);
                            Intent intent = new Intent(activity, MonthDetailActivity.class);
                            intent.putExtra("data", areaInfo);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        }
                    }
                }
            });
            // Mirrors the first keyword's listener for index 1 and reports the tag2 events
            // instead.
            keyword2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DateTextUtils.isBlank(getKeyword(1))) {
                        if (channelType == 1) {// 1代表男生
                            StatisticsAgent.onEvent(activity, "search_tag",
                                    "boutique_maletag2");
                        } else {
                            StatisticsAgent.onEvent(activity, "search_tag",
                                    "boutique_femaletag2");
                        }

                        // Reached only after getKeyword(1) passed the blank check, so this read
                        // relies on the list still having a second entry at click time.
                        BoutiqueKeyword boutiqueKeyword = keywords.get(1);
                        if ("0".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, BookSearchNewActivity.class);
                            intent.putExtra("keyword", getKeyword(1));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                        } else if ("1".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 10);
                            intent.putExtra("url", keywords.get(1).url);
                            intent.putExtra("title", keywords.get(1).title);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        } else if ("2".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent();
                            BookDetail bookDetail = new BookDetail();
                            bookDetail.BookId = Integer.parseInt(boutiqueKeyword
                                    .book_id);
                            intent.putExtra("bookInfo", bookDetail);
                            intent.setClass(activity, BookDetailActivity.class);
                            activity.startActivityForResult(intent, 32021);
                            activity.overridePendingTransition(R.anim
                                    .push_left_in, R.anim.alpha_out);
                        } else if ("3".equals(boutiqueKeyword.type)) {
                            Intent intent = new Intent(activity, MonthAreaActivity
                                    .class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        } else if ("4".equals(boutiqueKeyword.type)) {
                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.area_id = String.valueOf(boutiqueKeyword.book_id);
                            Intent intent = new Intent(activity, MonthDetailActivity.class);
                            intent.putExtra("data", areaInfo);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        }
                    }

                }
            });
        }
    }

    /**
     * Lays books out by hand as rows of three inside container, clearing it first so rows are
     * rebuilt during this call. Item i goes to row i / 3 and column i % 3; for example, i = 4
     * lands in row 1, column 1.
     */
    private void showBooks(List<BookDetail> books) {
        if (activity != null && books != null) {
            container.removeAllViews();
            this.books = books;
            int size = this.books.size();
            for (int i = 0; i < size; i++) {
                BookDetail book = this.books.get(i);
                View linearLayout;
                View view;// 得到子child
                LinearLayout.LayoutParams params;
                RelativeLayout.LayoutParams relayoutParams;
                int row = i / 3;
                int linear = i % 3;
                // A new horizontal row is appended when i reaches a row index the container does
                // not have yet, that is at i = 0, 3, 6 and so on.
                if (row >= container.getChildCount()) {
                    // 自动向下增加一个LinearLayout
                    linearLayout = new LinearLayout(activity);
                    ((LinearLayout) linearLayout).setOrientation
                            (LinearLayout.HORIZONTAL);
                    params = new LinearLayout.LayoutParams(LinearLayout
                            .LayoutParams.FILL_PARENT, LinearLayout
                            .LayoutParams.WRAP_CONTENT);
                    container.addView(linearLayout, params);
                } else {
                    linearLayout = container.getChildAt(row);
                }
                ImageView iv_coverImage = null;
                int childCount = ((ViewGroup) linearLayout).getChildCount();
                if (linear >= childCount) {
                    view = LayoutInflater.from(activity).inflate(R.layout
                            .boutique_hot_book_item, null);
                    RelativeLayout relativeLayout = (RelativeLayout) view
                            .findViewById(R.id.iv_index_lay1);
                    iv_coverImage = (ImageView) view.findViewById(R.id
                            .iv_index_limit_free_1);
                    // The cover is a quarter of the screen width at a 3:4 ratio, divided before
                    // multiplying. At 1080px it is 270 wide and 270 / 3 * 4 = 360 tall. At 1081px
                    // it is still 270 by 360, because both divisions truncate.
                    int imgWidth = screenWidth / 4;
                    int imgHeight = imgWidth / 3 * 4;
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgWidth,
                            imgHeight);
                    iv_coverImage.setLayoutParams(p);
                    relayoutParams = new RelativeLayout.LayoutParams(imgWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Column 0 aligns to the left edge, column 1 is centred and column 2 aligns to
                    // the right, spreading three fixed-width cells across the row.
                    int gravity = linear % 3;// view位于LinearLayout中的位置
                    if (gravity == 0) {
                        relayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else if (gravity == 1) {
                        relayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else if (gravity == 2) {
                        relayoutParams.addRule(RelativeLayout
                                .ALIGN_PARENT_RIGHT);
                    }
                    relativeLayout.setLayoutParams(relayoutParams);
                    ((ViewGroup) linearLayout).addView(view);
                } else {
                    view = ((ViewGroup) linearLayout).getChildAt(linear);
                }
                TextView bookNameTv = (TextView) view.findViewById(R.id
                        .textView1);
                TextView bookAuthorTv = (TextView) view.findViewById(R.id
                        .tv_type1);
                bookNameTv.setText(book.BookName);
                // The second line reads FtypeName | Author. A null field prints as the text null
                // through string concatenation.
                bookAuthorTv.setText(book.FtypeName + " | " + book.Author);
                Glide.with(activity).load(book.Webface)
                        .centerCrop()
                        .fitCenter()
                        .into(iv_coverImage);
            }
        }
    }

    // 获取第index个关键字
    private String getKeyword(int index) {
        // Returns an empty string when keywords is null, has no entry at index, or holds null
        // there. Otherwise it returns the entry's keyword, which may itself be null.
        if (keywords != null && keywords.size() > index && keywords.get(index) != null) {
            return keywords.get(index).keyword;
        }
        return "";
    }

    // 获取第index本书的封面
    private String getCover(int index) {
        // books cannot be null here, since the field starts as a list and is only ever assigned
        // non-null lists. An index past the end gives an empty string.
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
            // For example, FtypeName X and Author Y give X | Y.
            return book.FtypeName + " | " + book.Author;
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        // Position defaults to 0, so any view id outside the three cases opens the first book
        // without a statistics event.
        int position = 0;
        switch (v.getId()) {
            // The three cell ids map to positions 0, 1 and 2. Each reports first, second or third
            // under the male or female event chosen by channelType == 1.
            case R.id.iv_index_linearL1:
                if (channelType == 1) {// 男生
                    StatisticsAgent.onEvent(activity, "click_boutique_male", "first");
                } else {
                    StatisticsAgent.onEvent(activity, "click_boutique_female", "first");
                }
                break;
            case R.id.iv_index_linearL2:
                if (channelType == 1) {// 男生
                    StatisticsAgent.onEvent(activity, "click_boutique_male", "second");
                } else {
                    StatisticsAgent.onEvent(activity, "click_boutique_female", "second");
                }
                position = 1;
                break;
            case R.id.iv_index_linearL3:
                if (channelType == 1) {// 男生
                    StatisticsAgent.onEvent(activity, "click_boutique_male", "third");
                } else {
                    StatisticsAgent.onEvent(activity, "click_boutique_female", "third");
                }
                position = 2;
                break;
            default:
                break;
        }
        // Opens detail only when the chosen position exists and is non-null. With two books, a
        // click on the third cell only sends its statistics event.
        if (books != null && books.size() > position && books.get(position)
                != null) {
            Intent intent = new Intent();
            intent.putExtra("bookInfo", books.get(position));
            intent.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim
                    .alpha_out);
        }
    }
}
