/*
 * Shows one monthly package from the AreaInfo passed in the launching intent, then starts two
 * tasks that fetch the package's book list and a group of related packages; both report to the
 * same main-thread Handler. A book-list reply refreshes the header, adds one tappable row per book
 * that opens BookDetailActivity, and hides the progress overlay. The buy button sends a logged-out
 * user to login (request 12201) and a logged-in user to MonthOrderActivity (request 20320). When
 * an order succeeds, the button is marked bought, RESULT_OK is passed back to this page's caller,
 * and a popup offers to submit every listed book to a BookCollectionTask. That submit step reads
 * bookList, which only the handler fills, so it does nothing until the list has arrived.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BookDetail;
import unnamed.AreaBookListTask;
import unnamed.AreaListTask;
import unnamed.AreaBooks;
import unnamed.AreaInfo;
import unnamed.BookItem;
import unnamed.BookItemView;
import unnamed.BookCollectionTask;
import unnamed.DisplayHelper;
import unnamed.DateTextUtils;
import com.bumptech.glide.Glide;
import unnamed.MonthlyBooksView;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 包月书籍详情页
 * 
 */
public class MonthDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor view for the collect-tip popup, which is shown at the bottom of the window after a
     * successful order.
     */
    private View mainView;

    private ProgressBar attendanceBar;
    /**
     * Overlay that stays visible until the first message with code 291 arrives, whether or not
     * that message carries data.
     */
    private RelativeLayout progressLayout;

    private View detailView, monthNowView;
    private TextView buyNowButton;
    private LinearLayout bookListLayout;

    /**
     * Wraps the header view; it first shows the intent's AreaInfo and then the refreshed area from
     * the book-list reply.
     */
    private BookItemView detailHelper;
    /**
     * Fills the related-packages section from the list delivered with message code 295.
     */
    private MonthlyBooksView monthNowHelper;

    private int screenWidth;
    private boolean hasLoaded;

    private AreaListTask monthBookTask;
    /**
     * Package passed in under extra "data"; its area_id keys both load tasks, and the whole object
     * is forwarded to the order page.
     */
    private AreaInfo detailData;

    private PopupWindow collectTipPopup;
    /**
     * Read from the "ggid" preference. A blank value counts as logged out, and it is re-read when
     * login returns RESULT_OK.
     */
    private String userId;

    /**
     * Null until a code 291 message with a non-null payload arrives; submitBooksToCollect returns
     * early while it is null.
     */
    private List<BookItem> bookList;
    private BookCollectionTask collectTask;

    private AreaBookListTask bookListTask;

    // 数据回调
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Handler(Callback) binds to the Looper of the thread that creates it, here the
            // activity's main thread, so these view updates run on the UI thread.
            switch (msg.what) {
                // The payload is AreaBooks. Its area replaces the header data taken from the
                // intent, and its booklist is kept for rendering and for the later collect submit.
                case 291:
                    if (msg.obj != null) {
                        AreaBooks books = (AreaBooks) msg.obj;
                        bookList = books.booklist;
                        detailHelper.setBook(books.area);
                        showBooks(bookList);
                    }
                    // Runs even when obj is null, so a failed load still removes the overlay.
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    break;
                // The payload is a raw List that is handed to the related-packages helper
                // unchanged.
                case 295:
                    if (msg.obj != null) {
                        List areas = (List) msg.obj;
                        monthNowHelper.bindData(areas);
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; on a plain Handler that
            // method does nothing.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_detail);
        screenWidth = DisplayHelper.getInstance(this).getScreenWidth();
        userId = SharedPrefsHelper.getString2(this, "ggid");
        // Must run before loadData, which reads detailData.area_id set here. screenWidth must
        // already be set, because showBooks uses it to size the covers.
        initViews();
        initCollectTipPopup();
        loadData();
        // Paired with unregisterFinishReceiver in onDestroy.
        registerFinishReceiver("finish_activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatisticsAgent.onResume and onPause are called in pairs, one pair per visible period of
        // the page.
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.month_detail);
        titleBar.bindLeftBtn(this);

        // The header shows this object straight away, before any network data arrives.
        detailData = (AreaInfo) this.getIntent().getSerializableExtra("data");
        mainView = findViewById(R.id.main_view);

        detailView = findViewById(R.id.month_detail);
        detailHelper = new BookItemView(this, detailView);
        detailHelper.setBook(detailData);
        bookListLayout = (LinearLayout) findViewById(R.id.book_list_layout);

        buyNowButton = (TextView) detailView.findViewById(R.id.bt_buy_now);
        buyNowButton.setOnClickListener(this);

        attendanceBar = (ProgressBar) findViewById(R.id.pb_attendance);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

        monthNowView = findViewById(R.id.month_now);
        monthNowHelper = new MonthlyBooksView(this, monthNowView, 2);
        // Taps on "more" are routed to onClick, which opens MonthAreaActivity.
        monthNowView.findViewById(R.id.more_month).setOnClickListener(this);
    }

    private void loadData() {
        // The two tasks run at the same time and their replies can arrive in either order; each
        // reply updates its own section.
        bookListTask = new AreaBookListTask(this, dataHandler, detailData.area_id);
        bookListTask.execute();
        
        monthBookTask = new AreaListTask(this, dataHandler, detailData.area_id);
        monthBookTask.execute();
    }

    /**
     * Appends rows to bookListLayout without clearing it first; a null list adds nothing.
     */
    private void showBooks(List<BookItem> booksList) {
        if (booksList == null) {
            return;
        }
        for (int i = 0; i < booksList.size(); i++) {
            View itemView = LayoutInflater.from(this).inflate(
                    R.layout.item_sort_adapter, null);
            RelativeLayout layoutIndexAdapter = (RelativeLayout) itemView
                    .findViewById(R.id.lo_layout);
            ImageView delete = (ImageView) itemView
                    .findViewById(R.id.iv_index_hot);
            TextView name = (TextView) itemView
                    .findViewById(R.id.tv_index_name);
            TextView type = (TextView) itemView
                    .findViewById(R.id.tv_index_type);
            TextView content = (TextView) itemView
                    .findViewById(R.id.tv_index_intro);
            TextView price = (TextView) itemView.findViewById(R.id.price);
            price.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's flags with the strike-through flag, so the price text
            // is drawn crossed out.
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // Covers are a quarter of the screen wide with a 3:4 width-to-height ratio. The
            // division by 3 happens first, so for a 1000 px screen the width is 250 and the height
            // is 83 * 4 = 332.
            int width = screenWidth / 4;
            int height = (width / 3) * 4;
            LayoutParams params = new LayoutParams(width, height);
            delete.setLayoutParams(params);

            final BookItem book = booksList.get(i);
            name.setText(book.book_name);
            type.setText(book.ftype_name + " | " + book.author_name);
            content.setText(book.description);
            price.setText(getString(R.string.price_text, book.ogprice));

            Glide.with(this).load(book.imgUrl).centerCrop().placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed).into(delete);

            // Only the id, name and cover URL are passed to the detail page, under the key
            // "bookInfo".
            final BookDetail detail = new BookDetail();
            detail.BookId = book.book_id;
            detail.BookName = book.book_name;
            detail.Webface = book.imgUrl;
            layoutIndexAdapter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳到图书详情页面
                    Intent intent = new Intent();
                    intent.putExtra("bookInfo", detail);
                    intent.setClass(MonthDetailActivity.this, BookDetailActivity.class);
                    MonthDetailActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                }
            });

            // Rows are added in list order, so the page shows the books in the order the server
            // returned them.
            bookListLayout.addView(itemView);
        }
    }

    // 设置屏幕背景透明度
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Built once in onCreate and kept hidden; onActivityResult shows it only after a successful
     * order.
     */
    public void initCollectTipPopup() {
        View root = LayoutInflater.from(this).inflate(
                R.layout.collect_tip_dialog, null);
        collectTipPopup = new PopupWindow(root, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        collectTipPopup.setContentView(root);
        // Focusable lets the popup take input. Together with the background drawable and
        // outside-touchable, a tap outside the popup dismisses it.
        collectTipPopup.setFocusable(true);

        collectTipPopup.setBackgroundDrawable(getResources().getDrawable(
                R.color.white));
        collectTipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        collectTipPopup.setOutsideTouchable(true);
        Button cancel = (Button) root.findViewById(R.id.button_cancel);
        Button OK = (Button) root.findViewById(R.id.button_ok);

        TextView text = (TextView) root.findViewById(R.id.text);
        TextView text1 = (TextView) root.findViewById(R.id.text1);
        text.setText(R.string.month_buy_tip1);
        text1.setText(R.string.month_buy_tip2);
        OK.setText(R.string.month_right_button);
        cancel.setText(R.string.month_left_button);
        text1.setVisibility(View.VISIBLE);
        // Covers every way the popup can close, including outside taps and back, so the window
        // does not stay dimmed.
        collectTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectTipPopup.dismiss();
                setWindowAlpha(1f);
            }
        });
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectTipPopup.dismiss();
                setWindowAlpha(1f);
                // The popup is dismissed before the collect task starts.
                submitBooksToCollect();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void submitBooksToCollect() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (bookList == null) {
            return;
        }
        List<BookDetail> books = new ArrayList<BookDetail>();
        for (int i = 0; i < bookList.size(); i++) {
            BookItem book = bookList.get(i);
            BookDetail detail = new BookDetail();
            detail.addTime = sdf.format(new Date());
            detail.isDelete = false;
            detail.type = 1;
            detail.BookId = book.book_id;
            detail.Author = book.author_name;
            detail.BookName = book.book_name;
            detail.Webface = book.imgUrl;
            detail.FtypeName = book.ftype_name;
            detail.IsOverdue = 2;
            
            books.add(detail);
        }
        // 收藏书架
        String uid = SharedPrefsHelper.getString2(this,
                "ggid"); // 获取用户uid
        // An empty or missing uid is replaced by "tourist", so the collect task still gets a
        // non-empty user id.
        if (uid == null || uid.equals("")) {
            uid = "tourist";
        }
        // The callback handler consumes nothing; the user sees the outcome through the task's
        // toast, which setShowToast(true) turns on.
        collectTask = new BookCollectionTask(this, books, uid,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return false;
                    }
                }));
        collectTask.setShowToast(true);
        collectTask.execute(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20320 is the request code used when onClick starts MonthOrderActivity; that page sets
        // RESULT_OK only when its confirm reply succeeds.
        if (requestCode == 20320) {
            if (resultCode == RESULT_OK) {
                // Sets the boolean under key userId + "_27" in the "task" store (for example
                // "u1_27") if it is not already true.
                if (!SharedPrefsHelper.getBoolean2(this,
                        "task", userId + "_27") && userId != null) {
                    SharedPrefsHelper.putBoolean2(this, "task",
                            userId + "_27", true);
                }
                buyNowButton.setText(R.string.had_buy);
                buyNowButton.setEnabled(false);
                buyNowButton.setSelected(true);

                // Passes the success on to whatever activity started this page.
                this.setResult(RESULT_OK);

                if (collectTipPopup != null) {
                    collectTipPopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                    setWindowAlpha(0.5f);
                }
            }
        } else if (requestCode == 12201) {
            if (resultCode == RESULT_OK) {
                userId = SharedPrefsHelper.getString2(this,
                        "ggid"); // 获取userId
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_buy_now:
                // isBlank decides logged-out; the same "ggid" value is what the order page checks
                // again on its own.
                if (DateTextUtils.isBlank(userId)) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    intent.putExtra("frompage", "discuss");
                    startActivityForResult(intent, 12201);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                } else {
                    StatisticsAgent.onEvent(this, "button_buymonthly_tip");
                    Intent intent = new Intent(this, MonthOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The order page reads this back through getExtras().getSerializable("data").
                    bundle.putSerializable("data", detailData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20320);
                    overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                }
                break;
            case R.id.more_month:
                StatisticsAgent.onEventValue(this, "into_monthly", "more_monthly");
                Intent intent = new Intent(this, MonthAreaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            default:
                break;
        }

    }

}
