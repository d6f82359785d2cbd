/*
 * Shows one book section in a RecyclerView list: a title, a "more" link and a nested three-column
 * grid of books fed by BoutiqueHotBookAdapter. The constructor measures the screen and wires all
 * views and listeners once, so bindSection can be called again each time the holder is recycled.
 * bindSection supplies the title and the book list, which the grid's item-click listener and
 * onClick both read when opening the detail screen. The type fixed at construction picks the
 * "more" label, the analytics event names and which channel screen the "more" link opens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.ChannelDetailActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.List;

public class BoutiqueSectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity activity;
    private View itemView;
    private ImageView titleIcon, freeIcon;
    private TextView titleText, moreText;
    /**
     * Section kind from the constructor; the code branches on 0, 1 and 2, and any other value gets
     * no label change and no item-click event, while the "more" link treats it like 1 or 2.
     */
    private int type=0;
    int screenWidth;
    private RecyclerView bookList;
    private BoutiqueHotBookAdapter adapter;
    private LinearLayout container;

    /**
     * Set only by bindSection; null until a non-empty list has been bound.
     */
    private List<BookDetail> books;

    public BoutiqueSectionHolder(Activity activity, View view, int type) {
        super(view);
        this.activity = activity;
        itemView = view;
        this.type = type;
        // Must be set before initViews runs, because initViews reads it.
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
    	titleIcon = (ImageView) itemView
				.findViewById(R.id.iv_title);
		titleText = (TextView) itemView
				.findViewById(R.id.tv_title);
		bookList = (RecyclerView) itemView.findViewById(R.id.recycle_view);
		// Three columns per row.
		FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(activity, 3);
		bookList.setLayoutManager(gridLayoutManager);
		// books is still null at this point; the real list reaches the adapter later through
		// setItems in bindSection.
		adapter = new BoutiqueHotBookAdapter(activity, books);
		bookList.setAdapter(adapter);
		adapter.setOnItemClickListener(new BoutiqueHotBookAdapter.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// The analytics event is logged before navigating: type 0 logs the "all" event, 1
				// the "publish" event, 2 the "free" event.
				if(type == 0){
					StatisticsAgent.onSimpleEvent(activity,
							"click_boutique_all");
				}else if(type == 1){
					StatisticsAgent.onSimpleEvent(activity,
							"click_boutique_publish");
				}else if(type == 2){
					StatisticsAgent.onSimpleEvent(activity,
							"click_boutique_free");
				}
				Intent intent = new Intent();
				// The clicked BookDetail is cast so that putExtra picks the Serializable overload;
				// position comes from the adapter and indexes the list last handed over in
				// bindSection.
				intent.putExtra("bookInfo", (Serializable) books.get(position));
				intent.setClass(activity, BookDetailActivity.class);
				// Started for a result with request code 32021, so the hosting Activity's
				// onActivityResult receives the detail screen's result under that code.
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
				
			}
			
		});
		freeIcon = (ImageView) itemView
				.findViewById(R.id.tv_index_free);
		moreText = (TextView) itemView.findViewById(R.id.boy_hot_more);
		int siglePicHeight = screenWidth/4/3;
		// Label for the "more" link: type 0 gets more_sell_well, types 1 and 2 get more_all, and
		// any other type keeps the layout's text.
		if (type == 0) {
			moreText.setText(R.string.more_sell_well);
		} else if (type == 1) {
			moreText.setText(R.string.more_all);
		} else if(type == 2){
			moreText.setText(R.string.more_all);
		}
		moreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 0 opens ChannelDetailActivity with extra "type" = 4; every other type opens
				// it with "type" = 3, each after logging its own event.
				if (type == 0) {
					StatisticsAgent.onEvent(activity, "into_publish", "more_publish_book");
					Intent intent = new Intent();
					intent.putExtra("type", 4);
					intent.setClass(activity, ChannelDetailActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}else {
					StatisticsAgent.onEvent(activity, "into_all", "more_all_book");
					Intent intent = new Intent();
					intent.putExtra("type", 3);
					intent.setClass(activity, ChannelDetailActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

				}
			}
		});
		
    }
    
   

    /**
     * The title is always set, but books and the adapter items are replaced only for a non-null,
     * non-empty list; binding an empty section leaves the previous books shown and clickable.
     */
    public void bindSection(BookIndexItem section) {
    	titleText.setText(section.title);
    	if(section.list != null && section.list.size() > 0){
	    	books = section.list;
	    	adapter.setItems(books);
    	}
    }

    /**
     * Returns the cover URL at index, or "" when index is past the end or the entry is null; books
     * must already be bound, since its size is read first.
     */
    private String getCover(int index) {
        if (books.size() > index && books.get(index) != null) {
            return books.get(index).Webface;
        }
        return "";
    }

    private String getBookName(int index) {
        if (books.size() > index && books.get(index) != null) {
            return books.get(index).BookName;
        }
        return "";
    }
    
    /**
     * Joins genre and author, e.g. FtypeName "A" and Author "B" give "A | B"; returns "" for an
     * out-of-range index or a null entry.
     */
    private String getTypeAndAuthor(int index){
    	if (books.size() > index) {
        	BookDetail bd = books.get(index);
        	if (bd != null) {
    			return bd.FtypeName + " | " + bd.Author;
    		}
        }
        return "";
    	
    }
    
	/**
	 * Inflates one item view per book into container, each followed by a separator strip; returns
	 * without adding anything if activity or the list is null.
	 */
	private void addBookItems(List<BookDetail> books) {
		if (activity == null || books == null) {
			return;
		}
		// Each item is a quarter of the screen wide, so a 1080-pixel screen gives 270-pixel items.
		int siglePicWidth = screenWidth / 4;
		int siglePicHeight = siglePicWidth / 3;
		for (int i = 0; i < books.size(); i++) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.boutique_hot_book_item, null);
			RelativeLayout item = (RelativeLayout) view
					.findViewById(R.id.iv_index_lay1);
			ImageView cover = (ImageView) view
					.findViewById(R.id.iv_index_limit_free_1);
			TextView name = (TextView) view
					.findViewById(R.id.textView1);
			TextView type = (TextView) view
					.findViewById(R.id.tv_type1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					siglePicWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
				// Column from position: i % 3 gives 0 left-aligned, 1 centered, 2 right-aligned,
				// so books 0, 3 and 6 go left and book 4 is centered.
				int index = i % 3;
				if (index == 0) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (index == 1) {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				} else if (index == 2) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				
			
			
	
			BookDetail bd = books.get(i);
			item.setLayoutParams(params);
			name.setText(bd.BookName);
			type.setText(bd.FtypeName + " | " + bd.Author);
			Glide.with(activity)
			  .load(bd.Webface)
			  .centerCrop()
			  .dontAnimate()
			  .placeholder(R.drawable.img_default)
			  .error(R.drawable.img_default)
			  .into(cover);
			container.addView(view);
			
			// Separator: a plain TextView with the login_bg colour, full width and 20 pixels high,
			// added after every item including the last.
			TextView view1 = new TextView(activity);
			view1.setBackgroundResource(
					R.color.login_bg);
			android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					20);
			container.addView(view1, params2);
			
			
		}
	}
    
    
	/**
	 * Maps one of three view ids to list index 0, 1 or 2 and logs a positional event; type 1 logs
	 * "click_boutique_all" and every other type "click_boutique_publish".
	 */
	@Override
    public void onClick(View v) {
		// Any other view id keeps index 0 and logs nothing, so it opens the first book.
		int index = 0;
		switch (v.getId()) {
		case R.id.iv_index_linearL1:
			if(type == 1){
				StatisticsAgent.onEvent(activity, "click_boutique_all", "first");
			}else{
				StatisticsAgent.onEvent(activity, "click_boutique_publish", "first");
			}
			index = 0;
			break;
		case R.id.iv_index_linearL2:
			if(type == 1){
				StatisticsAgent.onEvent(activity, "click_boutique_all", "second");
			}else{
				StatisticsAgent.onEvent(activity, "click_boutique_publish", "second");
			}
			index = 1;
			break;
		case R.id.iv_index_linearL3:
			if(type == 1){
				StatisticsAgent.onEvent(activity, "click_boutique_all", "third");
			}else{
				StatisticsAgent.onEvent(activity, "click_boutique_publish", "third");
			}
			index = 2;
			break;
		}
		
		// Navigation happens only when books is bound and holds a non-null entry at that index;
		// otherwise the click only logs.
		if(books != null && books.size() > index && books.get(index) != null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", books.get(index));
			intent.setClass(activity, BookDetailActivity.class);
			activity.startActivityForResult(intent, 32021);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
	

}
