/*
 * Fills a fixed row of three book slots (cover, name, author) from the first three books of a list
 * and opens the detail screen when a slot is tapped. Both constructors look up every view, size
 * the covers from the screen width and register this holder as the click listener of the three
 * slot layouts, so the bind methods only set content. bindSection and bindBooks share the same
 * slot-filling steps through the index-checked getters, and onClick reads the list they stored.
 * channelType, fixed at construction, switches the header styling and chooses which analytics
 * event each tap logs.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class LimitFreeHolder extends RecyclerView.ViewHolder 
												implements View.OnClickListener{
	private ImageView cover1, cover2, cover3;
	private TextView type1, type2, type3;
	private TextView name1, name2, name3, editorText;
	private RelativeLayout item1, item2, item3;
	private List<BookDetail> books;
	private View itemView;
	private ImageView freeTag;
	private Activity activity;
	/**
	 * 0 unless the three-argument constructor sets it; onClick logs events for 0 through 4 and
	 * nothing for other values, and initViews restyles the header for any non-zero value.
	 */
	private int channelType = 0;
	private ImageView leftIcon1;
	private ImageView leftIcon2;
	private ImageView leftIcon3;
	/**
	 * Read by initViews to size the covers, so both constructors set it before that call.
	 */
	int screenWidth;
	
	

	public LimitFreeHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
        itemView = view;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }
	
	/**
	 * Same as the two-argument constructor but with a channel type, which is stored before
	 * initViews because initViews reads it.
	 */
	public LimitFreeHolder(Activity activity, View view, int channelType) {
        super(view);
        this.activity = activity;
        itemView = view;
        this.channelType = channelType;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }
	
	private void initViews(){
		cover1 = (ImageView) itemView.findViewById(R.id.iv_index_limit_free_1);
		cover2 = (ImageView) itemView.findViewById(R.id.iv_index_limit_free_2);
		cover3 = (ImageView) itemView.findViewById(R.id.iv_index_limit_free_3);
		leftIcon1 = (ImageView) itemView.findViewById(R.id.icon_left1);
		leftIcon2 = (ImageView) itemView.findViewById(R.id.icon_left2);
		leftIcon3 = (ImageView) itemView.findViewById(R.id.icon_left3);
		freeTag = (ImageView) itemView.findViewById(R.id.tv_index_free);
		name1 = (TextView) itemView.findViewById(R.id.textView1);
		name2 = (TextView) itemView.findViewById(R.id.textView2);
		name3 = (TextView) itemView.findViewById(R.id.textView3);
		editorText = (TextView) itemView.findViewById(R.id.tv_editor);
		type1 = (TextView) itemView
				.findViewById(R.id.tv_type1);
		type2 = (TextView) itemView
				.findViewById(R.id.tv_type2);
		type3 = (TextView) itemView
				.findViewById(R.id.tv_type3);
		item1 = (RelativeLayout) itemView
				.findViewById(R.id.iv_index_lay1);
		item2 = (RelativeLayout) itemView
				.findViewById(R.id.iv_index_lay2);
		item3 = (RelativeLayout) itemView
				.findViewById(R.id.iv_index_lay3);
		
		// 设置点击事件
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);		
		
		// Covers are a quarter of the screen wide at a 3:4 width-to-height ratio; the division by
		// 3 happens first, so a 1080 screen gives 270 by 360, while a 1000 screen gives 250 by 332
		// rather than 333.
		int siglePicWidth = screenWidth / 4;
		int siglePicHeight = siglePicWidth / 3 * 4;
		ViewGroup.LayoutParams local_pa_1 = cover1.getLayoutParams();
		local_pa_1.width = siglePicWidth;
		local_pa_1.height = siglePicHeight;
		ViewGroup.LayoutParams local_pa_2 = cover2.getLayoutParams();
		local_pa_2.width = siglePicWidth;
		local_pa_2.height = siglePicHeight;
		ViewGroup.LayoutParams local_pa_3 = cover3.getLayoutParams();
		local_pa_3.width = siglePicWidth;
		local_pa_3.height = siglePicHeight;
		cover1.setLayoutParams(local_pa_1);
		cover2.setLayoutParams(local_pa_2);
		cover3.setLayoutParams(local_pa_3);
		
		// Any non-zero channel type switches the header to the channel-editor style: editor text
		// and tag icon are replaced and all three left icons hidden; type 0 keeps the layout's
		// defaults.
		if(channelType != 0){
			editorText.setText(R.string.channel_editor);
			freeTag.setImageResource(R.drawable.icon_channel_editor);
			leftIcon1.setVisibility(View.GONE);
			leftIcon2.setVisibility(View.GONE);
			leftIcon3.setVisibility(View.GONE);
		}
	}
	
    /**
     * Always shows the section title and stores the list, but returns before touching the slots
     * when the list is null or empty, so the slots keep whatever the previous binding showed.
     */
    public void bindSection(BookIndexItem section) {
    	// This title overwrites the channel_editor text that initViews set for non-zero types.
    	editorText.setText(section.title);
    	books = section.list;
    	if (books == null || books.size() <= 0) {
            return;
        }
    	// Lists shorter than three give "" for the missing slots, e.g. a two-book list leaves the
    	// third name and author blank and loads "" as its cover.
    	name1.setText(getBookName(0));
    	name2.setText(getBookName(1));
    	name3.setText(getBookName(2));
    	type1.setText(getAuthor(0)
        );
    	type2.setText(getAuthor(1)
        );
    	type3.setText(getAuthor(2)
        );
    	// Covers show img_default while loading and img_default_failed if the load fails.
    	Glide.with(activity)
		  .load(getCover(0))
		  .centerCrop()
		  .placeholder(R.drawable.img_default)
		  .error(R.drawable.img_default_failed)
		  .into(cover1);
    	Glide.with(activity)
		  .load(getCover(1))
		  .centerCrop()
		  .placeholder(R.drawable.img_default)
		  .error(R.drawable.img_default_failed)
		  .into(cover2);
    	Glide.with(activity)
		  .load(getCover(2))
		  .centerCrop()
		  .placeholder(R.drawable.img_default)
		  .error(R.drawable.img_default_failed)
		  .into(cover3);
    }
    
    /**
     * 设置数据
     */
    public void bindBooks(List<BookDetail> list) {
        // Same slot filling as bindSection but without a title, so the header text stays as it
        // was.
        books = list;
        if (books == null || books.size() <= 0) {
            return;
        }

        name1.setText(getBookName(0));
        name2.setText(getBookName(1));
        name3.setText(getBookName(2));
        type1.setText(getAuthor(0
        ));
        type2.setText(getAuthor(1
        ));
        type3.setText(getAuthor(2
        ));
        
        Glide.with(activity)
				  .load(getCover(0))
				  .centerCrop()
				  .placeholder(R.drawable.img_default)
				  .error(R.drawable.img_default_failed)
				  .into(cover1);
        Glide.with(activity)
				  .load(getCover(1))
				  .centerCrop()
				  .placeholder(R.drawable.img_default)
				  .error(R.drawable.img_default_failed)
				  .into(cover2);
        Glide.with(activity)
				  .load(getCover(2))
				  .centerCrop()
				  .placeholder(R.drawable.img_default)
				  .error(R.drawable.img_default_failed)
				  .into(cover3);
    }

    /**
     * Returns "" when index is past the end or the entry is null; books must be non-null here,
     * which the bind methods ensure by returning on null before any getter runs.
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
     * Only the author is shown in these slots, without the genre.
     */
    private String getAuthor(int index){
    	if (books.size() > index) {
        	BookDetail bd = books.get(index);
        	if (bd != null) {
    			return bd.Author;
    			
    		}
        }
        return "";
    	
    }
    
	/**
	 * Maps the tapped slot layout to index 0, 1 or 2 and logs a channel-specific event before
	 * opening that book.
	 */
	@Override
    public void onClick(View v) {
		int index = 0;
		switch (v.getId()) {
		case R.id.iv_index_lay1:
			// Types 1, 2 and 0 log a positional event ("first", "second", "third"); types 3 and 4
			// log the same simple event whichever slot is tapped.
			if(channelType == 1){
				StatisticsAgent.onEvent(activity, "click_male_editorrecommend", "first");
			}else if(channelType == 2){
				StatisticsAgent.onEvent(activity, "click_female_editorrecommend", "first");
			}else if(channelType == 3){
				StatisticsAgent.onSimpleEvent(activity, "click_total_all_book");
			}else if(channelType == 4){
				StatisticsAgent.onSimpleEvent(activity, "click_total_publish_book");
			}else if(channelType == 0){
				StatisticsAgent.onEvent(activity, "click_time_limited_free", "first");
			}
			index = 0;
			break;
		case R.id.iv_index_lay2:
			if(channelType == 1){
				StatisticsAgent.onEvent(activity, "click_male_editorrecommend", "second");
			}else if(channelType == 2){
				StatisticsAgent.onEvent(activity, "click_female_editorrecommend", "second");
			}else if(channelType == 3){
				StatisticsAgent.onSimpleEvent(activity, "click_total_all_book");
			}else if(channelType == 4){
				StatisticsAgent.onSimpleEvent(activity, "click_total_publish_book");
			}else if(channelType == 0){
				StatisticsAgent.onEvent(activity, "click_time_limited_free", "second");
			}
			index = 1;
			break;
		case R.id.iv_index_lay3:
			if(channelType == 1){
				StatisticsAgent.onEvent(activity, "click_male_editorrecommend", "third");
			}else if(channelType == 2){
				StatisticsAgent.onEvent(activity, "click_female_editorrecommend", "third");
			}else if(channelType == 3){
				StatisticsAgent.onSimpleEvent(activity, "click_total_all_book");
			}else if(channelType == 4){
				StatisticsAgent.onSimpleEvent(activity, "click_total_publish_book");
			}else if(channelType == 0){
				StatisticsAgent.onEvent(activity, "click_time_limited_free", "third");
			}
			index = 2;
			break;
		}
		
		// Opens the book only when the list is bound and the slot's entry exists; started with
		// startActivity, so no result comes back to the hosting Activity.
		if(books != null && books.size() > index && books.get(index) != null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", books.get(index));
			intent.setClass(activity, BookDetailActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
	

}
