/*
 * Shows one full-width topic banner image taken from the first book of a section, and on a tap
 * logs an event and hands that book to FocusBannerHolder.openItem. bindSection stores the list and
 * loads the image; onClick reads the same list.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class SpecialTopicHolder extends RecyclerView.ViewHolder 
		implements View.OnClickListener{
	private View itemView;
	private ImageView banner;
	private LinearLayout unusedLayout;
	private ImageView unusedImage;
	private int unusedInt;
	private Activity activity;
	private int screenWidth;
	private List<BookDetail> books;

	public SpecialTopicHolder(Activity activity, View view){
		super(view);
        this.activity = activity;
        itemView = view;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
	}
	
	private void initViews(){
		banner = (ImageView) itemView.findViewById(R.id.tv_advice_one);
		banner.setOnClickListener(this);
		int width = screenWidth;
		// Banner height is a third of the screen width, e.g. 1080 by 360, and FIT_XY stretches the
		// image to exactly that box.
		int height = screenWidth / 3 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		banner.setLayoutParams(params);
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public void bindSection(BookIndexItem section){
		// A null list is stored as it is; getImageUrl then returns "" for the load.
		books = section.list;
        Glide.with(activity)
                  .load(getImageUrl(0))
                  .placeholder(R.drawable.img_default_2)
                  .error(R.drawable.img_default_2)
                  .into(banner);
	}
	
	/**
	 * Returns imgUrl at index, or "" for a null list, an out-of-range index or a null entry.
	 */
	private String getImageUrl(int index){
		if(books == null) return "";
		if (books.size() > index && books.get(index) != null) {
			return books.get(index).imgUrl;
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Taps before a non-empty list is bound are ignored.
		if(books == null || books.isEmpty()) return;
		if(v.getId() == R.id.tv_advice_one){
			StatisticsAgent.onSimpleEvent(activity, "pic_specialtopic_activity");
			BookDetail book = books.get(0);
            if (book != null) {
                FocusBannerHolder.openItem(activity, book);
            }
		}
		
		
	}

}
