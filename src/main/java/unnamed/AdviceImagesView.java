/*
 * Binds two side-by-side promo images inside a given root view to the first two books of a list,
 * and opens the detail screen for the tapped image. The constructor reads the screen width and
 * sizes both images. setBookList stores the list and loads each cover through Glide; a missing URL
 * leaves that slot on the default drawable. onClick logs an analytics event chosen by channelType
 * and the tapped image, then launches BookDetailActivity for the book at that index if the list
 * has one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;
import com.bumptech.glide.Glide;

public class AdviceImagesView implements View.OnClickListener{
    private Activity activity;
    private View rootView;
    private ImageView firstAdviceView;
    private ImageView secondAdviceView;
    private List<BookDetail> bookList;
    private int channelType;
    int screenWidth;

    public AdviceImagesView(Activity activity, View rootView, int channelType) {
        this.activity = activity;
        this.rootView = rootView;
        this.channelType = channelType;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        firstAdviceView = (ImageView)rootView.findViewById(R.id.tv_advice_one);
        secondAdviceView = (ImageView)rootView.findViewById(R.id.tv_advice_two);
        firstAdviceView.setOnClickListener(this);
        secondAdviceView.setOnClickListener(this);
        // Three gaps of dp_10 are reserved. On a 1080px screen with dp_10 = 30px, each image is
        // (1080 - 90) / 2 = 495px wide and 495 / 2 = 247px tall, roughly 2:1.
        int space = 3 * activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
        int width = (screenWidth - space) / 2;
        int height = width / 2;
        // Both images share this one LayoutParams instance, so changing it later would resize
        // both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        firstAdviceView.setLayoutParams(layoutParams);
        secondAdviceView.setLayoutParams(layoutParams);
        firstAdviceView.setScaleType(ImageView.ScaleType.FIT_XY);
        secondAdviceView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * May be called with a null or short list; missing slots get an empty URL and keep the default
     * drawable, which is set as both placeholder and error image.
     */
    public void setBookList(List<BookDetail> list) {
        this.bookList = list;
        Glide.with(activity).load(getImageUrl(0))
                .centerCrop()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(firstAdviceView);
        Glide.with(activity).load(getImageUrl(1))
                .centerCrop()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(secondAdviceView);
    }

    /**
     * Returns the imgUrl at index, or an empty string when the list is null, empty, too short or
     * holds null there. For example, a one-book list gives an empty string for index 1.
     */
    private String getImageUrl(int index) {
        if (bookList == null || bookList.size() == 0) {
            return "";
        }
        return bookList.size() > index
                && bookList.get(index) != null ? bookList.get(index).imgUrl : "";
    }

    @Override
    public void onClick(View view) {
        // Stays 0 for the first image; only the second image's case changes it.
        int index = 0;
        switch (view.getId()) {
            case R.id.tv_advice_one :
                // Types 1 and 2 log one event name with a position label, and 3 and 4 log a fixed
                // event with no label. Any other value logs nothing but still navigates.
                if (channelType == 1) {
                    StatisticsAgent.onEvent(activity, "pic_male_focus", "first");
                } else if (channelType == 2) {
                    StatisticsAgent.onEvent(activity, "pic_female_focus", "first");
                } else if (channelType == 3) {
                    StatisticsAgent.onEvent(activity, "click_total_all_book");
                } else if (channelType == 4) {
                    StatisticsAgent.onEvent(activity, "click_total_publish_book");
                }
                break;
            case R.id.tv_advice_two:
                if (channelType == 1) {
                    StatisticsAgent.onEvent(activity, "pic_male_focus", "second");
                } else if (channelType == 2) {
                    StatisticsAgent.onEvent(activity, "pic_female_focus", "second");
                } else if (channelType == 3) {
                    StatisticsAgent.onEvent(activity, "click_total_all_book");
                } else if (channelType == 4) {
                    StatisticsAgent.onEvent(activity, "click_total_publish_book");
                }
                index = 1;
                break;
        }
        // A tap before setBookList, or on a slot with no book, opens nothing.
        if (bookList != null && bookList.size() > index
                && bookList.get(index) != null) {
            Intent itemIntent = new Intent();
            itemIntent.putExtra("bookInfo", bookList.get(index));
            itemIntent.setClass(activity,
                    BookDetailActivity.class);
            // Started for a result with request code 32021, so any result comes back to the host
            // activity's onActivityResult under that code.
            activity.startActivityForResult(itemIntent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }
}
