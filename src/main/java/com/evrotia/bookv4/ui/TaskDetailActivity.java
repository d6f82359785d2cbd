/*
 * Shows one daily task passed in the intent and lets the user claim its reward. initViews fills
 * the views from the DailyTaskInfo, picks a layout by task id and sets the button state from
 * is_finish. A button click starts TaskDetailTask with the handler, and message 85 then either
 * marks the task as received or re-enables the button. A successful claim sets RESULT_OK with the
 * original intent.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.DailyTaskInfo;
import unnamed.TaskDetailTask;
import unnamed.StatisticsAgent;

/**
 * 任务明细页面
 */

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "TaskDetailActivity"; 
	private ImageView iconView;
	private TextView nameText;	
	private TextView numText;
	private TextView couponText;
	private TextView conditionText;
	private TextView detailText;
	private Button actionButton;
	private View dividerView;
	private LinearLayout progressLayout;
	private TextView startText;
	private TextView endText;
	private ProgressBar progressBar;
	
	private int taskIndex;
	private DailyTaskInfo task;
	private Intent intent;
	
	/**
	 * Handles the claim result; msg.obj is expected to be an ApiResponse.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 85:// 领取任务奖励结果
				if(msg.obj!=null){
					boolean result = ((ApiResponse) msg.obj).Success;
					// Success switches to the received icon and text, and the button stays
					// disabled from the click; failure or a null result re-enables it for another
					// try.
					if(result) {
						int id = task.id;
						setResult(RESULT_OK,intent);
						iconView.setImageResource(R.drawable.icon_task_recerive);
						actionButton.setText(R.string.task_receive);
						actionButton.setSelected(true);
					}else{
						//失败
						actionButton.setEnabled(true);
					}
				}else{
					//失败
					actionButton.setEnabled(true);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initViews();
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

	private void initViews(){
		TitleBar titlebar=TitleBar.from(this);
		titlebar.setTitleText(R.string.task_detail);
		titlebar.bindLeftBtn(this);
		
		intent=getIntent();
		taskIndex = intent.getIntExtra("index", 0);
		// Every later line reads this task, so the intent must carry it.
		task=(DailyTaskInfo) intent.getSerializableExtra("task");
		iconView = (ImageView)findViewById(R.id.iv_con);		
		nameText = (TextView)findViewById(R.id.tv_name);
		numText = (TextView)findViewById(R.id.tv_num);
		couponText = (TextView)findViewById(R.id.tv_coupon);
		conditionText = (TextView)findViewById(R.id.tv_condition);
		detailText = (TextView)findViewById(R.id.tv_detail);
		actionButton = (Button)findViewById(R.id.bt_intro_read);
		dividerView = findViewById(R.id.view);
		progressLayout = (LinearLayout)findViewById(R.id.progress_layuout);
		startText = (TextView)findViewById(R.id.tv_start);
		endText = (TextView)findViewById(R.id.tv_end);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		
		
		nameText.setText(task.title);
		// Task 37's text holds two slash-separated parts: "a/b" puts a in numText and b in
		// couponText. It needs at least one slash, and it also shows the progress bar.
		if(task.id==37){
			numText.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);	
			dividerView.setVisibility(View.INVISIBLE);
			String[] texts = task.text.split("/");
				numText.setText(texts[0]);
				couponText.setText(texts[1]);		
		}else if(task.id==35||task.id==39||task.id==41){
			numText.setVisibility(View.GONE);
			couponText.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);	
			couponText.setText(task.text);			
		}else{
			numText.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);	
			progressLayout.setVisibility(View.GONE);	
			numText.setText(task.text);
		}
		
		startText.setText(task.startTxt);
		endText.setText(task.endTxt);
		// The bar runs from 0 to task.end with task.start as its current value; startTxt and
		// endTxt label the two ends.
		progressBar.setMax(task.end);
		progressBar.setProgress(task.start);
		conditionText.setText(task.condition);
		detailText.setText(task.tips);
		// is_finish 0 disables the button as not finished, 1 enables it for claiming, and 2 shows
		// it as received and disabled; any other value keeps the layout defaults.
		if(task.is_finish==0){
			actionButton.setEnabled(false);
			iconView.setImageResource(R.drawable.icon_task_not);
			actionButton.setText(R.string.task_not_finish);
			actionButton.setSelected(true);
		}else if(task.is_finish==1){
			actionButton.setEnabled(true);
			iconView.setImageResource(R.drawable.icon_task_finish);
			actionButton.setText(R.string.task_finish);
			actionButton.setSelected(false);
		}else if(task.is_finish==2){
			actionButton.setEnabled(false);
			iconView.setImageResource(R.drawable.icon_task_recerive);
			actionButton.setText(R.string.task_receive);
			actionButton.setSelected(true);
		}
		actionButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;	
		case R.id.bt_intro_read:
			StatisticsAgent.onEventWithLabel(TaskDetailActivity.this, "click_total_gettherewards", "id."+task.id);
			// 领取奖励
			actionButton.setEnabled(false);
			receiveTaskReward();
			break;
		default:
			break;
		}
	}
	
	// 领取任务奖励
	private void receiveTaskReward(){
		// Sends the task id as a string.
		TaskDetailTask task1=new TaskDetailTask(TaskDetailActivity.this,
				handler, task.id+"");
		task1.execute();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
