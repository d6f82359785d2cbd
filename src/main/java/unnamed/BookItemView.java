/*
 * Binds one AreaInfo offer to the views under a given root: title, notes, end-time text, a price
 * and a struck-through original price both formatted with the same string resource, and a
 * Glide-loaded cover. Views are looked up once in the constructor, so setBook can be called any
 * time afterwards. A null book leaves every view as it was. When is_buy equals "1" the buy button
 * is switched to a disabled, selected "bought" state.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

public class BookItemView implements View.OnClickListener {
    private TextView title;
    private TextView price;
    private TextView originalPrice;
    private TextView buyButton;
    private RelativeLayout layout;
    private TextView dateText;
    private TextView detailText;
    private Activity activity;
    private ImageView cover;
    private AreaInfo bookInfo;
    private View root;

    public BookItemView(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        initViews();
    }

    private void initViews() {
        cover = (ImageView) root.findViewById(R.id.iv_book);
        layout = (RelativeLayout) root.findViewById(R.id.layout1);
        price = (TextView) root.findViewById(R.id.price1);
        title = (TextView) root.findViewById(R.id.title1);
        originalPrice = (TextView) root.findViewById(R.id.price_delete1);
        dateText = (TextView) root.findViewById(R.id.date1);
        detailText = (TextView) root.findViewById(R.id.detail1);
        buyButton = (TextView) root.findViewById(R.id.bt_buy_now);
        // setFlags replaces the whole flag set of the paint with strike-through alone rather than
        // adding to the existing flags.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setBook(AreaInfo book) {
        if (book != null) {
            bookInfo = book;
            price.setText(activity.getString(R.string.price_text, book.price));
            title.setText(book.title);
            originalPrice.setText(activity.getString(R.string.price_text, book.ogprice));
            dateText.setText(activity.getString(R.string.out_of_date, book.order_end_time));
            detailText.setText(book.apknotes);
            // No branch re-enables the button, so once set the bought state persists through later
            // setBook calls on this view.
            if ("1".equals(book.is_buy)) {
                buyButton.setEnabled(false);
                buyButton.setSelected(true);
                buyButton.setText(R.string.had_buy);
            }
            Glide.with(activity).load(book.wap_pic).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
}
