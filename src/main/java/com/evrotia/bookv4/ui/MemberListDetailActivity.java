/*
 * Shows one member book list as a header, followed by that list's books. The header's title, text
 * and image come from the MemberBookList passed as "bean". The books are fetched by a background
 * task keyed by that member's id. The books adapter is wrapped in a HeaderAdapter and the recycler
 * is given the wrapper, so new data goes into the inner adapter and then the wrapper is notified.
 * onCreate must run initView before loadBooks, because initView reads member and loadBooks needs
 * member.id.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import unnamed.MemberBookListInfoTask;
import unnamed.BookDetail;
import unnamed.HeaderAdapter;
import com.bumptech.glide.Glide;
import unnamed.MemberBookList;
import unnamed.DisplayHelper;
import unnamed.StatisticsAgent;
import unnamed.ViewHolder;

public class MemberListDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<BookDetail> adapter;
    private HeaderAdapter headerAdapter;

    private List<BookDetail> items;
    private MemberBookList member;

    private int imageWidth;
    private int imageHeight;

    /**
     * Only what == 1002 is handled. Any other code, or a null obj, changes nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    if (msg.obj != null) {
                        MemberBookList memberBook = (MemberBookList) msg.obj;
                        // Only the books are replaced. member from the Intent is not updated, so
                        // the header keeps showing the values it was built with.
                        items = memberBook.booklist;
                        adapter.setData(items);
                        // The recycler is bound to headerAdapter, not adapter, so the wrapper is
                        // notified after the inner data changes.
                        headerAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list_detail);
        initView();
        loadBooks();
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
        // Covers are a quarter of the screen wide with a 3:4 shape. For example, 1080 px wide
        // gives 270 by 360 (270 / 3 = 90, 90 * 4 = 360). Integer division runs first, so 1000 px
        // gives 250 wide by 332 high (250 / 3 = 83, 83 * 4 = 332), not 333.
        imageWidth = DisplayHelper.getInstance(this).getScreenWidth() / 4;
        imageHeight = (imageWidth / 3) * 4;

        // This extra must be present: loadBooks dereferences member.id and addHeader reads its
        // fields.
        member = (MemberBookList) getIntent().getSerializableExtra("bean");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.member_list_detail);
        titleBar.setTitleBg(getResources().getColor(R.color.member_title_color));
        titleBar.bindLeftBtn(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Same raw adapter pattern as the member list: convert casts each Object to BookDetail.
        adapter = new BaseRecyclerAdapter(this, R.layout.item_sort_adapter, items) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                this.bind(holder, (BookDetail) o, i);
            }

            protected void bind(ViewHolder viewHelper, BookDetail item, int position) {
                viewHelper.setText(R.id.tv_index_name, item.BookName);
                viewHelper.setText(R.id.tv_index_type, item.FtypeName + " | " + item.Author);
                viewHelper.setText(R.id.tv_index_intro, item.Detail);

                // The cover view gets its computed size before the image loads, so rows keep the
                // same height whatever the image's own size.
                viewHelper.setSize(R.id.iv_index_hot, imageWidth, imageHeight);
                // img_default is shown while loading and also when the load fails.
                Glide.with(MemberListDetailActivity.this)
                        .load(item.Webface).placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default).into((ImageView) viewHelper.getView(R.id.iv_index_hot));
            }

        };

        adapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent();
                intent.setClass(MemberListDetailActivity.this, BookDetailActivity.class);
                // The tapped book is passed as "bookInfo" and must be Serializable for putExtra.
                intent.putExtra("bookInfo", (Serializable) items.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        // The header wrapper must be built after adapter, which it wraps, and before setAdapter,
        // which attaches it.
        addHeader();
        recyclerView.setAdapter(headerAdapter);
    }

    private void loadBooks() {
        MemberBookListInfoTask bookDetailTask = new MemberBookListInfoTask(this, handler, member.id);
        bookDetailTask.execute();
    }

    private void addHeader() {
        headerAdapter = new HeaderAdapter<BookDetail>(adapter);
        // Inflating with the recycler as parent but without attaching it makes the root carry
        // RecyclerView.LayoutParams, which the cast below relies on.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_member_list, recyclerView, false);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        TextView content = (TextView) headerView.findViewById(R.id.content);
        ImageView image = (ImageView) headerView.findViewById(R.id.image);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        // Adds a 16 dp margin on each side of the header, converted to pixels for this screen.
        params.leftMargin = params.rightMargin = AppUtils.dpToPx(this, 16);
        headerView.setLayoutParams(params);

        title.setText(member.title);
        content.setText(member.content);
        Glide.with(this).load(member.image_url).into(image);
        headerAdapter.addHeader(headerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }
}
