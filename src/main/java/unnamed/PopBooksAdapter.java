/*
 * Drives a three-slot "hot" book section inside a given root view. The constructor finds the slot
 * views, hides the three left icons, sizes the covers from the screen width and picks the title
 * and type icon from sectionType. setBooks fills names, authors and covers for the first three
 * books. A tap on a slot logs an analytics event for the section and slot, then opens
 * BookDetailActivity with that book.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class PopBooksAdapter implements OnClickListener {
    
    private View            rootView;
    private Activity        activity;
    private int screenWidth;

    private TextView        titleView;

    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3;

    private TextView name1;
    private TextView name2;
    private TextView name3;

    private TextView type1;
    private TextView type2;
    private TextView type3;

    private ImageView leftIcon1;
    private ImageView leftIcon2;
    private ImageView leftIcon3;

    private ImageView typeIcon;

    private View item1;
    private View item2;
    private View item3;

    private List<BookDetail> books;
    /**
     * Values 1 to 4 pick the title, icon and event names. Any other value keeps the layout
     * defaults and logs nothing on tap.
     */
    private int sectionType = 0;


    public PopBooksAdapter(Activity from, View v, int type) {
        activity = from;
        rootView = v;
        sectionType = type;
        screenWidth = DisplayHelper.getInstance(from).getScreenWidth();

        setUpViews();
    }

    private void setUpViews() {

        cover1 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_1);
        cover2 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_2);
        cover3 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_3);
        

        typeIcon = (ImageView) rootView.findViewById(R.id.tv_index_free);

        name1 = (TextView) rootView.findViewById(R.id.textView1);
        name2 = (TextView) rootView.findViewById(R.id.textView2);
        name3 = (TextView) rootView.findViewById(R.id.textView3);

        titleView = (TextView) rootView.findViewById(R.id.tv_editor);

        leftIcon1 = (ImageView) rootView.findViewById(R.id.icon_left1);
        leftIcon2 = (ImageView) rootView.findViewById(R.id.icon_left2);
        leftIcon3 = (ImageView) rootView.findViewById(R.id.icon_left3);

        // Hidden at setup; nothing here makes them visible again.
        leftIcon1.setVisibility(View.GONE);
        leftIcon2.setVisibility(View.GONE);
        leftIcon3.setVisibility(View.GONE);

        type1 = (TextView) rootView.findViewById(R.id.tv_type1);
        type2 = (TextView) rootView.findViewById(R.id.tv_type2);
        type3 = (TextView) rootView.findViewById(R.id.tv_type3);

        item1 = rootView.findViewById(R.id.iv_index_lay1);
        item2 = rootView.findViewById(R.id.iv_index_lay2);
        item3 = rootView.findViewById(R.id.iv_index_lay3);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        
        // Quarter-width covers in a 3:4 shape. On a 720 px screen the width is 180 and the height
        // is 180 / 3 * 4 = 240. The same LayoutParams object is shared by all three covers.
        int width = screenWidth / 4;
        int height = (width/3) * 4;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        cover1.setLayoutParams(lp);
        cover2.setLayoutParams(lp);
        cover3.setLayoutParams(lp);

        if (sectionType == 1) {
            titleView.setText(R.string.txt_hot_boy);
            typeIcon.setImageResource(R.drawable.icon_hot_boy);
        } else if (sectionType == 2){
            titleView.setText(R.string.txt_hot_girl);
            typeIcon.setImageResource(R.drawable.icon_hot_girl);
        } else if (sectionType == 3){
            titleView.setText(R.string.txt_hot_all);
            typeIcon.setImageResource(R.drawable.icon_all_hot);
        } else if (sectionType == 4){
            titleView.setText(R.string.txt_hot_publish);
            typeIcon.setImageResource(R.drawable.icon_hot_publish);
        }
    }
    
    /**
     * Nothing here catches exceptions, so the list must not be null: the first getter calls
     * books.size(). Shorter lists are fine, because each getter returns "" for a missing slot or a
     * null book.
     */
    public void setBooks(List<BookDetail> bookList) {
        books = bookList;

        name1.setText(getBookName(0));
        name2.setText(getBookName(1));
        name3.setText(getBookName(2));
        
        // Unlike the other sections, the second line shows only the author.
        type1.setText(getAuthor(0));
        type2.setText(getAuthor(1));
        type3.setText(getAuthor(2));
        
        // Each cover URL comes from getCoverUrl, which never indexes past the list. Glide shows
        // img_default while loading and on error.
        Glide.with(activity).load(getCoverUrl(0)).centerCrop()
                .placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover1);
        Glide.with(activity).load(getCoverUrl(1)).centerCrop()
                .placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover2);
        Glide.with(activity).load(getCoverUrl(2)).centerCrop()
                .placeholder(R.drawable.img_default).error(R.drawable.img_default).into(cover3);
    }

    /**
     * Gives "" for a missing slot or null book. A null Webface on a present book is passed through
     * as null.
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

    private String getAuthor(int index) {
        String info = "";
        if (books.size() > index) {
            BookDetail book = books.get(index);
            if (book != null) {
                info = book.Author;
            }
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        // Left at 0 for unknown view ids, so any such tap opens the first book.
        int bookIndex = 0;
        switch (v.getId()) {
            case R.id.iv_index_lay1:
            	// Sections 1 and 2 log labeled events with the slot name; 3 and 4 log one
            	// unlabeled event for every slot.
            	if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_male_hot", "first");
                } else if(sectionType == 2){
                    StatisticsAgent.onLabeledEvent(activity, "click_female_hot", "first");
                } else if(sectionType == 3){
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (sectionType == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
                break;
            case R.id.iv_index_lay2:
                if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_male_hot", "second");
                } else if(sectionType == 2){
                    StatisticsAgent.onLabeledEvent(activity, "click_female_hot", "second");
                } else if(sectionType == 3){
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (sectionType == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
                bookIndex = 1;
                break;
            case R.id.iv_index_lay3:
                if (sectionType == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_male_hot", "third");
                } else if(sectionType == 2){
                    StatisticsAgent.onLabeledEvent(activity, "click_female_hot", "third");
                } else if(sectionType == 3){
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (sectionType == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
                bookIndex = 2;
                break;
            default:
                break;
        }

        // Stops taps that come before setBooks or land on an empty slot; analytics has already
        // been logged.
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
