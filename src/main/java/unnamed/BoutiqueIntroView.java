/*
 * Binds the cover area of a boutique book page to views that already exist under a given root
 * view. The constructor looks up the views and makes the cover a square sized from the screen
 * width. setBook then fills the name, type, cover, detail and audio count, while setDescription
 * and loadCover can later overwrite just the detail text or just the cover. The read button opens
 * BookDetailActivity with whatever book was last passed to setBook.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.bumptech.glide.Glide;

/**
 * 精品点播界面封面区域view
 */
public class BoutiqueIntroView implements View.OnClickListener {

    private Context context;
    private View rootView;
    private int screenWidth;
    private ImageView coverView;
    private TextView nameView;
    private TextView typeView;
    private TextView introView;
    private TextView moreView;
    private TextView detailView;

    private Button readButton;
    private BookDetail book;

    public BoutiqueIntroView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Must be read before initViews, which needs it to size the cover.
        screenWidth = DisplayHelper.getInstance(context).getScreenWidth();
        initViews();
    }

    private void initViews() {

        coverView = (ImageView) rootView.findViewById(R.id.iv_intro_book_pic);
        nameView = (TextView) rootView.findViewById(R.id.tv_index_name);
        typeView = (TextView) rootView.findViewById(R.id.tv_index_type);
        introView = (TextView) rootView.findViewById(R.id.tv_index_intro);
        detailView = (TextView) rootView.findViewById(R.id.tv_intro_detail);
        this.moreView = (TextView) rootView.findViewById(R.id.tv_intro_more);
        readButton = (Button) rootView.findViewById(R.id.bt_intro_read);

        // The cover is a square a quarter of the screen wide, e.g. 270 px on a 1080 px screen.
        int iconSize = screenWidth / 4;
        int iconPadding = iconSize / 3;

        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(iconSize, iconSize);

        coverView.setLayoutParams(coverParams);

        readButton.setOnClickListener(this);
    }

    public void setBook(BookDetail book) {
        // The field is stored even when null, but the views are refreshed only for a non-null
        // book, so a null leaves them showing their earlier contents.
        this.book = book;
        if (book != null) {
            nameView.setText(book.BookName);
            // Category name and author are joined with a vertical bar; a null part shows as the
            // text "null".
            typeView.setText(book.FtypeName + " | " + book.Author);

            Glide.with(context).load(book.OldimgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed)
                    .into(coverView);

            detailView.setText(book.Detail);
            // The audio count is formatted into the boutique_menu_count string resource.
            introView.setText(context.getString(R.string.boutique_menu_count, book.AudioCount));
        }
    }

    public void setDescription(String desc) {
        // Replaces the text that setBook took from book.Detail; whichever of the two runs last is
        // what shows.
        detailView.setText(desc);
    }

    public void loadCover(String cover) {
        // Uses the same crop and placeholder settings as setBook, so the cover can be swapped
        // without rebinding the book.
        Glide.with(context).load(cover)
                .centerCrop()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default_failed)
                .into(coverView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_intro_read:
                // Logs a statistics event before building the intent; the book is passed under the
                // key "bookInfo".
                StatisticsAgent.onEvent(context, "button_reading_originalbook");
                Intent intent = new Intent();
                intent.putExtra("bookInfo", book);
                intent.setClass(context, BookDetailActivity.class);
                context.startActivity(intent);
                break;
        }
    }

}
