/*
 * Shows a ranking channel page for one of four audiences chosen by the "type" extra, with TYPE_BOY
 * as the default. initViews sets the title and wraps each section view in a holder, and
 * startLoaders then starts one worker thread per loader, each given the shared main-thread
 * handler. Five loaders always run, plus a sixth for the discount list when the type is below 4.
 * The handler routes each reply by message code to its section holder, and onDestroy drops pending
 * messages and nulls the handler. onResume and onPause report the same page name for the type to
 * the statistics agent.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.LimitFreeHolder;
import unnamed.ChannelBooksAdapter;
import unnamed.PopBooksAdapter;
import unnamed.KeywordTagsView;
import unnamed.AdviceImagesView;
import unnamed.ApiPaths;
import unnamed.BookDetail;
import unnamed.BookListLoader;
import unnamed.HotChannelLoader;
import unnamed.HotNovelChannelLoader;
import unnamed.NewUpdateChannelLoader;
import unnamed.RecommendChannelLoader;
import unnamed.TopRecommendChannelLoader;
import unnamed.StatisticsAgent;

public class ChannelDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Values of the "type" extra; they choose the title and page name and are passed to every
     * holder and loader, and TYPE_PUBLISH gets no discount section.
     */
    public static final int TYPE_BOY = 1;
    public static final int TYPE_GIRL = 2;
    public static final int TYPE_ALL = 3;
    public static final int TYPE_PUBLISH = 4;

    private int channelType;

    private View topPictureView;
    private View popView;
    private View hotView;
    private View sellView;
    private View newView;
    private View keyView;
    private View freeView;

    /**
     * Last non-empty list received for each section; a null or empty reply keeps the previous
     * list.
     */
    private List<BookDetail> topPictureBooks;
    private List<BookDetail> popBooks;
    private List<BookDetail> hotBooks;
    private List<BookDetail> sellBooks;
    private List<BookDetail> newBooks;

    private AdviceImagesView topPictureAdapter;
    private PopBooksAdapter popAdapter;
    private ChannelBooksAdapter hotAdapter;
    private ChannelBooksAdapter sellAdapter;
    private ChannelBooksAdapter newAdapter;
    private KeywordTagsView keyAdapter;
    private LimitFreeHolder freeAdapter;

    private int loadState;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        initViews();
        startLoaders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end names match per type, so each onPageStart here pairs with the onPageEnd in
        // onPause; an unknown type reports no page.
        switch (channelType) {
            case TYPE_BOY:
                StatisticsAgent.onPageStart("boy");
                break;
            case TYPE_GIRL:
                StatisticsAgent.onPageStart("girl");
                break;
            case TYPE_ALL:
                StatisticsAgent.onPageStart("all");
                break;
            case TYPE_PUBLISH:
                StatisticsAgent.onPageStart("publish");
                break;
            default:
                break;
        }
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (channelType) {
            case TYPE_BOY:
                StatisticsAgent.onPageEnd("boy");
                break;
            case TYPE_GIRL:
                StatisticsAgent.onPageEnd("girl");
                break;
            case TYPE_ALL:
                StatisticsAgent.onPageEnd("all");
                break;
            case TYPE_PUBLISH:
                StatisticsAgent.onPageEnd("publish");
                break;
            default:
                break;
        }
        StatisticsAgent.onPause(this);
    }

    private TextView middleTitle;

    private void initViews() {
        TitleBar mTitle = TitleBar.from(this);
        mTitle.bindLeftBtn(this);

        middleTitle = mTitle.getMiddleTitle();
        // Falls back to TYPE_BOY when the extra is missing.
        this.channelType = getIntent().getIntExtra("type", 1);
        switch (channelType) {
            case TYPE_BOY:
                middleTitle.setText(R.string.rank_male);
                break;
            case TYPE_GIRL:
                middleTitle.setText(R.string.rank_female);
                break;
            case TYPE_ALL:
                middleTitle.setText(R.string.rank_sellwell);
                break;
            case TYPE_PUBLISH:
                middleTitle.setText(R.string.rank_public);
                break;
            default:
                break;
        }
        topPictureView = this.findViewById(R.id.top_picture);
        popView = this.findViewById(R.id.channel_pop);
        hotView = this.findViewById(R.id.channel_hot);
        sellView = this.findViewById(R.id.channel_sell);
        newView = this.findViewById(R.id.channel_new);
        keyView = this.findViewById(R.id.channel_key);
        freeView = this.findViewById(R.id.layout_free);

        // Each holder is bound to its section view now and filled later by handler messages.
        topPictureAdapter = new AdviceImagesView(this, topPictureView, channelType);
        popAdapter = new PopBooksAdapter(this, popView, channelType);
        // The hot and new lists pass scaled type values, so TYPE_GIRL gives 10 and 12, while the
        // other holders pass the type itself.
        hotAdapter = new ChannelBooksAdapter(this, hotView, channelType * 5);
        sellAdapter = new ChannelBooksAdapter(this, sellView, channelType);
        newAdapter = new ChannelBooksAdapter(this, newView, channelType * 6);
        keyAdapter = new KeywordTagsView(this, keyView, channelType);
        freeAdapter = new LimitFreeHolder(this, freeView, channelType);
        // Hidden here, and startLoaders starts no discount loader for this type.
        if(channelType == TYPE_PUBLISH){
            freeView.setVisibility(View.GONE);
        }
        // Created on the main thread, so replies from the loader threads update views there.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Exceptions from a reply, such as a payload of another type, are printed instead
                // of ending the activity.
                try {
                    switch (msg.what) {
                        case 1003:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                topPictureBooks = (List<BookDetail>) msg.obj;
                                topPictureAdapter.setBookList(topPictureBooks);
                            }
                            break;
                        case 1013:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                popBooks = (List<BookDetail>) msg.obj;
                                popAdapter.setBooks(popBooks);
                            }
                            break;
                        case 1023:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                hotBooks = (List<BookDetail>) msg.obj;
                                hotAdapter.setBooks(hotBooks);
                                // Hot books also feed the keyword tags.
                                keyAdapter.setBookList(hotBooks);
                            }
                            break;
                        case 1033:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                sellBooks = (List<BookDetail>) msg.obj;
                                sellAdapter.setBooks(sellBooks);
                            }
                            break;
                        case 1043:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                newBooks = (List<BookDetail>) msg.obj;
                                newAdapter.setBooks(newBooks);
                            }
                            break;
                        // Discount list: a null or empty reply hides the whole section, unlike the
                        // other codes, which leave their section as it was.
                        case 1106:
                            if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                                List<BookDetail> freeBooks = (List<BookDetail>) msg.obj;
                                freeAdapter.bindBooks(freeBooks);
                            } else {
                                freeView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

    }

    private void startLoaders() {
        // 热门推荐
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each loader is only constructed, so its work runs inside its constructor on this
                // worker thread; replies may arrive in any order.
                new HotNovelChannelLoader(ChannelDetailActivity.this, handler, channelType);

            }
        }).start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                new HotChannelLoader(ChannelDetailActivity.this, handler, channelType);

            }
        }).start();
        // 最新更新
        new Thread(new Runnable() {

            @Override
            public void run() {
                new NewUpdateChannelLoader(ChannelDetailActivity.this, handler, channelType);

            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RecommendChannelLoader(ChannelDetailActivity.this, handler, channelType);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TopRecommendChannelLoader(ChannelDetailActivity.this, handler, channelType);
            }
        }).start();
        // 书籍限免
        if(channelType<4){
            // Runs only for types below 4, which among the constants leaves out TYPE_PUBLISH.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new BookListLoader(ChannelDetailActivity.this, ApiPaths.channelDiscountListPath, channelType, handler);
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued replies so that none reach the views of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back button is handled; bindLeftBtn registered this activity as a listener.
        if (i == R.id.bt_back) {
            finish();
        }
    }

}
