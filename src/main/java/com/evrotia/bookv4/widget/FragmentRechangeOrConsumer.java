/*
 * Shows one of three paged record lists, chosen by the "type" argument: "consumer", "recharge" or
 * "free". onCreateView starts background tasks that are given the shared handler. Their replies
 * come back as messages keyed by the what code, which store the server total, append each page to
 * the matching list, and refresh either the header tip or the adapter. Scrolling to the footer
 * after a scroll-state change asks for the next page while fewer rows are loaded than total. The
 * fields loading, stateChanged, pageNow, currentTotal and total are shared by the scroll callbacks
 * and the handler, and loading blocks further scroll-driven requests until a page arrives.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConsumerRecordAdapter;
import unnamed.FreeRecordAdapter;
import unnamed.ConsumeRecordAdapter;
import unnamed.ConsumerRecord;
import unnamed.FreeGrainRecord;
import unnamed.RechargeRecord;
import unnamed.ConsumerCountLoadTask;
import unnamed.ConsumerListTask;
import unnamed.GiftRecordTask;
import unnamed.RechargeCountTask;
import unnamed.RechargeListTask;
import unnamed.StatisticsAgent;

public class FragmentRechangeOrConsumer extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private View mainView;
	private Activity activity;
	private LayoutInflater inflater;
	private ConsumerRecordAdapter consumerAdapter;
	// 列表数据源
	private List<ConsumerRecord> consumerList = new ArrayList<ConsumerRecord>();
	/**
	 * The lists only grow: the handler appends each page, and each adapter wraps the same list
	 * instance, so notifyDataSetChanged shows the new rows without setting a new adapter.
	 */
	private List<RechargeRecord> rechargeRecords = new ArrayList<RechargeRecord>();
	private List<FreeGrainRecord> freeGrainsList = new ArrayList<FreeGrainRecord>();

	/**
	 * This is a 1-based page index; onScroll pre-increments it before each further request, so the
	 * first scroll-driven request asks for page 2.
	 */
	private int pageNow = 1;
	private int pageSize = 10;
	private View footView;
	private ListView useGuliLv;
	private ConsumerListTask consumerRecordsUtil;
	private RechargeListTask rechargeRecordUtil;
	private boolean loading;
	private TextView tips;
	private String type;
	private ConsumeRecordAdapter reChargeRecordsAdapter;
	private RechargeCountTask rechargeCountUtil;
	private ConsumerCountLoadTask consumerCountUitl;
	private ProgressBar progressBar;
	/**
	 * Rows loaded so far in the active list, set by the refresh methods; it is compared with total
	 * to decide whether more pages remain.
	 */
	private int currentTotal = 0;
	/**
	 * Set by any scroll-state change and cleared after a page request, so onScroll calls alone,
	 * without a new scroll gesture, do not fetch again.
	 */
	private boolean stateChanged = false;
	private GiftRecordTask freeRecordUtil;
	private FreeRecordAdapter freeRecordsAdapter;
	/**
	 * Server-reported count, set from messages 1002, 2002 or 5002; while it is 0, the consumer and
	 * recharge getters fetch without a limit.
	 */
	public int total = 0; // 总数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry type; it picks the list, adapter and tasks below, and
		// onCreateView calls equals on it without a null check.
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.item_consumer_recharge, container,
				false);
		initUI();
		// Requests the first page and, for consumer and recharge, the count shown in the header;
		// the free type has no count request.
		if (type.equals("consumer")) {
			StatisticsAgent.onEvent(getActivity(), "record_consumer");
			getThreeMonthGuli();
			getConsumerList(pageNow, pageSize);
		} else if (type.equals("recharge")) {
			StatisticsAgent.onEvent(getActivity(), "record_recharge");
			getThreeMonthRechargeGuli();
			getReChargeList(pageNow, pageSize);
		} else if (type.equals("free")) {
			StatisticsAgent.onEvent(getActivity(), "record_free");
			getFreeRrcordList(pageNow, pageSize);
		}

		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private void initUI() {
		tips = (TextView) mainView.findViewById(R.id.tv_consumer_count);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("recharge")) {
				tips.setText(String.format(getResources().getString(
						R.string.recharge_tips), "0"));
			} else if (type.equals("consumer")) {
				tips.setText(String.format(getResources().getString(
						R.string.consumer_tips), "0"));
			} else if (type.equals("free")) {
				tips.setText(R.string.free_record_tip);
			}
		}
		useGuliLv = (ListView) mainView.findViewById(R.id.lv_consumer);
		// The host must be a ConsumerRechargeActivity, because its progress bar is shared and
		// shown or hidden by this fragment; activity is already set, since onAttach runs before
		// onCreateView.
		progressBar = ((ConsumerRechargeActivity) activity).progressBar;
		footView = inflater.inflate(R.layout.item_foot_consumer, null);
		// The footer counts in onScroll's totalItemCount, and it holds the loading text set there.
		useGuliLv.addFooterView(footView);
	}

	private void getThreeMonthGuli() {
		consumerCountUitl = new ConsumerCountLoadTask(activity, handler);
		consumerCountUitl.execute();
	}

	private void getThreeMonthRechargeGuli() {
		rechargeCountUtil = new RechargeCountTask(activity, handler);
		rechargeCountUtil.execute();
	}

	private void getConsumerList(int pageNow, int pageSize) {
		// Fetches when the total is still unknown (0) or more rows remain; for example, 20 loaded
		// of total 25 fetches, while 25 of 25 does not.
		if (total == 0 || currentTotal < total) {
			consumerRecordsUtil = new ConsumerListTask(activity, handler,
					pageNow, pageSize);
			consumerRecordsUtil.execute();
		}
	}

	private void getReChargeList(int pageNow, int pageSize) {
		if (total == 0 || currentTotal < total) {
			rechargeRecordUtil = new RechargeListTask(activity, handler,
					pageNow, pageSize);
			rechargeRecordUtil.execute();
		}

	}

	/**
	 * This getter has no total check; its scroll caller in onScroll already requires currentTotal
	 * < total.
	 */
	private void getFreeRrcordList(int pageNow, int pageSize) {
		freeRecordUtil = new GiftRecordTask(activity, handler, pageNow,
				pageSize);
		freeRecordUtil.execute();
	}

	/**
	 * 刷新积分总数
	 * 
	 * @param count
	 */
	private void refreshCount(String count) {
		// When the count arrives as two comma-separated parts, only the first part is shown; for
		// example, "35,x" displays 35.
		if (count.contains(",")) {
			String endTime = count.split(",")[0];
			String beginTime = count.split(",")[1];
			count = endTime;
		}
		// isAdded guards getResources, which needs an attached fragment, because the reply can
		// arrive after the fragment has left.
		if(isAdded()){
			if (type.equals("recharge")) {
				tips.setText(String.format(
						getResources().getString(R.string.recharge_tips), count));
			} else if (type.equals("consumer")) {
				tips.setText(String.format(
						getResources().getString(R.string.consumer_tips), count));
			}
		}
		
	}

	private void refreshList() {
		// Clearing loading lets onScroll request the next page.
		loading = false;
		if (consumerList != null) {
			currentTotal = consumerList.size();
			System.out.println(currentTotal + "," + total);
			// Once all rows are loaded, for example 25 of total 25, the footer and its divider are
			// hidden; while total is still 0, the footer stays.
			if (total > 0 && total == currentTotal) {
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		// The adapter is built on the first non-empty page and reused after that, because it wraps
		// consumerList itself; the scroll listener is attached only then, so paging cannot start
		// before rows exist.
		if (consumerAdapter == null && activity!=null) {
			consumerAdapter = new ConsumerRecordAdapter(activity, consumerList);
			useGuliLv.setAdapter(consumerAdapter);
			useGuliLv.setOnScrollListener(this);
		} else if(consumerAdapter != null) {
			consumerAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	private void refreshReChargeList() {
		loading = false;
		if (rechargeRecords != null) {
			currentTotal = rechargeRecords.size();
			System.out.println(currentTotal + "," + total);
			if (total > 0 && total == currentTotal) {
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		// Same flow as refreshList for recharge rows, but the adapter is built without checking
		// activity first.
		if (reChargeRecordsAdapter == null) {
			reChargeRecordsAdapter = new ConsumeRecordAdapter(activity,
					rechargeRecords);
			useGuliLv.setAdapter(reChargeRecordsAdapter);
			useGuliLv.setOnScrollListener(this);
		} else {
			reChargeRecordsAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	private void refreshFreeList() {
		loading = false;
		if (freeGrainsList != null) {
			currentTotal = freeGrainsList.size();
			if (total > 0 && total == currentTotal) {
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		if (freeRecordsAdapter == null) {
			freeRecordsAdapter = new FreeRecordAdapter(activity, freeGrainsList);
			useGuliLv.setAdapter(freeRecordsAdapter);
			useGuliLv.setOnScrollListener(this);
		} else {
			freeRecordsAdapter.notifyDataSetChanged();
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last item, footer included, is visible: for example, first 5 + visible 6
		// == 11 for ten rows plus the footer. It also needs no request pending and a scroll-state
		// change since the last request.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !loading && stateChanged) {
			// With total 25 and 20 loaded, the next page is requested; while total is still 0,
			// scrolling loads nothing.
			if (currentTotal < total) {
				loading = true;
				// view is the list itself, so this lookup finds the text view inside the footer.
				TextView time = ((TextView) view.findViewById(R.id.tv_foot_tips));
				time.setText(R.string.consumer_loading);
				progressBar.setVisibility(View.VISIBLE);
				if (type.equals("consumer")) {
					getConsumerList(++pageNow, pageSize);
				} else if (type.equals("recharge")) {
					getReChargeList(++pageNow, pageSize);
				} else if (type.equals("free")) {
					getFreeRrcordList(++pageNow, pageSize);
				}
				stateChanged = false;
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The codes group by type: 1000, 1001 and 1002 are the consumer count, page and total;
			// 2000, 2001 and 2002 are the same for recharge; 5001 and 5002 are the free page and
			// total.
			switch (msg.what) {
			case 1000:
				// An empty count only hides the progress bar, so the tip keeps the 0 set in
				// initUI.
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					progressBar.setVisibility(View.GONE);
				} else {
					refreshCount(msg.obj.toString());
				}
				break;
			case 1001:
				List<ConsumerRecord> consumerList = (List<ConsumerRecord>) msg.obj;
				// A null or empty page skips refreshList, so loading stays set and onScroll
				// requests no more pages.
				if (consumerList == null || consumerList.isEmpty()) {
					System.out.println("有没有消费记录列表");
				} else {
					FragmentRechangeOrConsumer.this.consumerList
							.addAll(consumerList);
					refreshList();
				}
				progressBar.setVisibility(View.GONE);
				break;
			case 1002:
				// The total arrives as text, and a non-numeric value makes parseInt throw
				// NumberFormatException.
				total = Integer.parseInt(msg.obj.toString());
				break;
			case 2000:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					progressBar.setVisibility(View.GONE);
				} else {
					refreshCount(msg.obj.toString());
				}
				break;
			case 2001:
				List<RechargeRecord> rechargeRecords = (List<RechargeRecord>) msg.obj;
				if (rechargeRecords == null || rechargeRecords.isEmpty()) {
					System.out.println("有没有充值记录列表");
				} else {
					FragmentRechangeOrConsumer.this.rechargeRecords
							.addAll(rechargeRecords);
					refreshReChargeList();
				}
				progressBar.setVisibility(View.GONE);
				break;
			case 2002:
				total = Integer.parseInt(msg.obj.toString());
				break;
			case 5001:
				List<FreeGrainRecord> freeGrainRecords = (List<FreeGrainRecord>) msg.obj;
				if (freeGrainRecords != null && !freeGrainRecords.isEmpty()) {
					FragmentRechangeOrConsumer.this.freeGrainsList
							.addAll(freeGrainRecords);
					refreshFreeList();
				}
				break;
			case 5002:
				total = Integer.parseInt(msg.obj.toString());
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});
}
