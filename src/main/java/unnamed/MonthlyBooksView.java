/*
 * Fills a block of up to three monthly offers from a list of AreaInfo, giving each slot a title,
 * price, struck-through original price, end time, notes, a not-bought mask and a cover. The mode
 * given at construction fixes the layout: current-month mode hides the more button and divider,
 * while other-month mode hides the third slot. bindData stores the list, and each per-slot getter
 * falls back to an empty string, or to a visible mask, when the slot has no entry. Clicking a
 * filled slot logs a statistics event and opens MonthDetailActivity with that slot's offer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MonthDetailActivity;

import java.util.List;
import com.bumptech.glide.Glide;

public class MonthlyBooksView implements View.OnClickListener{
    /**
     * Mode values passed to the constructor; any other value leaves the layout as inflated.
     */
    public static final int MODE_CURRENT_MONTH = 1;
    public static final int MODE_OTHER_MONTH = 2;
    private TextView detail1;
    private TextView detail2;
    private TextView detailText3;
    private TextView date1;
    private TextView date2;
    private TextView date3;
    private TextView originalPrice1;
    private TextView originalPrice2;
    private TextView originalPrice3;
    private TextView price1;
    private TextView price2;
    private TextView price3;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView titleText;
    private TextView moreMonthButton;
    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3;
    private RelativeLayout itemLayout1;
    private RelativeLayout itemLayout2;
    private RelativeLayout itemLayout3;
    private ImageView hotTag;
    private View divider;
    private Activity activity;
    private View root;
    /**
     * Null until bindData receives a list; onClick checks for this, while the getters rely on
     * bindData having set it.
     */
    private List<AreaInfo> books;
    private ImageView unbuyMask1;
    private ImageView unbuyMask2;
    private ImageView unbuyMask3;
    private int mode;

    public MonthlyBooksView(Activity activity, View root, int mode) {
        this.activity = activity;
        this.root = root;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        cover1 = (ImageView) root.findViewById(R.id.iv_book);
        cover2 = (ImageView) root.findViewById(R.id.iv_book1);
        cover3 = (ImageView) root.findViewById(R.id.iv_book2);
        hotTag = (ImageView) root.findViewById(R.id.tv_hot_new_xs);
        itemLayout1 = (RelativeLayout) root.findViewById(R.id.layout1);
        itemLayout2 = (RelativeLayout) root.findViewById(R.id.layout2);
        itemLayout3 = (RelativeLayout) root.findViewById(R.id.layout3);
        titleText = (TextView) root.findViewById(R.id.title_text);
        price1 = (TextView) root.findViewById(R.id.price1);
        price2 = (TextView) root.findViewById(R.id.price2);
        price3 = (TextView) root.findViewById(R.id.price3);
        title1 = (TextView) root.findViewById(R.id.title1);
        title2 = (TextView) root.findViewById(R.id.title2);
        title3 = (TextView) root.findViewById(R.id.title3);
        originalPrice1 = (TextView) root.findViewById(R.id.price_delete1);
        originalPrice2 = (TextView) root.findViewById(R.id.price_delete2);
        originalPrice3 = (TextView) root.findViewById(R.id.price_delete3);
        date1 = (TextView) root.findViewById(R.id.date1);
        date2 = (TextView) root.findViewById(R.id.date2);
        date3 = (TextView) root.findViewById(R.id.date3);
        detail1 = (TextView) root.findViewById(R.id.detail1);
        detail2 = (TextView) root.findViewById(R.id.detail2);
        detailText3 = (TextView) root.findViewById(R.id.detail3);
        moreMonthButton = (TextView) root.findViewById(R.id.more_month);
        divider = root.findViewById(R.id.line);
        unbuyMask1 = (ImageView) root.findViewById(R.id.iv_unbuy);
        unbuyMask2 = (ImageView) root.findViewById(R.id.iv_unbuy1);
        unbuyMask3 = (ImageView) root.findViewById(R.id.iv_unbuy2);

        // setFlags replaces all paint flags with strike-through alone, for each of the three
        // prices.
        originalPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        itemLayout1.setOnClickListener(this);
        itemLayout2.setOnClickListener(this);
        itemLayout3.setOnClickListener(this);
        moreMonthButton.setOnClickListener(this);
        // Mode is applied once here; changing it later would not alter the layout.
        if (mode == MODE_CURRENT_MONTH) {
            moreMonthButton.setVisibility(View.GONE);
            hotTag.setImageResource(R.drawable.icon_month_now);
            titleText.setText(R.string.now_month_text);
            divider.setVisibility(View.GONE);
        } else if (mode == MODE_OTHER_MONTH) {
            // In other-month mode the third slot is hidden, though bindData still fills it.
            itemLayout3.setVisibility(View.GONE);
            hotTag.setImageResource(R.drawable.icon_other_month);
            titleText.setText(R.string.other_month_text);
        }
    }

    /**
     * A null list is ignored and keeps the previously bound books. E.g. a list of 2 leaves slot 3
     * with empty texts and a visible mask.
     */
    public void bindData(List<AreaInfo> books) {
        if (books != null) {
            this.books = books;
            title1.setText(getTitleText(0));
            title2.setText(getTitleText(1));
            title3.setText(getTitleText(2));
            price1.setText(getPriceText(0));
            price2.setText(getPriceText(1));
            price3.setText(getPriceText(2));
            originalPrice1.setText(getOriginalPriceText(0));
            originalPrice2.setText(getOriginalPriceText(1));
            originalPrice3.setText(getOriginalPriceText(2));
            date1.setText(getDateText(0));
            date2.setText(getDateText(1));
            date3.setText(getDateText(2));
            detail1.setText(getDetailText(0));
            detail2.setText(getDetailText(1));
            detailText3.setText(getDetailText(2));
            unbuyMask1.setVisibility(getBuyMaskVisibility(0));
            unbuyMask2.setVisibility(getBuyMaskVisibility(1));
            unbuyMask3.setVisibility(getBuyMaskVisibility(2));

            Glide.with(activity).load(getCoverUrl(0)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover1);
            Glide.with(activity).load(getCoverUrl(1)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover2);
            Glide.with(activity).load(getCoverUrl(2)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover3);
        }
    }

    /**
     * The mask is hidden only when is_buy equals "1"; a missing slot or null entry shows it, e.g.
     * position 2 on a one-item list returns VISIBLE.
     */
    private int getBuyMaskVisibility(int position) {
        if (books.size() > position && books.get(position) != null) {
            if ("1".equals(books.get(position).is_buy)) {
                return View.GONE;
            } else {
                return View.VISIBLE;
            }
        }
        return View.VISIBLE;
    }

    /**
     * Returns "" for a missing slot but passes on wap_pic as is, which may itself be null.
     */
    private String getCoverUrl(int position) {
        String coverUrl = "";
        if (books.size() > position && books.get(position) != null) {
            coverUrl = books.get(position).wap_pic;
        }
        return coverUrl;
    }

    /**
     * The size check comes first, so an index past the end never reaches books.get.
     */
    private String getDetailText(int position) {
        if (books.size() > position) {
            AreaInfo book = books.get(position);
            if (book != null) {
                return book.apknotes;
            }
        }
        return "";
    }

    private String getDateText(int position) {
        if (books.size() > position) {
            AreaInfo book = books.get(position);
            if (book != null) {
                return book.order_end_time;
            }
        }
        return "";
    }

    private String getOriginalPriceText(int position) {
        if (books.size() > position) {
            AreaInfo book = books.get(position);
            if (book != null) {
                // Uses the same price_text format as the current price, so both read alike.
                return activity.getString(R.string.price_text, book.ogprice);
            }
        }
        return "";
    }

    private String getTitleText(int position) {
        if (books.size() > position) {
            AreaInfo book = books.get(position);
            if (book != null) {
                return book.title;
            }
        }
        return "";
    }

    private String getPriceText(int position) {
        if (books.size() > position) {
            AreaInfo book = books.get(position);
            if (book != null) {
                return activity.getString(R.string.price_text, book.price);
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout1:
                if (books != null && books.size() > 0) {
                    StatisticsAgent.onEvent(activity, "click_monthly");
                    Intent dataIntent = new Intent(activity, MonthDetailActivity.class);
                    // The offer goes in as the "data" extra, which requires AreaInfo to be
                    // Parcelable or Serializable.
                    dataIntent.putExtra("data", books.get(0));
                    activity.startActivityForResult(dataIntent, 13201);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.layout2:
                if (books != null && books.size() > 1) {
                    StatisticsAgent.onEvent(activity, "click_monthly");
                    Intent dataIntent2 = new Intent(activity, MonthDetailActivity.class);
                    dataIntent2.putExtra("data", books.get(1));
                    activity.startActivityForResult(dataIntent2, 13201);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.layout3:
                if (books != null && books.size() > 2) {
                    StatisticsAgent.onEvent(activity, "click_monthly");
                    Intent dataIntent3 = new Intent(activity, MonthDetailActivity.class);
                    dataIntent3.putExtra("data", books.get(2));
                    activity.startActivityForResult(dataIntent3, 13201);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
        }
    }
}
