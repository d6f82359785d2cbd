/*
 * Fills five fixed reward-rank slots in an existing view tree from the first five RewardRankItem
 * entries, binding everything once in the constructor; it is not an Android adapter. Slot n shows
 * entry n-1's username, or a no-data tip when that entry is missing. It also shows the entry's tag
 * text, in one colour when the text matches one of five rank strings and in another colour
 * otherwise. A click on a filled slot copies the entry's image, level, ggid and name into a
 * CommentItem and passes it as the "Topic" extra to UserCardActivity. It then plays a transition
 * on the context, which therefore must be an Activity. The list is kept, not copied, so later
 * changes affect clicks but not the text already shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;

import java.util.List;

/**
 * 打赏排行榜列表
 */
public class RewardRankAdapter implements View.OnClickListener{
	/**
	 * Must be an Activity for the transition cast in onClick. If it is null, the constructor
	 * attaches click listeners but fills no slot.
	 */
	private Context context;
	private View rootView;
	/**
	 * May be null or hold fewer than five entries; slots past its size are shown empty and ignore
	 * clicks.
	 */
	private List<RewardRankItem> rewards;

	private RelativeLayout rewardTop1;
	private RelativeLayout rewardTop2;
	private RelativeLayout rewardTop3;
	private RelativeLayout rewardTop4;
	private RelativeLayout rewardTop5;

	public RewardRankAdapter(Context context, View rootView, List<RewardRankItem> rewards) {
		// Binding happens immediately, so rootView must already contain all five slot layouts and
		// their text views.
		this.rootView = rootView;
		this.rewards = rewards;
		this.context = context;
		bindRewardViews();
	}

