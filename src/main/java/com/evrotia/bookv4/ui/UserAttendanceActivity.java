/*
 * Shows a monthly sign-in calendar and lets the user sign a day, buy a doll that adds make-up
 * signs, open a banner entry and view the first group of daily tasks. Results arrive on the main
 * thread by two routes. RxJava streams deliver the attendance JSON, the doll list and the banner
 * list, while SignInTask, TaskListTask and FetchTicketTask receive the shared handler, whose what
 * code picks the branch. signInfo is the shared state that the calendar adapter, the doll
 * callbacks and the sign reply all read, so the doll list is loaded only after the calendar is
 * parsed. selectedDay must be set before each sign request, and sign rewards go back to the caller
 * through setResult.
 */
package com.evrotia.bookv4.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.http.Http;
import com.evrotia.bookv4.http.request.RequestImpl;
import com.evrotia.bookv4.http.request.UserRequest;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.DollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.AttendanceCalendarAdapter;
import unnamed.ApiUtil;
import unnamed.AreaInfo;
import unnamed.SignInfo;
import unnamed.SignDay;
import unnamed.SignCalendar;
import unnamed.BookDetail;
import unnamed.Coupon;
import unnamed.DollInfo;
import unnamed.ApiResponse;
import unnamed.DailyTaskInfo;
import unnamed.CacheStore;
import unnamed.AppConfig;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtils;
import unnamed.SignInTask;
import unnamed.BoutiqueHeadLoader;
import unnamed.FetchTicketTask;
import unnamed.TaskListTask;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import unnamed.ViewHolder;
import unnamed.DateUtils;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is the click listener for the views wired in initViews and for both title-bar
 * buttons, and onClick dispatches on the view id.
 */
