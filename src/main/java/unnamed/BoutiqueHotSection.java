/*
 * Drives a fixed three-slot book section inside a given root view. The constructor looks up the
 * slot views, sizes the covers from the screen width and sets the title and icon by listType.
 * setBooks then fills names, intros, "type | author" lines and cover images for the first three
 * books. Taps on a slot log an analytics event chosen by listType, audience and slot, then open
 * BookDetailActivity with that slot's book. setBooks has to be called before a tap can open
 * anything, since onClick returns early while books is null.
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

/**
 * 精品-热门
 * 
 */
public class BoutiqueHotSection implements OnClickListener {

	private View rootView;
	private Activity activity;
	private int screenWidth;
	private View item1;
	private View item2;
	private View item3;
	private ImageView cover1;
	private ImageView cover2;
	private ImageView cover3;
	private TextView name1;
	private TextView name2;
	private TextView name3;
	private TextView intro1;
	private TextView intro2;
	private TextView intro3;
	private TextView type1;
	private TextView type2;
	private TextView type3;
	private TextView titleView;
	private ImageView titleIcon;
	/**
	 * Selects which analytics event a tap logs. Values 1 and 2 log labeled events with the slot
	 * name; 3 and 4 log unlabeled events that are the same for every slot.
	 */
	private int audience;
	private List<BookDetail> books;
	/**
	 * 0 and 1 pick the title text, title icon and event names; any other value keeps the layout's
	 * own title and logs no event.
	 */
	private int listType;

	public BoutiqueHotSection(Activity from, View v, int audience, int listType) {
		screenWidth = DisplayHelper.getInstance(from).getScreenWidth();
		activity = from;
		rootView = v;
		this.audience = audience;
		this.listType = listType;
		setUpViews();
	}

