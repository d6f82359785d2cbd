/*
 * Binds CommentItem entries to discussion-detail rows: avatar, user name, time, content with
 * smiley spans, like and comment counts, a VIP level badge, and a voice button shown when
 * topicType is 2. Like and comment taps go to ItemActionListener, except that an item whose isZan
 * is true shows a toast. Tapping the avatar opens UserCardActivity with the item as the "Topic"
 * extra. While an item's playing flag is set, startPlaying first clears every pending callback on
 * this adapter's Handler. It then runs a 250 ms loop that calls OnPlayingListener and cycles that
 * row's own voice button images.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.List;

/**
 * 书评/讨论 Adapter
 * 
 */
public class DiscussDetailAdapter extends BaseAdapter {

	private static final String TAG = "asz";

	/**
	 * Overwritten by each getView; the click listeners capture position instead of reading it.
	 */
	private ViewHolder holder = null;
	private Context context;
	private List<CommentItem> items;
	private ItemActionListener listener;
	private SmileyManager smileyManager;

	private Handler handler;

	private OnPlayingListener playingListener;
	/**
	 * While true, the loop keeps rescheduling. A tick that finds it false sets it back to true,
	 * shows the idle image and stops.
	 */
	private boolean animating = true;
	private View playingView = null;

	public DiscussDetailAdapter(Context context, List<CommentItem> items,
			ItemActionListener listener, OnPlayingListener playingListener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		smileyManager = SmileyManager.getInstance();
		this.playingListener = playingListener;
		// Bound to the constructing thread's Looper, so every animation tick runs on that thread.
		handler = new Handler();
	}

	public void refresh() {
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_discuss_list_for_detail, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_item_hot_topic_user);
			holder.levelText = (TextView) convertView
					.findViewById(R.id.iv_item_discuss_user_level);
			holder.zanLayout = (RelativeLayout) convertView
					.findViewById(R.id.lo_item_zan);
			holder.commentButton = (ImageView) convertView
					.findViewById(R.id.iv_item_comment);
			holder.voiceButton = (ImageButton) convertView
					.findViewById(R.id.bt_item_topic_voice);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_item_hot_topic_uname);
			holder.topicDate = (TextView) convertView
					.findViewById(R.id.tv_item_topic_date);
			holder.topicContent = (TextView) convertView
					.findViewById(R.id.tv_item_topic_content);
			holder.zanCountView = (TextView) convertView
					.findViewById(R.id.tv_item_zan);
			holder.commentCountView = (TextView) convertView
					.findViewById(R.id.tv_item_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 区分该项讨论是否有音频
		if (items.get(position).topicType == 2) {
			holder.voiceButton.setVisibility(View.VISIBLE);
		} else {
			holder.voiceButton.setVisibility(View.GONE);
		}

		// Recycled rows are reset to the idle frame. A playing item restarts its animation on each
		// bind, with the counter back at 0.
		if (!items.get(position).playing) {
			holder.voiceButton.setImageResource(R.drawable.voice_bro3);
		} else {
			// Animates the button of the row being bound.
			startPlaying(items.get(position), holder.voiceButton);
		}
		// 记录播放动画所用的按钮
		holder.voiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playingView = v;

			}
		});

		// 头像点击查看详细信息
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCardActivity.class);
				Logger.log(TAG, "position:" + position + ";name:"
						+ items.get(position));
				// Requires CommentItem to be Serializable at runtime, or the cast throws.
				intent.putExtra("Topic", (Serializable) items.get(position));
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.alpha_out);
			}
		});

		holder.zanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already-liked items show zan_limited and do not reach the listener.
				if (!items.get(position).isZan) {
					listener.zanOnclick(items.get(position));
				} else {
					Toast.makeText(context,
							context.getString(R.string.zan_limited),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.commentOnclick(items.get(position));
			}
		});

		holder.userName.setText(items.get(position).userName);
		holder.topicDate.setText(items.get(position).topicTime);

		holder.topicContent.setText(smileyManager
				.addSmileySpans(items.get(position).topicContent));
		// String concatenation keeps the count from being read as a resource id by setText(int).
		holder.zanCountView.setText("" + items.get(position).zanCount);
		holder.commentCountView.setText("" + items.get(position).commentCount);
		// Level 0 hides the badge. Otherwise the text is the VIP string followed by the level,
		// e.g. level 2 gives the VIP text plus "2".
		if (items.get(position).userLevel == 0) {
			holder.levelText.setVisibility(View.GONE);
		} else {
			holder.levelText.setVisibility(View.VISIBLE);
			holder.levelText.setText(context.getResources().getString(
					R.string.VIP)
					+ items.get(position).userLevel);
		}
		// A null or empty URL uses comment_user_default. Otherwise Glide loads, center-crops and
		// circle-transforms the image, with user_head as placeholder and error image.
		if (items.get(position).userImage != null
				&& !items.get(position).userImage.equals("")) {
			Glide.with(context).load(items.get(position).userImage)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.placeholder(R.drawable.user_head).error(R.drawable.user_head)
					.transform(new GlideCircleTransform(context))
					.into(holder.avatar);

		} else {
			holder.avatar.setImageResource(R.drawable.comment_user_default);
		}

		return convertView;

	}

	class ViewHolder {

		public ImageView avatar;
		private ImageView commentButton;
		private TextView levelText;
		private RelativeLayout zanLayout;
		private ImageButton voiceButton;
		public TextView topicDate, topicContent;
		public TextView zanCountView;
		public TextView commentCountView;
		public TextView userName;
	}

	public interface ItemActionListener {
		public void zanOnclick(CommentItem item);
		public void commentOnclick(CommentItem item);
	}

	/**
	 * 语音播放动画
	 * 
	 * @param item
	 */
	private void startPlaying(final CommentItem item, final View view) {
		try {
			// Removes every pending runnable and message on this Handler, so at most one animation
			// loop, the one for the latest bound playing row, stays scheduled.
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				// A per-loop frame counter: 0 shows voice_bro1, 1 shows voice_bro2, 2 keeps it,
				// and 3 shows voice_bro3 and wraps to 0 after the increment.
				int counter = 0;

				public void run() {
					playingListener.OnPlaying(item);

					if (item.playing) {
						if (animating) {
							if (counter == 0) {
								((ImageButton) view)
										.setImageResource(R.drawable.voice_bro1);
							} else if (counter == 1) {
								((ImageButton) view)
										.setImageResource(R.drawable.voice_bro2);
							} else if (counter == 3) {
								counter = -1;
								((ImageButton) view)
										.setImageResource(R.drawable.voice_bro3);
							}
							counter++;
							// Reposts itself every 250 ms; a full four-frame cycle takes about 1
							// s.
							handler.postDelayed(this, 250);
						} else {
							animating = true;
							((ImageButton) view)
									.setImageResource(R.drawable.voice_bro3);
						}
					} else {
						((ImageButton) view)
								.setImageResource(R.drawable.voice_bro3);
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the playing item on every animation tick.
	 */
	public interface OnPlayingListener {
		public void OnPlaying(CommentItem item);
	}
}
