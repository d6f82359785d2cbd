/*
 * Each item is a group of up to three BookDetail entries shown side by side as cover and title.
 * The first entry is always shown; the second and third appear only when the group has more than
 * one or two entries. Covers are a quarter of the screen wide with a 3:4 width-to-height ratio.
 * Touches on the row container are passed to the ReaderGallery but not consumed. Tapping a cover
 * opens BookDetailActivity for a result, with that book as the "bookInfo" extra.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.ReaderGallery;

import java.io.Serializable;
import java.util.List;

/**
 * 相关图书列表Adapter
 * 
 */
public class IntroRelateAdapter extends BaseAdapter {

	private BookDetailActivity activity;
	// 相关图书数据源
	private List<List<BookDetail>> books;
	private int cellWidth;
	private int cellHeight;
	private ReaderGallery gallery;

	public IntroRelateAdapter(ReaderGallery gallery,
			BookDetailActivity activity,
			List<List<BookDetail>> books) {
		super();
		this.activity = activity;
		this.books = books;
		this.gallery = gallery;
		// Integer division applies at each step. A width of 1080 gives cells of 270 by 270/3*4 =
		// 360. A width of 1000 gives 250 by 83*4 = 332.
		cellWidth = DisplayHelper.getInstance(activity).getScreenWidth() / 4;
		cellHeight = cellWidth / 3 * 4;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_book_relate, null);
			holder.container = (LinearLayout) view
					.findViewById(R.id.ll_relate_more_book);
			holder.title1 = (TextView) view
					.findViewById(R.id.tv_book_relate1);
			holder.title2 = (TextView) view
					.findViewById(R.id.tv_book_relate2);
			holder.title3 = (TextView) view
					.findViewById(R.id.tv_book_relate3);
			holder.cover1 = (ImageView) view
					.findViewById(R.id.iv_book_realte1);
			holder.cover2 = (ImageView) view
					.findViewById(R.id.iv_book_realte2);
			holder.cover3 = (ImageView) view
					.findViewById(R.id.iv_book_realte3);
			// One LayoutParams object is shared by all three covers. It is set only at inflation,
			// and recycled rows keep it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					cellWidth, cellHeight);
			holder.cover1.setLayoutParams(params);
			holder.cover2.setLayoutParams(params);
			holder.cover3.setLayoutParams(params);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// An empty group makes get(0) throw IndexOutOfBoundsException.
		holder.title1.setText(books.get(position).get(0).BookName);
		Glide.with(activity).load(books.get(position).get(0).Webface)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.placeholder(R.drawable.img_default).error(R.drawable.img_default)
				.into(holder.cover1);
		// The else branch hides the second slot, since a recycled row may have shown one for an
		// earlier group.
		if (books.get(position).size() > 1) {
			holder.title2.setVisibility(View.VISIBLE);
			holder.cover2.setVisibility(View.VISIBLE);
			holder.title2.setText(books.get(position).get(1).BookName);
			Glide.with(activity).load(books.get(position).get(1).Webface)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(holder.cover2);
		} else {
			holder.title2.setVisibility(View.GONE);
			holder.cover2.setVisibility(View.GONE);
		}
		if (books.get(position).size() > 2) {
			holder.title3.setVisibility(View.VISIBLE);
			holder.cover3.setVisibility(View.VISIBLE);
			holder.title3.setText(books.get(position).get(2).BookName);
			Glide.with(activity).load(books.get(position).get(2).Webface)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(holder.cover3);
		} else {
			holder.title3.setVisibility(View.GONE);
			holder.cover3.setVisibility(View.GONE);
		}

		// Passes each touch to the gallery and returns false, so the event is not consumed and the
		// cover click listeners still receive it.
		holder.container.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gallery.onTouchEvent(event);
				return false;
			}
		});

		holder.cover1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", (Serializable) books.get(position)
						.get(0));
				intent.setClass(activity, BookDetailActivity.class);
				// 32021 is the request code that comes back in the activity's onActivityResult.
				activity.startActivityForResult(intent,
						32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		// The listener is attached even when the cover is GONE. GONE views get no clicks, so
		// get(1) runs only for groups of two or more.
		holder.cover2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", (Serializable) books.get(position)
						.get(1));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent,
						32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		// Reached only when the third cover is visible, meaning the group has at least three
		// entries.
		holder.cover3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", (Serializable) books.get(position)
						.get(2));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent,
						32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});
		return view;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById and keep the cover sizes set at
	 * inflation.
	 */
	class ViewHolder {

		TextView title1, title2, title3;
		LinearLayout container;
		ImageView cover1, cover2, cover3;
	}
}
