/*
 * Shows the stored user's gift packs in a list, lets the user claim one, and reports the outcome
 * in a dialog. onCreate builds the views and calls loadGifts, which reads the "ggid" preference
 * and runs ActivityGiftLoadTask; that task's handler stores the list in gifts and calls updateList
 * to bind the adapter. Tapping an item goes through itemListener, which records the tapped index
 * in claimed and calls receiveGift; that task's handler calls showResult, which reads
 * gifts.get(claimed) and opens a dialog. The dialog's listener can start loadGifts again, so
 * claimed must still index the list that was shown when the item was tapped.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.ActivityGiftLoadTask;
import unnamed.ActivityGiftTask;
import unnamed.ActivityItem;
import unnamed.GiftAdapter;
import unnamed.GiftRecordUtil;
import unnamed.CommonDialog;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

public class GiftActivity extends BaseActivity implements View.OnClickListener {

	private ListView giftList;

	private GiftAdapter adapter;

	private List<ActivityItem> gifts;

	private ProgressBar progressBar;

	/**
	 * Taken from the singleton when the field is set up; showResult adds claimed rewards to its
	 * appConfig counters.
	 */
	private ReaderApplication app = ReaderApplication.getInstance();

	// User gid
	private String gid = "";

	/**
	 * True only until the first updateList call; while true, a null list shows the no-data toast.
	 */
	private boolean firstLoad = true;

	/**
	 * Set by a successful claim and cleared in updateList when the next load returns a null list.
	 */
	private boolean giftObtained;

	// 正在领取的礼包
	private int claimed;

	private CommonDialog dialog;

	/**
	 * whichButton is the list position the adapter passes back; the item's id string is parsed to
	 * an int, so a non-numeric id throws NumberFormatException.
	 */
	CommonDialog.OnDialogClickListener itemListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int whichButton) {
			String id = gifts.get(whichButton).id;
			claimed = whichButton;

			receiveGift(Integer.parseInt(id));
		}
	};

	/**
	 * Shared by every result dialog; only button code 10001 reloads the list.
	 */
	CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int whichButton) {
			if (whichButton == 10001) {
				loadGifts();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		initViews();
		loadGifts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	private void initViews() {
		TitleBar title = TitleBar.from(this);
		title.bindLeftBtn(this);
		title.setTitleText(R.string.gift);
		giftList = (ListView) findViewById(R.id.lv_gift);
		progressBar = title.getRightBar();
	}

	/**
	 * 获取礼包记录
	 */
	public void loadGifts() {
		progressBar.setVisibility(View.VISIBLE);
		// Read again on each call so a gid stored since the last load is used.
		gid = SharedPrefsHelper.getString2(this, "ggid");
		if (gid != null && !gid.equals("")) {
			ActivityGiftLoadTask task = new ActivityGiftLoadTask(this, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Only message code 1003 carries the list; other codes are ignored.
					if (msg.what == 1003) {
						// msg.obj may be null, which updateList handles as "no data".
						gifts = (List<ActivityItem>) msg.obj;
						updateList();
					}
					// Returning false lets the Handler's own handleMessage run as well, which does
					// nothing for a plain Handler.
					return false;
				}
			}));
			task.execute(new String[] { gid });
		}

	}

	/**
	 * 领取礼包
	 */
	private void receiveGift(int pos_num) {
		try {
			// If reading the preference throws, gid keeps its previous value.
			gid = SharedPrefsHelper.getString2(this, "ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no stored gid, the user is sent to the login screen, tagged "frompage" = "gift",
		// instead of claiming.
		if (gid != null && !TextUtils.isEmpty(gid)) {
			progressBar.setVisibility(View.VISIBLE);
			try {
				ActivityGiftTask task = new ActivityGiftTask(this, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1004:
							// Success needs code 1004 with Boolean true; failure needs code 1005
							// with Boolean false and carries the reason in arg1.
							if (msg.obj != null && (Boolean) msg.obj == true) {
								giftObtained = true;
								showResult(true, 0);
							}
							break;
						case 1005:
							if (msg.obj != null && (Boolean) msg.obj == false) {
								Log.i("activity", "没有领取成功");
								showResult(false, msg.arg1);
							}
							break;
						default:
							break;
						}
						return false;
					}
				}), gid, String.valueOf(pos_num));
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent login = new Intent(this, UserLoginActivity.class);
			login.putExtra("frompage", "gift");
			startActivity(login);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	/**
	 * 根据是否领奖成功 弹窗显示相应的结果
	 * 
	 */
	private void showResult(boolean isSuccess, int resultCode) {
		progressBar.setVisibility(View.GONE);
		if (isSuccess) {
			// 领取成功 显示奖品信息
			String message = gifts.get(claimed).title + "\n" + getResources().getString(R.string.activity_gift_get_success) + "\n";
			if (gifts.get(claimed).doudou != null && !gifts.get(claimed).doudou.equals("") && !gifts.get(claimed).doudou.equals("0")) {
				message += getResources().getString(R.string.activity_gift_doudou) + gifts.get(claimed).doudou + " ";
				app.appConfig.doudou += Integer.parseInt(gifts.get(claimed).doudou);
			}
			if (gifts.get(claimed).guli != null && !gifts.get(claimed).guli.equals("") && !gifts.get(claimed).guli.equals("0")) {
				message += getResources().getString(R.string.activity_gift_guli) + gifts.get(claimed).guli + " ";
				app.appConfig.balance += Integer.parseInt(gifts.get(claimed).guli);
			}
			// empiric and books are only shown; they do not change any counter.
			if (gifts.get(claimed).empiric != null && !gifts.get(claimed).empiric.equals("") && !gifts.get(claimed).empiric.equals("0")) {
				message += getResources().getString(R.string.activity_gift_empiric) + gifts.get(claimed).empiric;
			}
			if (gifts.get(claimed).books != null && !gifts.get(claimed).books.equals("")) {
				message += getResources().getString(R.string.activity_gift_book) + gifts.get(claimed).books;
			}
			showDialog(message);
		} else {
		    // 领取失败
			if (resultCode == 0) {
				// 没有该礼包
				GiftRecordUtil.saveGift(gifts.get(claimed), gid);
				showDialog(getResources().getString(R.string.activity_none));
			}else if (resultCode == 1) {
				// 该礼包已经领取
				showDialog(getResources().getString(R.string.activity_gift_had_obtained));
				GiftRecordUtil.saveGift(gifts.get(claimed), gid);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The "result" extra is true only when no gift list was ever loaded.
		if (gifts == null) {
			intent.putExtra("result", true);
		}
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	private void showDialog(String msg) {
		// Cancels any earlier dialog so that only one result dialog is open.
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new CommonDialog(this, R.style.readerDialog, 15, getResources().getString(R.string.book_gif_pop_title), msg, dialogListener);
		dialog.show();
	}

	private void updateList() {
		progressBar.setVisibility(View.GONE);
		// A null list on the first load shows only a toast; a null list after a successful claim
		// passes null to the adapter and toasts success; anything else binds the list.
		if (gifts == null && firstLoad) {
			Toast.makeText(GiftActivity.this, getString(R.string.gift_no_data), 0).show();
		} else if (gifts == null && giftObtained) {
			giftObtained = false;
			if (adapter == null) {
				adapter = new GiftAdapter(this, gifts, itemListener);
				giftList.setAdapter(adapter);
			} else {
				adapter.setData(gifts);
			}
			Toast.makeText(GiftActivity.this, getString(R.string.gift_sucess), 0).show();
		} else {
			if (adapter == null) {
				adapter = new GiftAdapter(this, gifts, itemListener);
				giftList.setAdapter(adapter);
			} else {
				adapter.setData(gifts);
			}
		}
		firstLoad = false;
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; other clicks fall through.
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		}
	}

}