	private void bindRewardViews() {
		rewardTop1 = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_1);
		rewardTop2 = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_2);
		rewardTop3 = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_3);
		rewardTop4 = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_4);
		rewardTop5 = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_5);
		// Listeners are attached before the context check below, so they are present even when no
		// text is filled.
		rewardTop1.setOnClickListener(this);
		rewardTop2.setOnClickListener(this);
		rewardTop3.setOnClickListener(this);
		rewardTop4.setOnClickListener(this);
		rewardTop5.setOnClickListener(this);
		
		RelativeLayout rlayout = null;
		// Each pass handles one slot with the same steps; only the ids and the entry index differ,
		// slot i+1 using entry i.
		for (int i = 0; i < 5; i++) {
			// Returns from the whole method, leaving every slot untouched, rather than skipping
			// one pass.
			if (context == null) {
				return;
			}

			if (i == 0) {
				RewardRankItem top1 = null;
				// The size check guards the get, so an empty or null list gives a null entry
				// instead of an exception.
				if (rewards != null && rewards.size() > 0) {
					top1 = rewards.get(0);
				}

				TextView top1Fansname = null;
				TextView top1Fanstip = null;
				TextView top1Tag = null;

				// Looked up again from rootView, although rewardTop1 already holds the view with
				// this id.
				rlayout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_1);
				top1Fansname = (TextView) rlayout.findViewById(R.id.tv_reward_name_1);
				top1Fanstip = (TextView) rlayout.findViewById(R.id.tv_reward_name_tip_1);
				top1Tag = (TextView) rlayout.findViewById(R.id.tv_fans_key_1);

				// With two entries, slots 1 and 2 get names and an empty tip, while slots 3 to 5
				// get an empty name and the no-data tip.
				top1Fansname.setText(top1 != null ? top1.username : "");
				top1Fanstip.setText(top1 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");
				// The tag view changes only when both the entry and its sick text exist. Otherwise
				// it keeps whatever text and colour it had from the layout.
				if (top1 != null) {
					if (top1.sick != null) {
						top1Tag.setText(top1.sick);
						// The colour depends on whether the text is one of the five rank labels
						// checked by isTopRankTag.
						if (isTopRankTag(top1.sick)) {
							top1Tag.setTextColor(context.getResources().getColor(R.color._ff5959));
						} else {
							top1Tag.setTextColor(context.getResources().getColor(R.color._999999));
						}
					}
				}
			}
			if (i == 1) {
				RewardRankItem top2 = null;
				if (rewards != null && rewards.size() > 1) {
					top2 = rewards.get(1);
				}

				TextView top2Fansname = null;
				TextView top2Tag = null;
				TextView top2Fanstip = null;

				rlayout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_2);
				top2Fansname = (TextView) rlayout.findViewById(R.id.tv_reward_name_2);
				top2Fanstip = (TextView) rlayout.findViewById(R.id.tv_reward_name_tip_2);
				top2Tag = (TextView) rlayout.findViewById(R.id.tv_fans_key_2);

				top2Fansname.setText(top2 != null ? top2.username : "");
				top2Fanstip.setText(top2 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");
				if (top2 != null) {
					if (top2.sick != null) {
						top2Tag.setText(top2.sick);
						if (isTopRankTag(top2.sick)) {
							top2Tag.setTextColor(context.getResources().getColor(R.color._ff5959));
						} else {
							top2Tag.setTextColor(context.getResources().getColor(R.color._999999));
						}
					}
				}
			}
			if (i == 2) {
				RewardRankItem top3 = null;
				if (rewards != null && rewards.size() > 2) {
					top3 = rewards.get(2);
				}

				TextView top3Fansname = null;
				TextView top3Fanstip = null;
				TextView top3Tag = null;

				rlayout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_3);
				top3Fansname = (TextView) rlayout.findViewById(R.id.tv_reward_name_3);
				top3Fanstip = (TextView) rlayout.findViewById(R.id.tv_reward_name_tip_3);
				top3Tag = (TextView) rlayout.findViewById(R.id.tv_fans_key_3);

				top3Fansname.setText(top3 != null ? top3.username : "");
				top3Fanstip.setText(top3 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");
				if (top3 != null) {

					if (top3.sick != null) {
						top3Tag.setText(top3.sick);
						if (isTopRankTag(top3.sick)) {
							top3Tag.setTextColor(context.getResources().getColor(R.color._ff5959));
						} else {
							top3Tag.setTextColor(context.getResources().getColor(R.color._999999));
						}
					}
				}
			}
			if (i == 3) {
				RewardRankItem top4 = null;
				if (rewards != null && rewards.size() > 3) {
					top4 = rewards.get(3);
				}

				TextView top4Fansname = null;
				TextView top4Fanstip = null;
				TextView top4Tag = null;

				rlayout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_4);
				top4Fansname = (TextView) rlayout.findViewById(R.id.tv_reward_name_4);
				top4Fanstip = (TextView) rlayout.findViewById(R.id.tv_reward_name_tip_4);
				top4Tag = (TextView) rlayout.findViewById(R.id.tv_fans_key_4);

				top4Fansname.setText(top4 != null ? top4.username : "");
				top4Fanstip.setText(top4 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");
				if (top4 != null) {

					if (top4.sick != null) {
						top4Tag.setText(top4.sick);
						if (isTopRankTag(top4.sick)) {
							top4Tag.setTextColor(context.getResources().getColor(R.color._ff5959));
						} else {
							top4Tag.setTextColor(context.getResources().getColor(R.color._999999));
						}
					}
				}
			}
			if (i == 4) {
				RewardRankItem top5 = null;
				if (rewards != null && rewards.size() > 4) {
					top5 = rewards.get(4);
				}

				TextView top5Fansname = null;
				TextView top5Fanstip = null;
				TextView top5Tag = null;

				rlayout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_5);
				top5Fansname = (TextView) rlayout.findViewById(R.id.tv_reward_name_5);
				top5Fanstip = (TextView) rlayout.findViewById(R.id.tv_reward_name_tip_5);
				top5Tag = (TextView) rlayout.findViewById(R.id.tv_fans_key_5);

				top5Fansname.setText(top5 != null ? top5.username : "");
				top5Fanstip.setText(top5 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");
				if (top5 != null) {

					if (top5.sick != null) {
						top5Tag.setText(top5.sick);
						if (isTopRankTag(top5.sick)) {
							top5Tag.setTextColor(context.getResources().getColor(R.color._ff5959));
						} else {
							top5Tag.setTextColor(context.getResources().getColor(R.color._999999));
						}
					}
				}
			}
		}

	}

	/**
	 * 是否为排行前五的标签
	 * 
	 * @param tag
	 * @return
	 */
	private boolean isTopRankTag(String tag) {
		// Trims the tag and compares it exactly with each of five string resources, returning true
		// at the first match. With a null context nothing matches. The tag must not be null, which
		// every caller checks first.
		if (context != null) {
			if (tag.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top1))) {
				return true;
			}
			if (tag.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top2))) {
				return true;
			}
			if (tag.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top3))) {
				return true;
			}
			if (tag.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top4))) {
				return true;
			}
			if (tag.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top5))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
	    // Each case checks that entry n-1 exists before using it, so clicking slot 4 with three
	    // entries does nothing.
	    switch(v.getId()){
	    case R.id.lo_reward_top_1:
	        if(rewards == null || rewards.size() < 1){
	            return;
	        }
	        // Only four fields of the rank entry are copied into the CommentItem, and the intent
	        // carries only that object.
	        Intent intent1 = new Intent(context, UserCardActivity.class);
	        RewardRankItem info1 = rewards.get(0);
            CommentItem topic1 = new CommentItem();
            topic1.userImage = info1.userImage;
            topic1.userLevel = info1.userLevel;
            topic1.ggid = info1.ggid;
            topic1.userName = info1.username;
            // This putExtra overload takes a Serializable or Parcelable value, so CommentItem must
            // be one of those types.
            intent1.putExtra("Topic", topic1);
            context.startActivity(intent1);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                
	        break;
	    // Cases 2 to 5 repeat case 1 with the next entry index.
	    case R.id.lo_reward_top_2:
	        if(rewards == null || rewards.size() < 2){
                return;
            }
            Intent intent2 = new Intent(context, UserCardActivity.class);
            RewardRankItem info2 = rewards.get(1);
            CommentItem topic2 = new CommentItem();
            topic2.userImage = info2.userImage;
            topic2.userLevel = info2.userLevel;
            topic2.ggid = info2.ggid;
            topic2.userName = info2.username;
            intent2.putExtra("Topic", topic2);
            context.startActivity(intent2);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	        break;
	    case R.id.lo_reward_top_3:
	        if(rewards == null || rewards.size() < 3){
                return;
            }
            Intent intent3 = new Intent(context, UserCardActivity.class);
            RewardRankItem info3 = rewards.get(2);
            CommentItem topic3 = new CommentItem();
            topic3.userImage = info3.userImage;
            topic3.userLevel = info3.userLevel;
            topic3.ggid = info3.ggid;
            topic3.userName = info3.username;
            intent3.putExtra("Topic", topic3);
            context.startActivity(intent3);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	        break;
	    case R.id.lo_reward_top_4:
	        if(rewards == null || rewards.size() < 4){
                return;
            }
            Intent intent4 = new Intent(context, UserCardActivity.class);
            RewardRankItem info4 = rewards.get(3);
            CommentItem topic4 = new CommentItem();
            topic4.userImage = info4.userImage;
            topic4.userLevel = info4.userLevel;
            topic4.ggid = info4.ggid;
            topic4.userName = info4.username;
            intent4.putExtra("Topic", topic4);
            context.startActivity(intent4);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	        break;
	    // The last case has no break; none is needed because it ends the switch.
	    case R.id.lo_reward_top_5:
	        if(rewards == null || rewards.size() < 5){
                return;
            }
            Intent intent5 = new Intent(context, UserCardActivity.class);
            RewardRankItem info5 = rewards.get(4);
            CommentItem topic5 = new CommentItem();
            topic5.userImage = info5.userImage;
            topic5.userLevel = info5.userLevel;
            topic5.ggid = info5.ggid;
            topic5.userName = info5.username;
            intent5.putExtra("Topic", topic5);
            context.startActivity(intent5);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	    }

	}

}
