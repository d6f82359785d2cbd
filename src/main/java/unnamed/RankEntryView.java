/*
 * Drives a rank entry block inside a given root view. It shows three cover images, loaded with
 * Glide from the first three BookDetail entries, and handles a click on the layout that logs an
 * event and opens RankActivity. bindViews runs in the constructor, so the root must already
 * contain the icon, text and layout ids. bindItems can be called later, and again, as data
 * arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.RankActivity;

import java.util.List;
import com.bumptech.glide.Glide;

public class RankEntryView implements View.OnClickListener {
	int position;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private ImageView thirdIcon;
	private TextView rankText;
	private View rootView;
	private Activity activity;
	/**
	 * Receives the constructor's position argument.
	 */
	private int index;
	private List<BookDetail> items;

	public RankEntryView(Activity activit, View root, int position) {
		this.activity = activit;
		this.rootView = root;
		this.index = position;

		bindViews();
	}

	private void bindViews() {
		firstIcon = (ImageView) this.rootView.findViewById(R.id.icon1);
		secondIcon = (ImageView) this.rootView.findViewById(R.id.icon2);
		thirdIcon = (ImageView) this.rootView.findViewById(R.id.icon3);
		rankText = (TextView) this.rootView.findViewById(R.id.rank_tv);
		this.rootView.findViewById(R.id.layout).setOnClickListener(this);
	}

	/**
	 * Each cover shows img_default while loading and img_default_failed on error. Items must be
	 * non-null, since getWebfaceAt reads its size.
	 */
	public void bindItems(List<BookDetail> items) {
		this.items = items;
		Glide.with(activity).load(getWebfaceAt(0)).centerCrop().placeholder(R.drawable.img_default)
				.error(R.drawable.img_default_failed).into(firstIcon);
		Glide.with(activity).load(getWebfaceAt(1)).centerCrop().placeholder(R.drawable.img_default)
				.error(R.drawable.img_default_failed).into(secondIcon);
		Glide.with(activity).load(getWebfaceAt(2)).centerCrop().placeholder(R.drawable.img_default)
				.error(R.drawable.img_default_failed).into(thirdIcon);
	}

	/**
	 * Returns an empty address when the list is too short or the entry is null. For example, with
	 * two items, index 2 gives "" for the third icon.
	 */
	private String getWebfaceAt(int index) {
		return items.size() > index && items.get(index) != null ? items.get(index).Webface
				: "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			// Logs the click_recommendlist event before leaving, then opens RankActivity with a
			// rank_sort extra of 7.
			StatisticsAgent.onEvent(activity, "click_recommendlist");
			// 排行榜
			Intent rankIntent = new Intent(activity, RankActivity.class);
			rankIntent.putExtra("rank_sort", 7);
			activity.startActivity(rankIntent);
			break;
		}
	}
}
