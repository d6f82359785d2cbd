/*
 * Shows the user's task groups. TaskListTask posts the grouped task list to handler, which first
 * reconciles each task's finish state with locally stored flags and then inflates one section per
 * group into mLayout. Tasks that the local flag marks finished but the server reports as open are
 * collected into a comma-separated id string and sent with StatTask. Tapping a task opens
 * TaskDetailActivity for a result. The returned group index and position find the task through
 * rvs, and the task is then marked claimed or removed. rvs and ivs are keyed by group index and
 * filled only while rendering, so results can be applied only after the list has been rendered.
 */
package com.evrotia.bookv4.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import unnamed.DailyTaskInfo;
import unnamed.DateTextUtils;
import unnamed.ViewHolder;
import unnamed.SharedPrefsHelper;
import unnamed.StatTask;
import unnamed.StatisticsAgent;
import unnamed.TaskListTask;

public class DailyTaskActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLayout;
    private BaseRecyclerAdapter<DailyTaskInfo> adapter;
    /**
     * Task groups as delivered by the loader, one inner list per section; replaced by each code 81
     * message.
     */
    private List<List<DailyTaskInfo>> list = new ArrayList<List<DailyTaskInfo>>();
    /**
     * Adapter of each rendered section, keyed by group index; onActivityResult uses it to reach
     * the task a result refers to. Groups with no tasks get no entry.
     */
    private SparseArray<BaseRecyclerAdapter> rvs = new SparseArray<BaseRecyclerAdapter>();
    /**
     * Empty-state text view of each rendered section, keyed like rvs; it is shown again when the
     * last task of a group is removed.
     */
    private SparseArray<View> ivs = new SparseArray<View>();
    /**
     * Collects "id|0," entries for tasks the local flag marks finished while the server reports
     * them open; the trailing comma is cut before sending.
     */
    private StringBuffer ids = new StringBuffer();
    /**
     * User key read from preferences; each task's stored flag lives under the key ggid + "_" + id.
     */
    private String ggid;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 81 carries the task list. The sync must run before rendering
            // because it rewrites is_finish and the progress fields that the adapters read.
            if (msg.what == 81) {
                if (null != msg.obj) {
                    list = (List<List<DailyTaskInfo>>) msg.obj;
                    syncTaskState(list);
                    renderTasks(list);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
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

    private void initViews() {
        // Must be read before loadData so that syncTaskState builds the preference keys with it.
        ggid = SharedPrefsHelper.getString2(this, "ggid");
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.task);
        titleBar.bindLeftBtn(this);
        mLayout = (LinearLayout) findViewById(R.id.layout);
        loadData();
    }

    private void loadData() {
        // Loads in the background and delivers the grouped list to handler under code 81.
        new TaskListTask(this, handler).execute();
    }

    /**
     * Sync task status.
     */
    private void syncTaskState(List<List<DailyTaskInfo>> list) {
        // Checks each task against its stored flag. A server-finished task (1) sets the flag, and
        // a claimed task (2) is left alone. An open task (0) whose flag is already set is switched
        // to 1 and queued in ids. For example, with ggid "g" and task 12 open while g_12 is true,
        // "12|0," is appended.
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            List<DailyTaskInfo> infos = list.get(i);
            for (DailyTaskInfo taskInfo : infos) {
                int id = taskInfo.id;
                boolean status = SharedPrefsHelper.getBoolean2(this, "task", ggid
                        + "_" + id);
                switch (taskInfo.is_finish) {
                    case 1: {
                        if (!status) {
                            SharedPrefsHelper.putBoolean2(this, "task", ggid
                                    + "_" + id, true);
                        }
                        break;
                    }
                    case 0:
                        if (status) { // If finished, only set finish status and upload server.
                            ids.append(taskInfo.id + "|0" + ",");
                            taskInfo.is_finish = 1;
                        }
                        break;
                    case 2:
                        break;
                }

                // Set some tasks progress status.
                if (id == 35) {
                    // Tasks 35 and 37 measure time in seconds against a 5h or 10h goal. Tasks 39
                    // and 41 measure counts against 5 or 3. In each case start takes the server's
                    // schedule value.
                    taskInfo.startTxt = "0h";
                    taskInfo.endTxt = "5h";
                    taskInfo.showProgress = true;
                    taskInfo.progressType = 0; // Rate of time.
                    taskInfo.start = taskInfo.schedule;
                    taskInfo.end = 18000; // 5*60*60
                    // A task counted as finished goes back to open while progress is short of the
                    // goal. For example, schedule 7200 against end 18000 keeps task 35 at 0, even
                    // if the local flag set it to 1 above.
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                } else if (id == 37) {
                    taskInfo.startTxt = "0h";
                    taskInfo.endTxt = "10h";
                    taskInfo.showProgress = true;
                    taskInfo.progressType = 0;
                    taskInfo.start = taskInfo.schedule;
                    taskInfo.end = 36000; // 10*60*60
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                } else if (id == 39) {
                    taskInfo.startTxt = "0次";
                    taskInfo.endTxt = "5次";
                    taskInfo.showProgress = true;
                    taskInfo.progressType = 1; // Rate of count.
                    taskInfo.start = taskInfo.schedule;
                    taskInfo.end = 5;
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                } else if (id == 41) {
                    taskInfo.startTxt = "0次";
                    taskInfo.endTxt = "3次";
                    taskInfo.showProgress = true;
                    taskInfo.progressType = 1;
                    taskInfo.start = taskInfo.schedule;
                    taskInfo.end = 3;
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                }
            }
        }

        String tagId = ids.toString();

        // Sends only when at least one task was queued; dropping the last character turns
        // "12|0,15|0," into "12|0,15|0".
        if (!DateTextUtils.isBlank(tagId)) {
            tagId = tagId.substring(0, tagId.length() - 1);
            new StatTask(this, tagId).execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void renderTasks(final List<List<DailyTaskInfo>> list) {
        // A null list adds nothing; an empty list skips the loop but still gets the bottom spacer.
        if (null == list) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final List<DailyTaskInfo> data = list.get(i);
            // One section view per group, appended to mLayout in group order.
            View view = LayoutInflater.from(this).inflate(R.layout.daily_list_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_title);
            TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
            FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The header icon and empty-state text follow the group index; only indexes 0 to 3 set
            // them, so later groups keep the layout defaults.
            if (i == 0) {
                imageView.setImageResource(R.drawable.icon_task_1);
                tv_finish.setText(getString(R.string.task1_));
            } else if (i == 1) {
                imageView.setImageResource(R.drawable.icon_task_2);
                tv_finish.setText(getString(R.string.task1_));
            } else if (i == 2) {
                imageView.setImageResource(R.drawable.icon_task_3);
                tv_finish.setText(getString(R.string.task2_));
            } else if (i == 3) {
                imageView.setImageResource(R.drawable.icon_task_4);
                tv_finish.setText(getString(R.string.task3_));
            }
            // An empty group hides its list, shows the empty-state text and gets no rvs or ivs
            // entry.
            if (data.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tv_finish.setVisibility(View.VISIBLE);
            } else {
                BaseRecyclerAdapter<DailyTaskInfo> adapter = new BaseRecyclerAdapter(this, R.layout.item_daily_task, data) {

                    @Override
                    protected void convert(ViewHolder holder, Object item, int position) {
                        bindItem(holder, (DailyTaskInfo) item, position);
                    }

                    protected void bindItem(ViewHolder holder, final DailyTaskInfo info, int position) {
                        holder.setText(R.id.title, info.title);
                        holder.setText(R.id.content, info.text);
                        // is_finish picks the state label and colour: 1 finished, 0 in progress, 2
                        // claimed. Any other value sets no label here.
                        if (info.is_finish == 1) { // 1 -> finished
                            holder.setText(R.id.tv_state, "领取奖励");
                            holder.setTextColorRes(R.id.tv_state, R.color.task_status);
                        } else if (info.is_finish == 0) {
                            holder.setText(R.id.tv_state, "进行中");
                            holder.setTextColorRes(R.id.tv_state, R.color.color_title_bar);
                        } else if (info.is_finish == 2) {
                            holder.setText(R.id.tv_state, "已领取");
                            holder.setTextColorRes(R.id.tv_state, R.color._999999);
                        }

                        // The progress row is shown only for tasks that syncTaskState configured,
                        // yet every row passes its start and end to the progress bar.
                        if (info.showProgress) {
                            holder.setVisible(R.id.my_progress, true);
                            holder.setText(R.id.tv_start, info.startTxt);
                            holder.setText(R.id.tv_end, info.endTxt);
                        } else {
                            holder.setVisible(R.id.my_progress, false);
                        }
                        // Set progress range.
                        holder.setProgress(R.id.progress, info.start, info.end);
                    }
                };
                // Registered under the group index so that a later result can find this adapter
                // and its empty-state view.
                rvs.put(i, adapter);
                ivs.put(i, tv_finish);
                recyclerView.setAdapter(adapter);
                // Final copy of the loop index for the listener; it goes to the detail screen and
                // comes back with the result.
                final int index = i;
                adapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        StatisticsAgent.onEvent(DailyTaskActivity.this, "click_taskdetail");
                        Intent intent = new Intent(DailyTaskActivity.this, TaskDetailActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("position", position);
                        intent.putExtra("task", (Serializable) data.get(position));
                        // Request code 110 is matched in onActivityResult.
                        startActivityForResult(intent, 110);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            }
            mLayout.addView(view);
        }
        // Trailing spacer below all sections, 20 pixels high because LayoutParams sizes are in
        // pixels.
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.color.white);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        mLayout.addView(textView, params);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 110 that carries an intent is applied.
        if (110 == requestCode && RESULT_OK == resultCode) {
            if (data != null) {
                // Both extras default to 0, so a result without them acts on the first task of the
                // first group.
                int index = data.getIntExtra("index", 0);
                BaseRecyclerAdapter adapter = rvs.get(index);
                View imageView = ivs.get(index);
                List<DailyTaskInfo> infos = adapter.getDatas();
                int position = data.getIntExtra("position", 0);
                DailyTaskInfo taskInfo = infos.get(position);
                int id = taskInfo.id;
                // Progress tasks stay listed and are marked claimed (2). Other tasks are removed,
                // and a group left empty shows its empty-state text again.
                if (id == 35 || id == 37
                        || id == 39 || id == 41) {
                    taskInfo.is_finish = 2;
                    adapter.notifyDataSetChanged();
                } else {
                    infos.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyDataSetChanged();
                    if (infos.size() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the per-group adapter and view references before the activity goes away.
        if (null != ivs) {
            ivs.clear();
        }
        if (null != rvs) {
            rvs.clear();
        }
        super.onDestroy();
    }

    private void emptyHook() {
    }

}
