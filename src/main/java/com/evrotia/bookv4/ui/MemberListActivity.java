/*
 * Shows member book lists in a vertical list and opens a detail screen for the tapped entry.
 * onCreate builds the title bar, recycler and adapter first and only then starts the background
 * load, so the adapter exists when the handler is called. The handler replaces the members field
 * and pushes it into the adapter. The click listener reads that same field to pick the entry it
 * sends under "bean".
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import com.bumptech.glide.Glide;
import unnamed.MemberBookList;
import unnamed.MemberBookListTask;
import unnamed.StatisticsAgent;
import unnamed.ViewHolder;

public class MemberListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<MemberBookList> adapter;

    /**
     * Null until the first non-null result. The adapter is built with this null reference, and the
     * handler later hands it the real list through setData.
     */
    private List<MemberBookList> members;

    /**
     * Built while the activity is created on the main thread, so the callback runs on the main
     * looper and may touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null obj leaves the current list and rows as they were. Returning false also lets
            // Handler run its own handleMessage, which does nothing by default.
            if (msg.obj != null) {
                members = (List<MemberBookList>) msg.obj;
                adapter.setData(members);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        initView();
        loadMembers();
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

    private void initView() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.member_list);
        titleBar.setTitleBg(getResources().getColor(R.color.member_title_color));
        titleBar.bindLeftBtn(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Raw adapter type, so convert gets a plain Object and casts it to MemberBookList before
        // binding the row.
        adapter = new BaseRecyclerAdapter(this, R.layout.item_member_list, members) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                this.bind(holder, (MemberBookList) o, i);
            }

            protected void bind(ViewHolder viewHelper, MemberBookList item, int position) {
                viewHelper.setText(R.id.title, item.title);
                viewHelper.setText(R.id.content, item.content);

                // The image loads asynchronously into the row's image view, tied to this
                // activity's lifecycle.
                Glide.with(MemberListActivity.this)
                        .load(item.image_url)
                        .into((ImageView) viewHelper.getView(R.id.image));
            }

        };

        adapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(MemberListActivity.this, MemberListDetailActivity.class);
                // The position indexes members directly, so rows must match the list one to one.
                // MemberListDetailActivity reads the entry back with getSerializableExtra("bean").
                intent.putExtra("bean", (Serializable) members.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // False marks the long press as unhandled, so it has no effect here.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadMembers() {
        // The task gets the handler and sends its list back as msg.obj.
        MemberBookListTask memberBookListTask = new MemberBookListTask(this, handler);
        memberBookListTask.execute();
    }

    @Override
    public void onClick(View v) {
        // bindLeftBtn routes the title bar's back button here. The exit animation is set right
        // after finish so it replaces the default one.
        if (v.getId() == R.id.bt_back) {
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }

}