public class UserAttendanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index into signInfo.attendanceCalendars of the day last sent for signing. The 1001 reply
     * marks exactly this index signed, so every path that starts SignInTask sets it first.
     */
    private int selectedDay;

    /**
     * Request code for the login screen. onActivityResult reloads on RESULT_OK and leaves for
     * MainActivity on RESULT_CANCELED.
     */
    public static final int REQUEST_LOGIN = 10001;
    /**
     * Parsed attendance month: the calendar days, the month string, the gift, the resign count and
     * the maximum sign days. It is set by onAttendInfo or by the 1000 message, and most callbacks
     * read it without a null check.
     */
    private SignCalendar signInfo;
    //签到信息
    private SignInfo signResult;
    /**
     * Task groups from the 81 message. applyTaskProgress edits them in place before they are
     * drawn.
     */
    private List<List<DailyTaskInfo>> dailyTaskGroups = new ArrayList<>();
    private ImageView avatarImage;
    private TextView signCountText;
    private DollGridView calendarGrid;
    private TextView monthText;
    /**
     * Holds the progress or result dialog shown last. Each show method replaces it, and both the
     * buy reply and the sign reply dismiss it.
     */
    private CommonDialog currentDialog;
    /**
     * Buy dialog reference, kept apart from currentDialog so that the purchase loading dialog does
     * not overwrite it.
     */
    private CommonDialog confirmDialog;
    private AttendanceCalendarAdapter calendarAdapter;
    //签到按钮
    private Button signButton;
    /**
     * Set true by signInWithDialog and false by signInSilently, so it records which path sent the
     * last sign request.
     */
    private boolean isSignRequest;
    private ProgressBar loadingBar;
    /**
     * Receives the task results. onDestroy removes its pending messages and then sets it to null.
     */
    private Handler handler;
    private TextView signDaysText;
    private ImageView headImage;
    private UserRequest request;
    /**
     * Value stored under "ggid". It is the account id in requests and the prefix of the per-task
     * preference keys, which take the form userId + "_" + taskId.
     */
    private String userId;
    /**
     * Guards the one-time setup after the first non-empty calendar. When a cached copy is followed
     * by a network copy, the doll list is loaded and resignCount is set only once.
     */
    private boolean firstLoad = true;
    private LinearLayout taskLayout;
    private TextView giftText;
    //补签次数
    private int resignCount;
    /**
     * Parsed from max_sign, with an empty string read as 0.
     */
    public int maxSignDays;
    /**
     * Non-null when the activity was started with a "push" extra. It makes onCreate check login
     * first and makes back navigation open MainActivity.
     */
    private String pushSource;
    private RelativeLayout bgLayout;
    private TextView bottomText;
    /**
     * Stores the raw attendance JSON under the key RequestImpl reports, so a later load can emit
     * it as the local value.
     */
    private CacheStore cacheManager = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();
    /**
     * Banner entries. Only the first is shown and clickable.
     */
    private List<BookDetail> focusItems;
    private ImageView bgSignImage;
    private ImageView dollImage;
    private TextView dollTipText;
    private LinearLayout allView;
    //补签
    private RelativeLayout unsignLayout;
    private RelativeLayout dollLayout;
    //小猪的列表数据
    private List<DollInfo> dollList;

    /**
     * The handler is built before initViews and before any load, because the loads pass it to
     * their tasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // Every message first hides the centre progress bar, so whichever task result arrives
        // first ends the loading state set in initViews. Results that come through the Rx streams
        // do not hide it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }

                // msg.what picks the result kind: 1000 is a calendar, 81 the task groups, 11010 a
                // banner list, 10001 the doll list, 10011 a doll purchase reply and 1001 a sign
                // reply.
                switch (msg.what) {
                    case 1000:
                        if (msg.obj != null) {
                            // Same handling as onAttendInfo in loadAttendInfo, for a SignCalendar
                            // delivered by message instead of by the Rx stream.
                            signInfo = (SignCalendar) msg.obj;

                            if (signInfo.attendanceCalendars != null && !signInfo.attendanceCalendars.isEmpty()) {
                                //是某一个月的所有数据
                                refreshCalendar();
                                if (firstLoad) {
                                    //小猪的数据
                                    loadDollList(false);

                                    firstLoad = false;
                                    //设置赠送
                                    giftText.setText(getString(R.string.attend_sign_txt, signInfo.gift));
                                    //补签次数
                                    resignCount = Integer.parseInt(signInfo.resign);
                                    signCountText.setText(resignCount + "次");
                                    //最大签到天数-------赋值
                                    maxSignDays = TextUtils.isEmpty(signInfo.max_sign) ? 0 : Integer.parseInt(signInfo.max_sign);
                                    signDaysText.setText(maxSignDays + "天");

                                }
                            }
                        }
                        break;
                    case 81:
                        //获取任务列表返回
                        if (msg.obj != null) {
                            // The cast is unchecked, so a wrong element type only fails later when
                            // the tasks are read.
                            dailyTaskGroups = (List<List<DailyTaskInfo>>) msg.obj;
                            // Progress must be applied before the views are built, because
                            // addDailyTaskViews binds is_finish and the progress fields as they
                            // are at that moment.
                            applyTaskProgress(dailyTaskGroups);
                            addDailyTaskViews(dailyTaskGroups);
                        }

                        break;
                    case 11010:

                        //加载Banner数据
                        if (msg.obj != null && !((List<BookDetail>) msg.obj).isEmpty()) {
                            focusItems = (List<BookDetail>) msg.obj;
                            loadBanner(focusItems);
                        }
                        break;
                    case 10001:

                        //加载用户小猪信息
                        if (msg.obj != null && !((List<DollInfo>) msg.obj).isEmpty()) {
                            dollList = (List<DollInfo>) msg.obj;
                            // The last entry decides the state, and a has_doll of "1" takes the
                            // owned branch.
                            if (dollList.get(dollList.size() - 1).has_doll.equals("1")) {
                                //已经拥有小猪
                                dollTipText.setText(getResources().getString(R.string.doll_tip3));

                                // When the doll is owned, the doll image is disabled and the buy
                                // area is hidden.
                                dollImage.setEnabled(false);
                                unsignLayout.setVisibility(View.GONE);
                                // month.substring(8) is read as the day of the month, so day "07"
                                // gives index 6. If that day is unsigned, the owned branch signs
                                // it automatically through signInSilently, otherwise it shows the
                                // button as signed.
                                if (signInfo.attendanceCalendars.get(Integer.parseInt(signInfo.month.substring(8)) - 1).is_sign.equals("0")) {
                                    selectedDay = Integer.parseInt(signInfo.month.substring(8)) - 1;

                                    signInSilently(signInfo.attendanceCalendars.get(selectedDay).date);
                                } else {
                                    //修改成已签到状态
                                    signButton.setEnabled(false);
                                    signButton.setSelected(true);
                                    signButton.setText(R.string.had_signed);
                                }

                            } else {
                                // Without the doll, today's is_sign only sets the button: enabled
                                // for signing when "0", shown as already signed otherwise.
                                if (signInfo.attendanceCalendars.get(Integer.parseInt(signInfo.month.substring(8)) - 1).is_sign.equals("0")) {
                                    signButton.setEnabled(true);
                                    signButton.setSelected(false);
                                    signButton.setText(R.string.sign_for_grains);
                                } else {
                                    signButton.setEnabled(false);
                                    signButton.setSelected(true);
                                    signButton.setText(R.string.had_signed);
                                }
                                //没有获得小猪
                                getResources().getString(R.string.doll_tip2);
                                dollTipText.setText(getResources().getString(R.string.doll_tip3));

                                dollImage.setEnabled(true);
                                unsignLayout.setVisibility(View.VISIBLE);
                                // Tapping the buy area opens the buy dialog, whose buyDollListener
                                // starts FetchTicketTask.
                                unsignLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showBuyDollDialog(getResources().getString(R.string.user_doll_confir_mtip));
                                    }
                                });
                            }
                            // Exceptions thrown while building the Glide request are caught and
                            // printed, so the message handling still returns.
                            try {
                                Glide.with(UserAttendanceActivity.this)
                                        .load(dollList.get(dollList.size() - 1).doll_pic)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .centerCrop()
                                        .placeholder(R.drawable.user_head)
                                        .error(R.drawable.user_head)
                                        .transform(new GlideCircleTransform(UserAttendanceActivity.this))
                                        .into(dollImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        break;
                    case 10011://购买小猪
                        // The buy loading dialog is closed whatever the outcome.
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                        }
                        // On success the doll list is fetched again, and five make-up signs are
                        // added locally without waiting for the server count, so 2 becomes 7.
                        if (msg.obj != null && ((ApiResponse) msg.obj).Success) {
                            loadDollList(true);

                            resignCount += 5;
                            signCountText.setText(resignCount + "次");
                            Toast.makeText(UserAttendanceActivity.this, R.string.doll_buy_success, Toast.LENGTH_LONG).show();
                        } else if (msg.obj != null && !((ApiResponse) msg.obj).Success) {
                            ApiResponse response = (ApiResponse) msg.obj;
                            // ErrorMsg codes "2" to "5" each show their own message, and any other
                            // code shows no dialog.
                            if (response.ErrorMsg.equals("2")) {
                                showBuyFailDialog(getString(R.string.buy_doll_content));
                            } else if (response.ErrorMsg.equals("3")) {//3：已经购买了
                                showBuyFailDialog(getString(R.string.doll_buy_had_buy));
                            } else if (response.ErrorMsg.equals("4")) {//4：支付失败
                                showBuyFailDialog(getString(R.string.doll_buy_pay_failed));
                            } else if (response.ErrorMsg.equals("5")) {//5：系统错误
                                showBuyFailDialog(getString(R.string.doll_buy_system_error));
                            }

                        } else {
                            // A null reply is reported as a system error.
                            showBuyFailDialog(getString(R.string.doll_buy_system_error));
                        }


                        break;
                    case 1001:
                        // Closes the signing dialog opened by signInWithDialog. For a silent sign
                        // it closes whatever currentDialog still holds.
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                        }
                        //请求结果
                        if (msg.obj != null) {
                            ApiResponse response = (ApiResponse) msg.obj;

                            //签到成功
                            if (response.Success) {
                                // Marks the day chosen before the request as signed and redraws
                                // the calendar before the reply body is parsed.
                                signInfo.attendanceCalendars.get(selectedDay).is_sign = "1";
                                refreshCalendar();

                                try {

                                    if (response.Content != null) {
                                        // A parse failure falls into the catch below, which only
                                        // prints. The calendar stays updated, but the texts and
                                        // the activity result are skipped.
                                        signResult = gson.fromJson(response.Content, new TypeToken<SignInfo>() {
                                        }.getType());
                                        if (signResult != null) {


                                            //记录状态（任务）
                                            if (!SharedPrefsHelper.getBoolean2(UserAttendanceActivity.this, "task", userId + "_23") && userId != null) {
                                                SharedPrefsHelper.putBoolean2(UserAttendanceActivity.this, "task", userId + "_23", true);
                                            }

                                            String style;
                                            // A unit of 1 chooses one currency label, and any
                                            // other unit uses the other.
                                            if (signResult.unit == 1) {
                                                style = getString(R.string.money_guli);
                                            } else {
                                                style = getString(R.string.money_doudou);
                                            }

                                            String content = getString(R.string.attend_success) + signResult.gift + style + "!";

                                            // A positive gift updates the gift text, locks the
                                            // button, saves the sign time and a per-user signed
                                            // flag, and opens the book picker with the gift
                                            // amount.
                                            if (signResult.gift > 0) {
                                                //设置赠送
                                                giftText.setText(getString(R.string.attend_sign_txt, "" + signResult.gift));

                                                signButton.setEnabled(false);
                                                signButton.setSelected(true);
                                                signButton.setText(R.string.had_signed);

                                                //赋值-----累计天数
                                                signDaysText.setText(signResult.max_sign + "天");

                                                // Saves the sign time under "day" and a per-user
                                                // flag under "sign_" plus userId, both in the
                                                // "attend" preferences.
                                                SharedPrefsHelper.putLong2(UserAttendanceActivity.this, "attend", "day", System.currentTimeMillis());
                                                SharedPrefsHelper.putBoolean2(UserAttendanceActivity.this, "attend", "sign_" + userId, true);

                                                showBookPicker(signResult.gift);
                                            } else {


                                                // A zero gift updates only the day count and uses up
                                                // one make-up sign. The guard keeps the count from
                                                // going negative: 1 becomes 0, and 0 stays 0.
                                                signDaysText.setText(signResult.max_sign + "天");
                                                if (resignCount > 0) {
                                                    resignCount--;

                                                    signCountText.setText(resignCount + "次");
                                                }

                                            }

                                            // An isfull of 1 shows the full-month overlay, and
                                            // isdoll chooses its image.
                                            if (signResult.isfull == 1) {//签收满
                                                showFullBackground(signResult.isdoll);
                                            }


                                            //返回数据
                                            Intent intent = new Intent();
                                            // money_kind is added only for units 1 and 2, while
                                            // money_count is always added. The result code is 1000
                                            // rather than RESULT_OK.
                                            if (signResult.unit == 1) {
                                                //固力值
                                                intent.putExtra("money_kind", 1);
                                            } else if (signResult.unit == 2) {
                                                //豆豆
                                                intent.putExtra("money_kind", 2);
                                            }
                                            //金钱数量
                                            intent.putExtra("money_count", signResult.gift);
                                            setResult(1000, intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {//异常

                                // Closes the current dialog again before showing the failure.
                                // ErrorMsg "1" and "3" share one message, "2" shows nothing, and
                                // any other code shows the generic failure.
                                dismissDialog();
                                if (response.ErrorMsg.equals("1")) {
                                    showSignResultDialog(getString(R.string.attend_content));
                                } else if (response.ErrorMsg.equals("2")) {
                                } else if (response.ErrorMsg.equals("3")) {
                                    showSignResultDialog(getString(R.string.attend_content));
                                } else {
                                    showSignResultDialog(getString(R.string.attend_failed_4));
                                }
                            }
                        }

                        break;
                }

                // Returning false passes the Message on to Handler.handleMessage, which this plain
                // Handler does not override.
                return false;
            }
        });


        // Views must be bound before any load starts, because every callback writes into them.
        initViews();


        //收集所有相关的push来源
        pushSource = getIntent().getStringExtra("push");
        userId = SharedPrefsHelper.getString2(this, "ggid");
        // Only a push launch checks login first. A normal launch loads at once with whatever ggid
        // is stored.
        if (pushSource != null) {

            // A null or empty ggid counts as logged out.
            if (userId != null && !userId.equals("")) {
                loadAttendInfo(true);
            } else {
                //未登录时跳转到用户登录界面
                Intent intent = new Intent(this, UserLoginActivity.class);
                intent.putExtra("push", pushSource);
                // The login result comes back through onActivityResult under REQUEST_LOGIN.
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        } else {
            loadAttendInfo(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for session statistics.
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
        if (handler != null) {
            // Removes queued task results so that the handler callback no longer runs after the
            // screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
    }

    //初始化
    private void initViews() {

        // API proxy used by loadAttendInfo and loadDollList. It must exist before either of them
        // runs.
        request = Http.http.createApi(UserRequest.class);


        TitleBar titleBar = TitleBar.from(this);
        // Both title-bar buttons report to onClick, which handles the back id and the right-button
        // id.
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.user_attendence);

        //签到规则
        titleBar.bindRightBtn(this);
        titleBar.setRightText(R.string.attend_rule_txt);

        //整体布局
        allView = (LinearLayout) findViewById(R.id.attend_lo_allview);
        dollImage = (ImageView) findViewById(R.id.iv_doll);
        dollLayout = (RelativeLayout) findViewById(R.id.rl_doll);
        dollTipText = (TextView) findViewById(R.id.tv_doll_tip1);
        giftText = (TextView) findViewById(R.id.guli_tv);
        signCountText = (TextView) findViewById(R.id.count_tv);
        signButton = (Button) findViewById(R.id.bt_sign);
        calendarGrid = (DollGridView) findViewById(R.id.gv_calendar);
        loadingBar = (ProgressBar) findViewById(R.id.pb_center);
        unsignLayout = (RelativeLayout) findViewById(R.id.unsign_layout);
        bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        taskLayout = (LinearLayout) findViewById(R.id.layout_task);
        bgSignImage = (ImageView) findViewById(R.id.bg_sign);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        signDaysText = (TextView) findViewById(R.id.sign_tv);

        monthText = (TextView) findViewById(R.id.tv_month);
        headImage = (ImageView) findViewById(R.id.iv_head);

        //设置部分view失去焦点
        calendarGrid.clearFocus();
        calendarGrid.setFocusable(false);

        dollLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        dollImage.setOnClickListener(this);
        signButton.setOnClickListener(this);
        // The doll tip, the doll area and the right title button all lead to the same rules dialog
        // in onClick.
        dollTipText.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        // The bar stays visible until the first handler message arrives. The sign button stays
        // disabled until the doll list decides its state.
        loadingBar.setVisibility(View.VISIBLE);
        signButton.setEnabled(false);
        // The month label comes from the device clock, not from the server's month string.
        monthText.setText(DateUtils.getCurrentChineseMonth());
    }

    //小猪列表数据
    private void loadDollList(boolean isFetch) {

        // Requests run on the io scheduler and results are delivered on the main thread, so accept
        // can touch views directly.
        request.getUsetDoll(userId, ApiUtil.buildCommonParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The parsed list replaces dollList. The body below repeats the 10001
                        // handler branch and reads signInfo, which is why it is called only after
                        // the calendar is parsed.
                        dollList = new GsonBuilder().create().fromJson(s, new TypeToken<List<DollInfo>>() {
                        }.getType());
                        if (dollList.get(dollList.size() - 1).has_doll.equals("1")) {
                            //已经拥有小猪
                            dollTipText.setText(getResources().getString(R.string.doll_tip3));

                            dollImage.setEnabled(false);
                            unsignLayout.setVisibility(View.GONE);
                            // Same day lookup as in the handler: substring(8) is taken as the day,
                            // minus one for the index.
                            if (signInfo.attendanceCalendars.get(Integer.parseInt(signInfo.month.substring(8)) - 1).is_sign.equals("0")) {
                                selectedDay = Integer.parseInt(signInfo.month.substring(8)) - 1;

                                signInSilently(signInfo.attendanceCalendars.get(selectedDay).date);
                            } else {
                                //修改成已签到状态
                                signButton.setEnabled(false);
                                signButton.setSelected(true);
                                signButton.setText(R.string.had_signed);
                            }

                        } else {
                            if (signInfo.attendanceCalendars.get(Integer.parseInt(signInfo.month.substring(8)) - 1).is_sign.equals("0")) {
                                signButton.setEnabled(true);
                                signButton.setSelected(false);
                                signButton.setText(R.string.sign_for_grains);
                            } else {
                                signButton.setEnabled(false);
                                signButton.setSelected(true);
                                signButton.setText(R.string.had_signed);
                            }
                            //没有获得小猪
                            getResources().getString(R.string.doll_tip2);
                            dollTipText.setText(getResources().getString(R.string.doll_tip3));

                            dollImage.setEnabled(true);
                            unsignLayout.setVisibility(View.VISIBLE);
                            unsignLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBuyDollDialog(getResources().getString(R.string.user_doll_confir_mtip));
                                }
                            });
                        }
                        Glide.with(UserAttendanceActivity.this)
                                .load(dollList.get(dollList.size() - 1).doll_pic)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.drawable.user_head)
                                .error(R.drawable.user_head)
                                .transform(new GlideCircleTransform(UserAttendanceActivity.this))
                                .into(dollImage);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and the sign button keeps the state set
                        // earlier.
                        Log.e("UserAttend", String.valueOf(throwable.getMessage()));
                    }
                });
    }

    //点击日历签到，打开弹窗
    private void signInWithDialog(String date) {
        // Only this path shows a progress dialog, which the 1001 branch dismisses when the reply
        // arrives.
        isSignRequest = true;

        showLoadingDialog();

        //请求
        new SignInTask(UserAttendanceActivity.this, handler).execute(date);
    }

    //静默进行签到
    private void signInSilently(String date) {
        // Same request without a dialog. It is used for the automatic sign when the doll is owned
        // and for the sign button.
        isSignRequest = false;

        //静默请求
        new SignInTask(UserAttendanceActivity.this, handler).execute(date);
    }

    /***
     * 请求签到信息，关于签到的其他所有内容
     */
    private void loadAttendInfo(boolean isFetch) {

        // RequestImpl carries the cache state, and its key and isFromNet fields are read after
        // each emission to decide whether to save it.
        RequestImpl requestImpl = new RequestImpl();

        String ggid = SharedPrefsHelper.getString2(this, "ggid");
        // The cache key is per account: "attend_info_" followed by ggid.
        Observable<String> local = requestImpl.getCache("attend_info_" + ggid, 10, isFetch);
        Observable<String> remote = request.getAttendInfo(ggid, ApiUtil.buildCommonParams());

        // concat emits the local value first and subscribes to the remote only after local
        // completes. onAttendInfo can therefore run twice, first with the cache and then with
        // fresh data.
        Observable.concat(local, remote).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        //s 是网络或本地得到的签到数据
                        onAttendInfo(s);
                    }

                    public void onAttendInfo(String s) throws Exception {
                        Log.e("UserAttendActivity", "s:" + s);

                        // An empty emission skips parsing but still reaches the cache check below.
                        if(!TextUtils.isEmpty(s)){
                            JSONObject jsonObject = new JSONObject(s);

                            SignCalendar signCalendar = new SignCalendar();
                            // get(...).toString() accepts a number or a string for these fields.
                            // getInt for sign_time throws if the value is not numeric.
                            signCalendar.banner = jsonObject.get("banner").toString();
                            signCalendar.month = jsonObject.get("month").toString();
                            signCalendar.gift = jsonObject.get("gift").toString();
                            signCalendar.resign = jsonObject.get("resign").toString();
                            signCalendar.sign_time = jsonObject.getInt("sign_time");
                            signCalendar.max_sign = jsonObject.getString("max_sign");

                            List<SignDay> signDayList = new ArrayList<>();
                            // The calendar value is turned back into text and parsed as a
                            // JSONArray.
                            JSONArray array = new JSONArray(jsonObject.get("calendar").toString());

                            for (int i = 0; i < array.length(); i++) {
                                SignDay signDay = new SignDay();
                                signDay.date = array.getJSONObject(i).getString("date");
                                signDay.weekday = array.getJSONObject(i).getString("weekday");
                                signDay.is_sign = array.getJSONObject(i).get("is_sign").toString();
                                signDay.is_gift = array.getJSONObject(i).get("is_gift").toString();

                                // Every parsed day is marked visible.
                                signDay.visiable = true;
                                signDayList.add(signDay);
                            }

                            signCalendar.attendanceCalendars = signDayList;
                            // signInfo is replaced only after the whole calendar has parsed, so a
                            // JSON error leaves the previous value in place.
                            signInfo = signCalendar;

                            if (signInfo.attendanceCalendars != null && !signInfo.attendanceCalendars.isEmpty()) {
                                //是某一个月的所有数据
                                refreshCalendar();
                                if (firstLoad) {
                                    //小猪的数据
                                    loadDollList(false);
                                    firstLoad = false;
                                    //设置赠送
                                    giftText.setText(getString(R.string.attend_sign_txt, signInfo.gift));
                                    //补签次数
                                    resignCount = Integer.parseInt(signInfo.resign);
                                    signCountText.setText(resignCount + "次");
                                    //最大签到天数-------赋值
                                    maxSignDays = TextUtils.isEmpty(signInfo.max_sign) ? 0 : Integer.parseInt(signInfo.max_sign);
                                    signDaysText.setText(maxSignDays + "天");

                                }
                            }
                        }

                        //记录数据
                        if (requestImpl.isFromNet) {
                            cacheManager.saveCache(requestImpl.key, s);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    // Errors from either source are dropped without logging.
                    public void onError(Throwable throwable) {

                    }
                });

        //请求任务列表
        new TaskListTask(this, handler).execute();
        //获取Banner数据
        Observable.create(new ObservableOnSubscribe<List<BookDetail>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookDetail>> emitter) throws Exception {
                // The loader runs on the io scheduler because of subscribeOn. The emitter sends
                // one list and never calls onComplete.
                List<BookDetail> bookInfos = new BoutiqueHeadLoader(1).loadHeadList();
                emitter.onNext(bookInfos);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookDetail>>() {
                    @Override
                    public void accept(List<BookDetail> bookInfos) throws Exception {
                        onBanner(bookInfos);
                    }

                    // Unlike the 11010 branch, a null or empty list is passed on, and loadBanner
                    // then ignores it.
                    public void onBanner(List<BookDetail> bookInfos) {
                        focusItems = bookInfos;
                        loadBanner(focusItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        Log.e("UserAttendActivity", String.valueOf(throwable.getMessage()));
                    }
                });
    }

    //显示正在签到的弹窗
    private void showLoadingDialog() {
        // Type code 1 is also used by showBuyLoadingDialog for the purchase progress.
        currentDialog = new CommonDialog(this, R.style.readerDialog, 1, getString(R.string.user_attendence_loading));
        currentDialog.show();
    }

    //显示签到结果弹窗
    private void showSignResultDialog(String content) {
        // The dialog's action goes to ruleListener, which opens WebActivity with pageid 4 on index
        // 10001.
        currentDialog = new CommonDialog(this, R.style.readerDialog, 17,
                getString(R.string.attend_title), content, getString(R.string.offline_pay_tip), "", ruleListener);
        currentDialog.show();
    }

    //关闭当前弹窗
    public void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                loadAttendInfo(false);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_LOGIN) {
            Intent intent = new Intent(this, MainActivity.class);

            intent.putExtra("index", 0);
            Toast.makeText(this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
            startActivity(intent);
            finish();
        }
    }


    //刷新日历
    private void refreshCalendar() {

        // The adapter is created once with signInfo and a CalendarSignListener, and later calls
        // only notify it of changes.
        if (calendarAdapter == null) {
            calendarAdapter = new AttendanceCalendarAdapter(this, signInfo, new CalendarSignListener());
            calendarGrid.setAdapter(calendarAdapter);
        } else {
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /***
     * @Descreption: type = 0时,无小猪
     *               1时，有小猪
     */
    private void showFullBackground(int type) {
        // The overlay image is set only when the overlay is hidden, so a repeat full-month reply
        // leaves it as it is. Types 0 and 1 choose the image, and any other value keeps the
        // previous image. A tap on bgLayout hides it again.
        if (bgLayout.getVisibility() == View.GONE) {
            bgLayout.setVisibility(View.VISIBLE);
            if (type == 0) {
                bgSignImage.setImageResource(R.drawable.bg_full_no_doll);
            } else if (type == 1) {
                bgSignImage.setImageResource(R.drawable.icon_full_sign);
            }

        }
    }

    /**
     * @Description: 加载Banner
     */
    private void loadBanner(List<BookDetail> data) {

        // Only the first entry feeds the header image and its click.
        if (data != null && data.size() > 0) {
            try {
                // Final so the click listener below can capture the item.
                final BookDetail item = data.get(0);
                Glide.with(UserAttendanceActivity.this)
                        .load(item.Webface)
                        .crossFade()
                        .placeholder(R.drawable.img_default_2)
                        .error(R.drawable.img_default_2)
                        .into(headImage);

                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFocusItemClick(item);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @Descreption: 活动点击
     */
    private void onFocusItemClick(BookDetail item) {
        // typeSort values "0" to "7" each pick a destination, and any other value does nothing.
        // Branches "0" to "4" call equals on the field, so a null typeSort throws at the first
        // check.
        if (item.typeSort.equals("0")) {
            StatisticsAgent.onEvent(this, "click_focus_book");
            Intent intent = new Intent();
            intent.putExtra("bookInfo", item);
            intent.setClass(this, BookDetailActivity.class);
            startActivityForResult(intent, 32021);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("1")) {
            StatisticsAgent.onEvent(this, "click_focus_activity");
            Intent intent = new Intent();
            intent.setClass(this, WebActivity.class);
            intent.putExtra("pageid", 9);
            intent.putExtra("url", item.url);

            // An activity entry with a blank title falls back to BookName.
            String title = StringUtils.isBlank(item.title) ? item.BookName
                    : item.title;
            intent.putExtra("title", title);
            intent.putExtra("scsid", item.scsid);
            intent.putExtra("bookid", item.BookId);
            startActivity(intent);
        } else if (item.typeSort.equals("2")) {
            StatisticsAgent.onEvent(this, "click_focus_signin");
            String ggid = SharedPrefsHelper.getString2(this, "ggid");
            // Type "2" opens this screen again when logged in, otherwise it opens the login screen
            // without a request code.
            if (ggid == null || ggid.equals("")) {
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UserAttendanceActivity.class);
                startActivity(intent);
            }
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("3")) {
            StatisticsAgent.onEvent(this, "click_focus_charge");
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageid", 4);
            bundle.putString("from", "user_center");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("4")) {
            StatisticsAgent.onEvent(this, "click_focus_activity");
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("pageid", 10);
            intent.putExtra("url", item.url);

            String title = StringUtils.isBlank(item.title) ? item.BookName
                    : item.title;
            intent.putExtra("title", title);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("5".equals(item.typeSort)) {
            // 精品月区
            StatisticsAgent.onEventWithLabel(UserAttendanceActivity.this, "into_monthly",
                    "boutique_top");
            startActivity(new Intent(this, MonthAreaActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("6".equals(item.typeSort)) {
            AreaInfo params = new AreaInfo();
            // Type "6" passes the book id as an area id to the month detail page.
            params.area_id = String.valueOf(item.BookId);
            Intent intent = new Intent(this, MonthDetailActivity.class);
            intent.putExtra("data", params);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }else if ("7".equals(item.typeSort)) {
            AppConfig.openLink(item.url);
        }
    }

    @Override
    public void onClick(View v) {

        // View ids decide the action. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_sign:
                // A sign is sent only when a calendar exists with at least one day.
                if (signInfo != null && signInfo.attendanceCalendars != null && signInfo.attendanceCalendars.size() > 0) {
                    // month is a dash-separated value whose third part is the day. Day "15" sets
                    // selectedDay to 14, the index the 1001 reply will mark signed.
                    if (signInfo.month.indexOf("-") != -1) {
                        String[] split = signInfo.month.split("-");
                        selectedDay = Integer.parseInt(split[2]) - 1;
                    }

                    // The month string itself is sent as the date to sign, with no progress
                    // dialog.
                    signInSilently(signInfo.month);

                }

                break;
            case R.id.bg_layout:
                // A tap on the full-month overlay hides it.
                if (bgLayout.getVisibility() == View.VISIBLE) {
                    bgLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_bottom:
                startActivity(new Intent(this, DailyTaskActivity.class));
                break;
            case R.id.tv_doll_tip1:
            case R.id.rl_doll:
            case R.id.tv_right:
                // Type code 11 with a title and body text, shown with the select_dialog style.
                CommonDialog ruleDialog = new CommonDialog(this, R.style.select_dialog,
                        11, getResources().getString(R.string.dialog_attend_title_tip),
                        getResources().getString(R.string.dialog_attend_tip));
                ruleDialog.show();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, before the dialog check below.
        super.onBackPressed();

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();

        } else {

            //回到主界面
            if (pushSource != null) {
                Intent intent = new Intent(this, MainActivity.class);

                intent.putExtra("index", 0);
                Toast.makeText(this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();

                startActivity(intent);
            }
            finish();

            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }

    /**
     * 显示图书选择列表
     *
     * @param book
     */
    private void showBookPicker(int book) {
        // The gift amount is passed as text. Choosing a book opens its detail page with request
        // code 32021.
        currentDialog = new CommonDialog(this, R.style.readerDialog, 20, "" + book,
                new CommonDialog.OnBookClickListener() {
                    @Override
                    public void onDialogClick(BookDetail book) {
                        Intent intent = new Intent();
                        intent.putExtra("bookInfo", book);
                        intent.setClass(UserAttendanceActivity.this, BookDetailActivity.class);
                        startActivityForResult(intent, 32021);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }
                });
        currentDialog.show();
    }

    /**
     * Starts a purchase of the last doll in dollList by its month, and the 10011 branch reads the
     * reply.
     */
    CommonDialog.OnBuyDollListener buyDollListener = new CommonDialog.OnBuyDollListener() {
        @Override
        public void onDialogClick(Coupon coupon, boolean isUseCounpon) {
            StatisticsAgent.onEvent(UserAttendanceActivity.this, "buy_signin_rocket");
            //购买
            String couponId = null;

            // The coupon id is sent only when a coupon exists and the user chose to use it,
            // otherwise null.
            if (coupon != null && isUseCounpon) {
                couponId = coupon.id;
            }

            showBuyLoadingDialog();
            //购买最新的一个小猪
            new FetchTicketTask(UserAttendanceActivity.this, handler).execute(dollList.get(dollList.size() - 1).month, couponId);

        }
    };

    //购买小猪确认dialog
    CommonDialog.OnDialogClickListener buyConfirmListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int index) {
            if (10001 == index) {
                showBuyLoadingDialog();
                //购买最新的一个小猪
                new FetchTicketTask(UserAttendanceActivity.this, handler).execute(dollList.get(dollList.size() - 1).month, null);

            }
        }
    };

    //弹窗点击后跳转充值页面
    CommonDialog.OnDialogClickListener ruleListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int index) {
            // Opens WebActivity with pageid 4 and from "user_center", the same extras as banner
            // type "3".
            if (10001 == index) {
                Intent intent = new Intent(UserAttendanceActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pageid", 4);
                bundle.putString("from", "user_center");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    };

    /**
     * Callback given to the calendar adapter: position is the calendar index, and date is the day
     * string sent to SignInTask.
     */
    public interface OnSignDayListener {
        void onSignDay(int position, String date);
    }

    /***
     * //点击日历某一天----签到处理
     */
    class CalendarSignListener implements OnSignDayListener {
        private CalendarSignListener() {
        }

        @Override
        public void onSignDay(int position, String date) {
            // Must be set before the request, because the 1001 reply marks this index signed.
            selectedDay = position;
            signInWithDialog(date);
        }
    }

    /**
     * Uses confirmDialog so that the purchase loading dialog can take currentDialog without losing
     * this reference.
     */
    private void showBuyDollDialog(String message) {
        confirmDialog = new CommonDialog(this, R.style.readerDialog,
                19, getString(R.string.buy_doll),
                message, getString(R.string.month_confir),
                "", buyDollListener);
        confirmDialog.show();
    }

    private void showBuyLoadingDialog() {
        currentDialog = new CommonDialog(this, R.style.readerDialog, 1, getString(R.string.doll_buy_loading));
        currentDialog.show();
    }

    /**
     * Same layout as showSignResultDialog, with the buy title. Its action also goes through
     * ruleListener.
     */
    private void showBuyFailDialog(String message) {
        currentDialog = new CommonDialog(this, R.style.readerDialog, 17,
                getString(R.string.buy_doll_title), message, getString(R.string.offline_pay_tip), "", ruleListener);
        currentDialog.show();
    }


    /***
     * 添加任务布局
     *
     * @param data
     */
    @TargetApi(9)
    private void addDailyTaskViews(List<List<DailyTaskInfo>> data) {

        if (data != null) {
            // Only group 0 is built. At i equal to 1 the loop breaks after inflating that row, so
            // later groups are never added.
            for (int i = 0; i < data.size(); i++) {
                final int groupPos = i;
                final List<DailyTaskInfo> groupList = data.get(groupPos);
                View root = LayoutInflater.from(this).inflate(R.layout.daily_list_item, null);
                ImageView titleImage = (ImageView) root.findViewById(R.id.iv_title);
                TextView finishText = (TextView) root.findViewById(R.id.tv_finish);
                RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
                //只显示第一组任务
                if (groupPos != 0) {
                    break;
                }
                titleImage.setImageResource(R.drawable.icon_task_1);
                finishText.setText(getString(R.string.task1_));

                // An empty first group hides the list and shows the finish text instead.
                if (groupList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    finishText.setVisibility(View.VISIBLE);
                } else {

                    BaseRecyclerAdapter<DailyTaskInfo> adapter = new BaseRecyclerAdapter<DailyTaskInfo>(this,
                            R.layout.item_daily_task, groupList) {

                        @Override
                        protected void convert(ViewHolder holder, DailyTaskInfo o, int position) {
                            bindItem(holder, o, position);
                        }

                        protected void bindItem(ViewHolder holder, DailyTaskInfo o, int position) {
                            holder.setText(R.id.title, o.title);
                            holder.setText(R.id.content, o.text);
                            // is_finish values 1, 0 and 2 pick the state text and colour. Any
                            // other value leaves whatever the reused holder showed before.
                            if (o.is_finish == 1) {
                                holder.setText(R.id.tv_state, "领取奖励");
                                holder.setTextColorRes(R.id.tv_state, R.color.task_status);
                            } else if (o.is_finish == 0) {
                                holder.setText(R.id.tv_state, "进行中");
                                holder.setTextColorRes(R.id.tv_state, R.color.color_title_bar);
                            } else if (o.is_finish == 2) {
                                holder.setText(R.id.tv_state, "已领取");
                                holder.setTextColorRes(R.id.tv_state, R.color._999999);
                            }

                            //显示进度
                            if (o.showProgress) {
                                holder.setVisible(R.id.my_progress, true);

                                holder.setText(R.id.tv_start, o.startTxt);
                                holder.setText(R.id.tv_end, o.endTxt);
                            } else {
                                holder.setVisible(R.id.my_progress, false);
                            }

                            // The bar values are set even when the progress row is hidden.
                            holder.setProgress(R.id.progress, o.start, o.end);
                        }

                    };

                    recyclerView.setAdapter(adapter);
                    //单条数据点击
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                            StatisticsAgent.onEvent(UserAttendanceActivity.this, "click_taskdetail");
                            Intent intent = new Intent(UserAttendanceActivity.this, TaskDetailActivity.class);
                            // groupPos and position identify the task for TaskDetailActivity,
                            // which starts with request code 110.
                            intent.putExtra("index", groupPos);
                            intent.putExtra("position", position);
                            intent.putExtra("task", (Serializable) groupList.get(position));

                            startActivityForResult(intent, 110);
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                            return false;
                        }
                    });
                }


                taskLayout.addView(root);
            }

            // A white spacer 20 pixels high closes the task area.
            View mCbNoConfrimNet = new TextView(this);
            mCbNoConfrimNet.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
            taskLayout.addView(mCbNoConfrimNet, lp);

        }


    }

    //刷新数据
    private void applyTaskProgress(List<List<DailyTaskInfo>> dailyTasks) {
        //监听本地是否有任务的完成记录

        int size = dailyTasks.size();

        // Runs over every group, not just the first one drawn, and changes the DailyTaskInfo
        // objects in place.
        for (int i = 0; i < size; i++) {
            List<DailyTaskInfo> tasks = dailyTasks.get(i);
            for (DailyTaskInfo taskInfo : tasks) {
                int id = taskInfo.id;

                // Local per-user flag under the same key form that the sign reply uses for id 23.
                boolean isFinished = SharedPrefsHelper.getBoolean2(UserAttendanceActivity.this, "task", userId + "_" + id);

                // A server value of 1 saves the local flag. A server 0 with the flag set is raised
                // to 1, and 2 is left as is.
                if (taskInfo.is_finish == 1) {
                    if (!isFinished) {
                        SharedPrefsHelper.putBoolean2(UserAttendanceActivity.this, "task", userId + "_" + id, true);
                    }
                } else if (taskInfo.is_finish == 0) {
                    if (isFinished) {
                        taskInfo.is_finish = 1;
                    }
                } else if (taskInfo.is_finish == 2) {//已经领取了

                }

                // Ids 35 and 37 measure seconds against 3600 times the hour count, so they need
                // 18000 and 36000. A task marked 1 whose schedule is below the end is set back to
                // 0, so id 35 with a schedule of 12000 shows as in progress even when the local
                // flag is set.
                if (id == 35) {
                    taskInfo.startTxt = "0h";

                    taskInfo.endTxt = "5h";
                    taskInfo.showProgress = true;

                    // progressType is 0 for the time-based ids and 1 for the count-based ids 39
                    // and 41.
                    taskInfo.progressType = 0;
                    taskInfo.start = taskInfo.schedule;
                    taskInfo.end = 3600 * 5;//5个小时
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                } else if (id == 37) {
                    taskInfo.startTxt = "0h";

                    taskInfo.endTxt = "10h";
                    taskInfo.showProgress = true;

                    taskInfo.progressType = 0;
                    taskInfo.start = taskInfo.schedule;

                    taskInfo.end = 3600 * 10;//10个小时
                    if (taskInfo.is_finish == 1 && taskInfo.start < taskInfo.end) {
                        taskInfo.is_finish = 0;
                    }
                } else if (id == 39) {
                    // Ids 39 and 41 count times, with ends of 5 and 3. A schedule of 2 against 3
                    // sets a finished flag back to in progress.
                    taskInfo.startTxt = "0次";

                    taskInfo.endTxt = "5次";
                    taskInfo.showProgress = true;

                    taskInfo.progressType = 1;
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
    }

}
