/*
 * Fills a month calendar of sign-in days for an Android adapter view and lets the user sign in
 * from it. The constructor first adds hidden placeholder SignDay entries so that the first real
 * day lands in its weekday column, then appends the month's days. It also takes today's day number
 * from the data's month string. getView compares each cell's day with today and reads its is_sign
 * flag to pick text colour, status icon and clickability, and shows a gift marker when is_gift is
 * "1". A tap is reported to the OnSignDayListener with the day's index among the real days, not
 * its position in the padded grid.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserAttendanceActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceCalendarAdapter extends BaseAdapter {

	private Context context;
	private List<SignDay> days;
	private UserAttendanceActivity.OnSignDayListener listener;

	/**
	 * Day of month parsed from data.month from index 8 on. Every real cell is compared with it to
	 * decide whether it is past, today or future.
	 */
	private int today;
	/**
	 * Number of hidden cells placed before the first real day. With a weekday of "3" there are
	 * three blanks, so the first real day sits at grid position 3.
	 */
	private int leadingBlanks;
	
	public AttendanceCalendarAdapter(Context context, SignCalendar data,
			UserAttendanceActivity.OnSignDayListener listener) {
		this.context = context;
		this.listener = listener;
		days = new ArrayList<SignDay>();
		
		// attendanceCalendars must hold at least one entry, and its weekday must parse as an int;
		// otherwise the constructor throws.
		leadingBlanks = Integer.parseInt(data.attendanceCalendars.get(0).weekday);
		
		today = Integer.parseInt(data.month.substring(8));
		// pad the grid with hidden cells so the first day lands on its weekday
		for (int i = 0; i < leadingBlanks; i++) {
			SignDay d = new SignDay();
			d.visiable = false;
			days.add(d);
		}
		
		days.addAll(data.attendanceCalendars);		
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CalendarViewHolder holder = null;
		if (convertView == null) {
			holder = new CalendarViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_calendar, null);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tv_attendance_date);
			holder.statusView = (ImageView) convertView
					.findViewById(R.id.bt_attendance_status);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.content);
			// Saved once at inflation so that a recycled cell, left transparent by a blank or
			// future binding, can get its original background back.
			holder.containerBackground = holder.container.getBackground();
			holder.giftView = (ImageView) convertView
					.findViewById(R.id.registation_gif_tip);
			convertView.setTag(holder);
		} else {
			holder = (CalendarViewHolder) convertView.getTag();
		}
		
		// Placeholder cells have visiable false and go to the final branch, which blanks them.
		if (days.get(position).visiable) {
			// The day number is the date string from index 8 on; a tail of "07" parses to 7, and
			// that is the number shown.
			int day = Integer.parseInt(days.get(position).date
					.substring(8));
			holder.dateView.setText(day + "");
			holder.statusView.setVisibility(View.VISIBLE);
			// Restored on every real binding because this view may have been reused from a cell
			// that set the container transparent.
			holder.container.setBackgroundDrawable(holder.containerBackground);
			
			if (day == today) {
				if (days.get(position).is_sign.equals("0")) {
					holder.dateView.setTextColor(context.getResources().getColor(
							R.color._a3afb8));
					holder.statusView.setImageResource(R.drawable.icon_attend_sign);
					// Every binding installs a new listener that captures this position. When a
					// reused cell is later bound as disabled, the older listener stays attached,
					// and setEnabled(false) is what keeps taps from reaching it.
					holder.container.setEnabled(true);
					holder.container.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Subtracting leadingBlanks turns the grid position into an index in
							// attendanceCalendars; with 3 blanks, position 3 reports index 0.
							listener.onSignDay(position - leadingBlanks,
									days.get(position).date);
						}
					});
					
				} else {
					holder.dateView.setTextColor(context.getResources().getColor(
							R.color.color_title_bar));
					holder.statusView.setImageResource(R.drawable.icon_attend_signed);
					holder.container.setEnabled(false);
				}
				
			} else {
				day = Integer.parseInt(days.get(position).date
						.substring(8));
				// Past days that were not signed stay clickable so they can still be signed.
				// Future days are disabled, drawn without a background and have their status icon
				// hidden.
				if (days.get(position).is_sign.equals("0")) {
					if (day < today) {
						holder.dateView.setTextColor(context.getResources().getColor(
								R.color._a3afb8));
						holder.statusView.setImageResource(R.drawable.icon_attend_unsign);
						holder.container.setEnabled(true);
						holder.container.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								listener.onSignDay(position - leadingBlanks,
										days.get(position).date);
							}
						});
					} else if (day > today) {
						 holder.dateView.setTextColor(context.getResources()
								 .getColor(R.color._a3afb8));
						 holder.container.setEnabled(false);
						 holder.statusView
						 .setImageResource(R.drawable.icon_attend_sign);
						holder.container
								.setBackgroundResource(android.R.color.transparent);
						holder.statusView.setVisibility(View.INVISIBLE);
					}

				} else {
					// 已经签到过
					holder.dateView.setTextColor(context.getResources().getColor(
							R.color.color_title_bar));
					holder.container.setEnabled(false);
					holder.statusView.setBackgroundResource(android.R.color.transparent);
					holder.statusView.setImageResource(R.drawable.icon_attend_signed);
				}
			}

			// The gift marker depends only on is_gift, whatever the cell's sign state.
			if (days.get(position).is_gift.equals("1")) {
				holder.giftView.setVisibility(View.VISIBLE);
			} else {
				holder.giftView.setVisibility(View.GONE);
			}
		} 
		else {
			// Blank cells clear their text, backgrounds, icon and gift marker so nothing from a
			// reused real day stays visible.
			holder.giftView.setVisibility(View.GONE);
			holder.dateView.setBackgroundResource(android.R.color.transparent);
			holder.dateView.setText("");
			holder.dateView.setBackgroundResource(android.R.color.transparent);
			holder.container.setBackgroundResource(android.R.color.transparent);
			holder.statusView.setImageResource(R.drawable.icon_attend_sign);
			holder.statusView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class CalendarViewHolder {
		RelativeLayout container;
		TextView dateView;
		ImageView statusView;
		ImageView giftView;
		Drawable containerBackground;
	}
}