	private void setUpViews() {
		item1 = rootView.findViewById(R.id.lo_boutique_hot_1);
		item2 = rootView.findViewById(R.id.lo_boutique_hot_2);
		item3 = rootView.findViewById(R.id.lo_boutique_hot_3);
		cover1 = (ImageView) rootView.findViewById(R.id.iv_index_hot);
		cover2 = (ImageView) rootView.findViewById(R.id.iv_index_hot_2);
		cover3 = (ImageView) rootView.findViewById(R.id.iv_index_hot_3);

		name1 = (TextView) rootView.findViewById(R.id.tv_index_hot_name_1);
		name2 = (TextView) rootView.findViewById(R.id.tv_index_hot_name_2);
		name3 = (TextView) rootView.findViewById(R.id.tv_index_hot_name_3);
		titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);
		type1 = (TextView) rootView.findViewById(R.id.tv_index_hot_type_1);
		type2 = (TextView) rootView.findViewById(R.id.tv_index_hot_type_2);
		type3 = (TextView) rootView.findViewById(R.id.tv_index_hot_type_3);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);

		intro1 = (TextView) rootView.findViewById(R.id.tv_index_hot_intro_1);
		intro2 = (TextView) rootView.findViewById(R.id.tv_index_hot_intro_2);
		intro3 = (TextView) rootView.findViewById(R.id.tv_index_hot_intro_3);

		// Covers get a quarter of the screen width and a 3:4 shape. The width is divided by 3
		// before multiplying, so a 1080 px screen gives 270 wide and 270 / 3 * 4 = 360 high. One
		// LayoutParams object is shared by all three covers.
		int width = screenWidth / 4;
		int height = (width / 3) * 4;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		cover1.setLayoutParams(lp);
		cover2.setLayoutParams(lp);
		cover3.setLayoutParams(lp);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);

		if (listType == 0) {
			titleView.setText(R.string.hot_novel);
			titleIcon.setImageResource(R.drawable.hot_topic_icon);
		} else if (listType == 1) {
			titleView.setText(R.string.new_book);
			titleIcon.setImageResource(R.drawable.icon_new_book);

		}
	}

	/**
	 * Only audience 3 changes the title; any other value leaves it unchanged.
	 */
	public void setTitleIndex(int audience_) {
		if (audience_ == 3) {
			titleView.setText(R.string.hot_all);
		}
	}

	/**
	 * The text getters return "" for slots past the end of the list, but the cover loads call
	 * books.get directly. With two books, both names and both covers are set, and the third get
	 * throws; the catch below swallows that, so the third cover keeps whatever it showed before. A
	 * null list throws at the first getter, and nothing is updated.
	 */
	public void setBooks(List<BookDetail> bookList) {
		books = bookList;
		try {
			name1.setText(getBookName(0));
			name2.setText(getBookName(1));
			name3.setText(getBookName(2));

			intro1.setText(getDetail(0));
			intro2.setText(getDetail(1));
			intro3.setText(getDetail(2));

			type1.setText(getTypeAndAuthor(0));
			type2.setText(getTypeAndAuthor(1));
			type3.setText(getTypeAndAuthor(2));

			Glide.with(activity).load(books.get(0).Webface).centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(cover1);
			Glide.with(activity).load(books.get(1).Webface).centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(cover2);
			Glide.with(activity).load(books.get(2).Webface).centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(cover3);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" when the slot is beyond the list or holds null, so a short list leaves blank text
	 * instead of failing.
	 */
	private String getBookName(int index) {
		String name = "";
		if (books.size() > index) {
			BookDetail book = books.get(index);
			if (book != null) {
				name = book.BookName;
			}
		}
		return name;
	}

	private String getDetail(int index) {
		String detail = "";
		if (books.size() > index) {
			BookDetail book = books.get(index);
			if (book != null) {
				detail = book.Detail;
			}
		}
		return detail;
	}

	/**
	 * Joins genre and author as "FtypeName | Author"; either part shows as "null" if its field is
	 * null.
	 */
	private String getTypeAndAuthor(int index) {
		String info = "";
		if (books.size() > index) {
			BookDetail book = books.get(index);
			if (book != null) {
				info = book.FtypeName + " | "
						+ book.Author;
			}
		}
		return info;
	}

	@Override
	public void onClick(View v) {
		// Stays 0 for an id that matches no case, so such a tap would open the first book.
		int bookIndex = 0;
		switch (v.getId()) {
		// Slot 1 only logs an event; its index stays 0.
		case R.id.lo_boutique_hot_1:

			if (listType == 0) {
				if (audience == 1) {
					StatisticsAgent.onLabeledEvent(activity, "click_male_bestselling", "first");
				} else if (audience == 2) {
					StatisticsAgent.onLabeledEvent(activity, "click_female_bestselling", "first");
				} else if (audience == 3) {
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (audience == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
			} else if (listType == 1) {
				if (audience == 1) {
					StatisticsAgent.onLabeledEvent(activity, "click_male_newbook", "first");
				} else if (audience == 2) {
					StatisticsAgent.onLabeledEvent(activity, "click_female_newbook", "first");
				} else if (audience == 3) {
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (audience == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
			}
			break;
		case R.id.lo_boutique_hot_2:
			if (listType == 0) {
				if (audience == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_male_bestselling", "second");
                } else if (audience == 2){
                    StatisticsAgent.onLabeledEvent(activity, "click_female_bestselling", "second");
                } else if (audience == 3) {
                    StatisticsAgent.onEvent(activity, "click_total_all_book");
                } else if (audience == 4) {
                    StatisticsAgent.onEvent(activity, "click_total_publish_book");
                }
			} else if (listType == 1) {
				if (audience == 1) {
					StatisticsAgent.onLabeledEvent(activity, "click_male_newbook", "second");
				} else if (audience == 2) {
					StatisticsAgent.onLabeledEvent(activity, "click_female_newbook", "second");
				} else if (audience == 3) {
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (audience == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
			}
			bookIndex = 1;
			break;
		case R.id.lo_boutique_hot_3:
			if (listType == 0) {
				if (audience == 1) {
                    StatisticsAgent.onLabeledEvent(activity, "click_male_bestselling", "third");
                } else if (audience == 2){
                    StatisticsAgent.onLabeledEvent(activity, "click_female_bestselling", "third");
                } else if (audience == 3) {
                    StatisticsAgent.onEvent(activity, "click_total_all_book");
                } else if (audience == 4) {
                    StatisticsAgent.onEvent(activity, "click_total_publish_book");
                }
			} else if (listType == 1) {
				if (audience == 1) {
					StatisticsAgent.onLabeledEvent(activity, "click_male_newbook", "third");
				} else if (audience == 2) {
					StatisticsAgent.onLabeledEvent(activity, "click_female_newbook", "third");
				} else if (audience == 3) {
					StatisticsAgent.onEvent(activity, "click_total_all_book");
				} else if (audience == 4) {
					StatisticsAgent.onEvent(activity, "click_total_publish_book");
				}
			}
			bookIndex = 2;
			break;
		default:
			break;
		}

		// Guards taps made before setBooks or on a slot with no book; the event above has already
		// been logged by this point.
		if (books == null || books.size() <= bookIndex) {
			return;
		}
		BookDetail book = books.get(bookIndex);
		if (book == null) {
			return;
		}

		Intent intent = new Intent();
		// The book is passed whole under "bookInfo". The request code and transition are the same
		// as in the other sections.
		intent.putExtra("bookInfo", book);
		intent.setClass(activity, BookDetailActivity.class);
		activity.startActivityForResult(intent, 32021);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

	}

}
