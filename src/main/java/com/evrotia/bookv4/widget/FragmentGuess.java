/*
 * Shows book suggestions: a header with up to three "guess" picks based on collections and three
 * based on reading history, above a paged list of books for the user's selected labels. Background
 * tasks and threads are given the shared handler, whose message codes drive the flow: 7 starts the
 * paged label-book request, 19 merges a page into the list, 18 stores the guess response, and
 * 10001/10002 redraw one guess section after a "change batch" tap. Reaching the end of the list
 * requests the next page. A two-step counter decides when both results are in, so an empty-page
 * tip can be shown. Redraws are skipped while the fragment is hidden after it was first shown.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.BookListResponse;
import unnamed.BoutiqueLabelTask;
import unnamed.CacheStore;
import unnamed.DateTextUtils;
import unnamed.GuessLikeTask;
import com.bumptech.glide.Glide;
import unnamed.LabelBookAdapter;
import unnamed.LabelRepository;
import unnamed.Logger;
import unnamed.ReadRecord;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

public class FragmentGuess extends Fragment implements OnClickListener, OnScrollListener, OnItemClickListener {
    /**
     * 刷新收藏猜你喜欢
     */
    private static final int REFRESH_COLLECT = 10001;
    /**
     * 刷新历史猜你喜欢
     */
    private static final int REFRESH_RECORD = 10002;

    /**
     * Set in onAttach and cleared in onDetach; the handler checks it so results arriving after
     * detach are dropped.
     */
    private Activity activity;

    private ReaderApplication readerApplication;

    /**
     * Task started by guessForChange; its private callback forwards a REFRESH_COLLECT or
     * REFRESH_RECORD code to the shared handler.
     */
    private GuessLikeTask guess;// 猜你喜欢

    /**
     * Task started by requestGuess; it reports straight to the shared handler.
     */
    private GuessLikeTask guessUtil;// 猜你喜欢

    private BookHistory bookHistoryUtil;// 获取书籍历史记录
    private BoutiqueLabelTask userLabelBookUtil;// 标签书籍
    private CacheStore cacheUtils;// 缓存

    private ListView lv;

    private LabelBookAdapter labelBookAdapter;// 标签书籍

    /**
     * Stays null until the first non-empty page arrives; later pages are appended. It is cleared
     * when a back-flagged page comes in.
     */
    private List<BookDetail> labelBookList;// 标签书籍集合

    /**
     * Latest guess response. guessForChange keeps the old value when the new response is null,
     * while message 18 replaces it even with null.
     */
    private BookListResponse guessInfo;// 猜你喜欢

    /**
     * When true, the next label request starts again from page 1, and the next page replaces the
     * list instead of being appended.
     */
    private boolean back;// 后退标志

    private TextView nameCollect1, nameCollect2, nameCollect3, nameRecord1, nameRecord2, nameRecord3;

    private ImageView guessIv1_collect, guessIv2_colloct, guessIv3_collect, guessIv1_record, guessIv2_record,
            guessIv3_record, collectLabelicon, recordLabelicon, settinglabelBt;

    private RelativeLayout guessCollect1, guessCollect2, guessCollect3, rlRecord1, rlRecord2, rlRecord3;
    private TextView topText;
    private TextView textCollect, textRecord, listFootMoreTv;// 换一批

    private View tipsV, top_view, loGuessCollect, loGuessRecord, labelView_title, listFootV;// 底部加载更多

    private String bookId;

    private View guessView;

    /**
     * refreshFlag gates all redraws; firstIn keeps it true until the fragment has been shown once.
     */
    private boolean refreshFlag = true, firstIn = true;

    /**
     * pageNow is the 1-based page of label books last requested; currentTotal is the list size
     * after the previous page, used to notice a page that added nothing.
     */
    private int pageNow = 1, PAGE_SIZE = 15, currentTotal;

    /**
     * loading blocks a second page request while one is in flight; stateChanged records that a
     * scroll-state change happened since the last load.
     */
    private boolean loading, stateChanged;

    /**
     * Passed to BoutiqueLabelTask on each page request; requestLabelBook sets it.
     */
    private boolean refresh = false;

    /**
     * Counts arrived results (guess response and label page). When it reaches 2, hasNoData checks
     * for an empty page and resets it to 0.
     */
    private int index = 0;

    /**
     * Style id from message 7, reused by onScroll for later pages.
     */
    private String style_id;

    private AVLoadingIndicatorView moreLoadingPb;

    @SuppressLint("NewApi")
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message msg) {
            // After onDetach there is no activity to draw into, so late messages are ignored.
            if (activity == null) {
                return false;
            }
            switch (msg.what) {
                case 7:// 请求标签数据成功
                    if(msg.obj != null){
                        // obj is read as a String style id. A null becomes "", which is still sent
                        // on to the page request.
                        style_id = (String) msg.obj;
                    } else {
                        style_id = "";
                    }
                    // A back-flagged request restarts paging, so the first page is fetched again.
                    if (back) {
                        pageNow = 1;
                    }
                    requestUserLabelBook(style_id, PAGE_SIZE, pageNow);// 请求标签书籍
                    break;
                case 19:// 标签书籍
                    // Setting index straight to 2 makes this page's hasNoData run the empty check
                    // without waiting for a guess result.
                    if (back) {
                        index = 2;
                        back = false;
                        if (labelBookList != null) {
                            labelBookList.clear();
                        }
                    } else {
                        // Example: the guess response arrives first (index 1), then the label page
                        // (index 2), so the empty check runs once and index returns to 0.
                        index++;
                    }
                    refreshLabelUICommon(msg);
                    break;
                case 18:// 猜你喜欢
                    if (msg.obj != null) {
                        // Unlike guessForChange, a null response here clears the previous
                        // suggestions.
                        guessInfo = (BookListResponse) msg.obj;
                    } else {
                        guessInfo = null;
                    }
                    index++;
                    refreshGuessUI(true, true);
                    break;
                // Only the collection section is redrawn, so the history picks stay as they are.
                case REFRESH_COLLECT:
                    refreshGuessUI(true, false);
                    break;
                case REFRESH_RECORD:
                    refreshGuessUI(false, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private boolean firstRequestData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so activity is already set here.
        readerApplication = (ReaderApplication) activity.getApplication();
        cacheUtils = CacheStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // 初始化页面
        guessView = (View) inflater.inflate(R.layout.fragment_guess, null);
        top_view = (View) inflater.inflate(R.layout.top_guess, null);
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);
        initUI();

        // The first label request asks for a refresh and keeps appending mode (back false).
        requestLabelBook(true, false);
        return guessView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart("guess");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("guess");
    }

    private void initUI() {
        TitleBar titleBar = TitleBar.from(guessView);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.my_book_list);
        lv = (ListView) guessView.findViewById(R.id.lv_guess_label_book_list);
        tipsV = (View) guessView.findViewById(R.id.lo_guess_no_like);
        // Header and footer are added before any adapter is set; refreshLabelUI sets the adapter
        // only once a page holds books.
        lv.addFooterView(listFootV);

        loGuessCollect = top_view.findViewById(R.id.lo_guess_by_collect);
        loGuessRecord = top_view.findViewById(R.id.lo_guess_by_record);
        labelView_title = top_view.findViewById(R.id.lo_label_book);
        settinglabelBt = (ImageView) top_view.findViewById(R.id.bt_label_setting);
        RelativeLayout lo_top = (RelativeLayout) top_view.findViewById(R.id.top_layout);
        topText = (TextView) top_view.findViewById(R.id.top_guess_text);

        // 收藏的猜你喜欢
        TextView textSimple_title = (TextView) loGuessCollect.findViewById(R.id.guess_title);
        guessCollect1 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_2);
        guessCollect2 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_3);
        guessCollect3 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_4);
        guessIv1_collect = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_2);
        guessIv2_colloct = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_3);
        guessIv3_collect = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_4);
        collectLabelicon = (ImageView) loGuessCollect.findViewById(R.id.guess_label_icon);
        nameCollect1 = (TextView) loGuessCollect.findViewById(R.id.bookName_2);
        nameCollect2 = (TextView) loGuessCollect.findViewById(R.id.bookName_3);
        nameCollect3 = (TextView) loGuessCollect.findViewById(R.id.bookName_4);
        textCollect = (TextView) loGuessCollect.findViewById(R.id.guess_huan);
        collectLabelicon.setImageResource(R.drawable.guess_record_icon);

        // 历史记录猜你喜欢
        TextView textMore_title = (TextView) loGuessRecord.findViewById(R.id.guess_title);
        rlRecord1 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_2);
        rlRecord2 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_3);
        rlRecord3 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_4);
        guessIv1_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_2);
        guessIv2_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_3);
        guessIv3_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_4);
        recordLabelicon = (ImageView) loGuessRecord.findViewById(R.id.guess_label_icon);
        nameRecord1 = (TextView) loGuessRecord.findViewById(R.id.bookName_2);
        nameRecord2 = (TextView) loGuessRecord.findViewById(R.id.bookName_3);
        nameRecord3 = (TextView) loGuessRecord.findViewById(R.id.bookName_4);
        textRecord = (TextView) loGuessRecord.findViewById(R.id.guess_huan);
        recordLabelicon.setImageResource(R.drawable.read_last_guess_tip_icon);

        // Both guess sections stay hidden until refreshGuessUI finds picks for them.
        loGuessCollect.setVisibility(View.GONE);
        loGuessRecord.setVisibility(View.GONE);
        // Covers are a quarter of the screen width at a 3:4 ratio using integer division: 1080 px
        // gives 270 wide and 270/3*4 = 360 tall; 100 wide would give 33*4 = 132.
        int width = activity.getResources().getDisplayMetrics().widthPixels / 4;
        int height = width / 3 * 4;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        guessIv1_collect.setLayoutParams(lp);
        guessIv2_colloct.setLayoutParams(lp);
        guessIv3_collect.setLayoutParams(lp);
        guessIv1_record.setLayoutParams(lp);
        guessIv2_record.setLayoutParams(lp);
        guessIv3_record.setLayoutParams(lp);

        textSimple_title.setText(getResources().getString(R.string.guess_by_collect));
        textMore_title.setText(getResources().getString(R.string.guess_by_record));
        // "Change batch" taps fetch a new guess response and redraw only the section that was
        // tapped.
        textCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "3g....textCollect");
                guessForChange(REFRESH_COLLECT);
            }
        });
        textRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "3g....textRecord");
                guessForChange(REFRESH_RECORD);
            }
        });
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        lv.addHeaderView(top_view);
        Logger.debug(TAG, "onCreateView activity:" + activity);
        // Tapping the header's top strip opens the label settings screen and logs a statistics
        // event.
        lo_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatisticsAgent.onEvent(activity, "set_class");
                Intent intent = new Intent(activity, LabelSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * 猜你喜欢换一批
     * 
     * @param requestCode 需要进行刷新的模块
     */
    private void guessForChange(final int requestCode) {
        // Uses its own callback instead of the shared handler, so the shared handler gets a
        // section-specific code rather than 18, and index is not advanced.
        guess = new GuessLikeTask(activity, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // A null result keeps the current picks, so the section redraws with the old
                // books.
                if (msg.obj != null) {
                    guessInfo = (BookListResponse) msg.obj;
                }
                handler.sendEmptyMessage(requestCode);
                return false;
            }
        }), true);
        // bookId is the value last set by requestGuess's history callback.
        guess.execute(SharedPrefsHelper.getString2(getActivity(), "ggid"), bookId);
    }

    /**
     * 请求猜你喜欢
     * 
     * @param isMustRefresh 是否强制刷新
     */
    public void requestGuess(final boolean isMustRefresh) {
        // 获取书籍历史记录
        bookHistoryUtil = new BookHistory(new Handler(new Handler.Callback() {

            @SuppressLint("NewApi")
            @Override
            public boolean handleMessage(Message msg) {
                // Finds a seed book from reading history. bookId is the first record's book_id, or
                // "0" when history is null or empty.
                ArrayList<ReadRecord> bookRecord = (ArrayList<ReadRecord>) msg.obj;
                bookId = "0";
                if (bookRecord != null) {
                    if (!bookRecord.isEmpty()) {
                        bookId = bookRecord.get(0).book_id + "";
                    }
                }
                // Chained inside the history callback so that bookId is known before the guess
                // task starts; its result reaches the shared handler.
                guessUtil = new GuessLikeTask(activity, handler, isMustRefresh);
                guessUtil.execute(SharedPrefsHelper.getString2(getActivity(), "ggid"), bookId);
                return false;
            }
        }));
        bookHistoryUtil.execute(7);
    }

    /**
     * 请求标签书籍
     */
    public void requestLabelBook(boolean refresh, boolean back) {
        this.refresh = refresh;
        this.back = back;
        // Shows the selected label names in the header, or a hint when none are selected.
        String per_label = LabelRepository.getSelectedNames();
        if (DateTextUtils.isBlank(per_label)) {
            topText.setText(getResources().getString(R.string.guess_label_tips));
        } else {
            // Drops the last character of the joined names, so a value such as "a,b," is shown as
            // "a,b".
            per_label = per_label.substring(0, per_label.length() - 1);
            topText.setText(per_label);
        }

        // The label lookup runs off the calling thread with the shared handler. Case 7 then reads
        // the style id from the message and continues with the page request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LabelRepository labelRepository = new LabelRepository(activity, handler, 6,
                        "");
                labelRepository.dispatch();
            }
        }).start();
    }

    private void requestUserLabelBook(final String style_id, final int pageSize, final int pageNow) {
        // Set before the thread starts so onScroll cannot queue a second request;
        // refreshLabelUICommon clears it.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                userLabelBookUtil = new BoutiqueLabelTask(activity, handler, refresh);
                userLabelBookUtil.loadBoutiqueLabels(style_id, pageSize + "", pageNow + "");
            }
        }).start();
    }

    private void refreshLabelUICommon(Message msg) {
        loading = false;

        // A null message or null payload is treated as the end of the data, and the footer
        // switches to "loaded all".
        if (msg != null && msg.obj != null) {
            List<BookDetail> bookListTemp = (List<BookDetail>) msg.obj;

            if (!((List<BookDetail>) msg.obj).isEmpty()) {
                // Appends to a list that already has books. Otherwise the page list itself becomes
                // labelBookList, so an empty page never replaces existing books.
                if (labelBookList != null && !labelBookList.isEmpty()) {
                    labelBookList.addAll((List<BookDetail>) msg.obj);
                } else {
                    labelBookList = (List<BookDetail>) msg.obj;
                }
            }
            // A short page means there are no more: with PAGE_SIZE 15, a page of 9 books stops the
            // spinner and shows the "loaded all" text.
            if (bookListTemp.size() < PAGE_SIZE) {
                moreLoadingPb.setVisibility(View.GONE);
                listFootMoreTv.setText(R.string.load_full);
            }
        } else {
            moreLoadingPb.setVisibility(View.GONE);
            listFootMoreTv.setText(R.string.load_full);
        }

        // If a page left the size unchanged (for example 30 before and 30 after), footer dividers
        // are turned off. Otherwise the new size is recorded for the next comparison.
        if (labelBookList != null) {
            if (currentTotal == labelBookList.size()) {
                lv.setFooterDividersEnabled(false);
            } else {
                currentTotal = labelBookList.size();
            }

        }
        refreshLabelUI();
    }

    /**
     * 刷新标签数据
     */
    private void refreshLabelUI() {
        // While hidden after the first display, the data is still stored but not drawn; the next
        // redraw shows it.
        if (refreshFlag) {
            if (labelBookList != null && !labelBookList.isEmpty()) {
                lv.setVisibility(View.VISIBLE);
                tipsV.setVisibility(View.GONE);
                // The adapter is created once with the first list and then given each updated list
                // through setBooks.
                if (labelBookAdapter == null) {
                    labelBookAdapter = new LabelBookAdapter(activity, labelBookList);
                    lv.setAdapter(labelBookAdapter);
                } else {
                    labelBookAdapter.setBooks(labelBookList);
                }
                labelView_title.setVisibility(View.VISIBLE);
            } else {
                labelView_title.setVisibility(View.GONE);
            }
            hasNoData();
        }
    }

    /**
     * 刷新猜你喜欢数据
     * 
     * @param collect true时刷新收藏
     * @param record true时刷新记录
     */
    private void refreshGuessUI(boolean collect, boolean record) {
        Logger.debug(TAG, "refreshGuessUI");
        // Guess data is drawn only when allowed, and each section is redrawn only when its flag is
        // set.
        if (refreshFlag) {
            if (guessInfo != null) {
                lv.setVisibility(View.VISIBLE);
                tipsV.setVisibility(View.GONE);
                if (collect) {
                    if (guessInfo.collect_like != null && !guessInfo.collect_like.isEmpty()) {
                        loGuessCollect.setVisibility(View.VISIBLE);
                        // Each of the three slots appears only if the list reaches that position.
                        // For example, two collection picks show slots 1 and 2 and hide slot 3.
                        if (guessInfo.collect_like.size() > 0) {
                            guessCollect1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.collect_like.get(0).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv1_collect);
                            guessCollect1.setOnClickListener(this);
                            nameCollect1.setText(guessInfo.collect_like.get(0).BookName);
                        } else {
                            guessCollect1.setVisibility(View.GONE);
                        }

                        if (guessInfo.collect_like.size() > 1) {
                            guessCollect2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.collect_like.get(1).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv2_colloct);
                            guessCollect2.setOnClickListener(this);
                            nameCollect2.setText(guessInfo.collect_like.get(1).BookName);
                        } else {
                            guessCollect2.setVisibility(View.GONE);
                        }

                        if (guessInfo.collect_like.size() > 2) {
                            guessCollect3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.collect_like.get(2).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv3_collect);
                            guessCollect3.setOnClickListener(this);
                            nameCollect3.setText(guessInfo.collect_like.get(2).BookName);
                        } else {
                            guessCollect3.setVisibility(View.GONE);
                        }
                    } else {
                        loGuessCollect.setVisibility(View.GONE);
                    }
                }

                if (record) {
                    if (guessInfo.record_like != null && !guessInfo.record_like.isEmpty()) {
                        loGuessRecord.setVisibility(View.VISIBLE);
                        if (guessInfo.record_like.size() > 0) {
                            rlRecord1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.record_like.get(0).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv1_record);
                            rlRecord1.setOnClickListener(this);
                            nameRecord1.setText(guessInfo.record_like.get(0).BookName);
                        } else {
                            rlRecord1.setVisibility(View.GONE);
                        }

                        if (guessInfo.record_like.size() > 1) {
                            rlRecord2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.record_like.get(1).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv2_record);
                            rlRecord2.setOnClickListener(this);
                            nameRecord2.setText(guessInfo.record_like.get(1).BookName);
                        } else {
                            rlRecord2.setVisibility(View.GONE);
                        }

                        if (guessInfo.record_like.size() > 2) {
                            rlRecord3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(guessInfo.record_like.get(2).Webface).centerCrop()
                                    .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                                    .into(guessIv3_record);
                            rlRecord3.setOnClickListener(this);
                            nameRecord3.setText(guessInfo.record_like.get(2).BookName);
                        } else {
                            rlRecord3.setVisibility(View.GONE);
                        }
                    } else {
                        loGuessRecord.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no response at all, both guess sections are hidden.
                loGuessCollect.setVisibility(View.GONE);
                loGuessRecord.setVisibility(View.GONE);
            }
            hasNoData();
        }
    }

    /**
     * 整个页面是空时显示
     */
    private void hasNoData() {
        if (refreshFlag) {
            // The empty tip appears only after both results have been counted and neither the
            // guess response nor the label list exists.
            if (index == 2) {
                index = 0;
                if (guessInfo == null && labelBookList == null) {
                    lv.setVisibility(View.GONE);
                    tipsV.setVisibility(View.VISIBLE);
                    Log.i("guess", "整个页面没有数据--->");
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The three slot ids are shared by the collection and history layouts, so the clicked
            // view is compared by identity to choose which list to read.
            case R.id.rl_guess_book_2:
                if (v == guessCollect1) {
                    StatisticsAgent.onEventLabel(activity, "guess_like", "collect_one");
                    // The chosen book, or null when that position is missing, is passed to the
                    // detail screen as "bookInfo".
                    intent.putExtra("bookInfo", guessInfo.collect_like.size() > 0
                            && guessInfo.collect_like.get(0) != null ? guessInfo.collect_like.get(0) : null);

                } else if (v == rlRecord1) {
                    StatisticsAgent.onEventLabel(activity, "guess_like", "record_one");
                    intent.putExtra("bookInfo", guessInfo.record_like.size() > 0 && guessInfo.record_like.get(0) != null ? guessInfo.record_like
                            .get(0) : null);
                }
                break;
            case R.id.rl_guess_book_3:
                if (v == guessCollect2) {
                    StatisticsAgent.onEventLabel(activity, "guess_like", "collect_two");
                    intent.putExtra("bookInfo", guessInfo.collect_like.size() > 1
                            && guessInfo.collect_like.get(1) != null ? guessInfo.collect_like.get(1) : null);

                } else if (v == rlRecord2) {
                    StatisticsAgent.onEventLabel(activity, "guess_like", "record_two");
                    intent.putExtra("bookInfo", guessInfo.record_like.size() > 1 && guessInfo.record_like.get(1) != null ? guessInfo.record_like
                            .get(1) : null);
                }
                break;
            case R.id.rl_guess_book_4:
                if (v == guessCollect3) {
                    StatisticsAgent
                            .onEventLabel(activity, "guess_like", "collect_three");
                    intent.putExtra("bookInfo", guessInfo.collect_like.size() > 2
                            && guessInfo.collect_like.get(2) != null ? guessInfo.collect_like.get(2) : null);

                } else if (v == rlRecord3) {
                    StatisticsAgent.onEventLabel(activity, "guess_like", "record_three");
                    intent.putExtra("bookInfo", guessInfo.record_like.size() > 2 && guessInfo.record_like.get(2) != null ? guessInfo.record_like
                            .get(2) : null);
                }
                break;
        // Back returns early, so no detail screen is opened.
        case R.id.bt_back:
        	activity.onBackPressed();
        	return;
        default:
            break;
        }
        // Both list and header taps use request code 32021 so that onActivityResult handles them
        // alike.
        intent.setClass(activity, BookDetailActivity.class);
        startActivityForResult(intent, 32021);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first display, refreshFlag stays true. After that it follows visibility, so
        // results arriving while hidden are not drawn.
        if (!firstIn) {
            if (!isVisibleToUser)
                refreshFlag = false;
            else
                refreshFlag = true;

        }
        if (isVisibleToUser) {
            firstIn = false;
        }
        Logger.debug(TAG, "isVisibleToUser=" + isVisibleToUser);

    }

    private static final String TAG = FragmentGuess.class.getSimpleName();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in initUI.
        if (position == 0)
            return;
        // 由于在列表上增加头部后detail被挤下
        if (view == listFootV) {
            return;
        } else {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            // The header takes position 0, so list position p maps to book p - 1; position 1 opens
            // the first book.
            intent.putExtra("bookInfo", labelBookList.get(position - 1));
            startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult");
        // A detail screen opened from here that returns 20232 leads to MainActivity with index 0.
        if (requestCode == 32021) {
            if (resultCode == 20232) {
                Intent it = new Intent();
                it.setClass(activity, MainActivity.class);
                it.putExtra("index", 0);
                startActivity(it);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records that the user scrolled, so that onScroll calls made during layout alone do not
        // load a page.
        stateChanged = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The load triggers when the last item shown is the last one in the list (the count
        // includes the header and footer), no load is running, and a scroll happened since the
        // last load.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading && stateChanged) {
            loading = true;
            moreLoadingPb.setVisibility(View.VISIBLE);
            // pageNow is incremented before the call, so after page 1 this asks for page 2 with
            // the stored style id.
            requestUserLabelBook(style_id, PAGE_SIZE, ++pageNow);
            stateChanged = false;
        }
    }

}
