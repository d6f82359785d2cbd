/*
 * Shows a paged, pull-to-refresh list of book index items inside a fragment, and overlays an
 * activity-gift banner for signed-in users. The showData override builds the views in initUI and
 * fetches page 1 on a worker thread through BoutiqueIndexLoader. Results arrive at the shared
 * handler, which appends them to the list, or replaces the list after a pull-to-refresh, and ends
 * every loading state. Scrolling to the last row raises the page number and fetches again until an
 * empty page comes back. On resume, a stored flag decides whether to load the gift list, look for
 * the matching gift and show or hide the banner.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.ChannelDetailActivity;
import com.evrotia.bookv4.ui.DiscountListActivity;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.PullRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityItem;
import unnamed.BookCategory;
import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.BookIndexItem;
import unnamed.BookListResponse;
import unnamed.BoutiqueIndexLoader;
import unnamed.BoutiqueListAdapter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.ReadRecord;
import unnamed.ShareContent;
import unnamed.SharedPrefsHelper;
import unnamed.CacheStore;
import unnamed.ActivityGiftLoadTask;
import unnamed.ActivityGiftTask;
import unnamed.AdviceTask;
import unnamed.GuessLikeTask;
import unnamed.DensityUtil;
import unnamed.SortBookAdapter;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;

public class FragmentBoutique extends BaseFragment implements View.OnClickListener, PullRefreshLayout.OnAnimationListener{
    public static final int BOUTIQUE_NETWORD = 10023;
    private List<View> iconList = new ArrayList<>();

    private View boutiqueV;//当前view

    private ReaderApplication readerApplication;

    private CommonDialog readerDialog;

    private CacheStore cacheUtils;

    private ErrMsgView errmsgView;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private BoutiqueListAdapter listAdapter;

    private PullRefreshLayout layout;
    private ViewFlipper adviseVF;//公告ViewFlipper
    private RelativeLayout vf_user_layout;

    private int iconHeight;//图标边长
    private int iconWidth;
    private Activity activity;

    private LinearLayout labelContent;

    /**
     * Set only by the error view's retry button and cleared by dismissDialog. showDialog shows
     * nothing while this is false, so it must be set before showDialog is called.
     */
    private boolean loading = false;//是否正在加载

    /**
     * Account id read from shared preferences. When it is null or empty, obtainActvityGift opens
     * the login screen and getActivityList skips its load.
     */
    private String ggid;
    /**
     * Set by pull-to-refresh so that the next non-null result replaces the list instead of being
     * appended to it. The handler resets it once it has used it.
     */
    private boolean isClear;


    /**
     * The same instance is handed to the adapter in initUI. It grows one whole page at a time and
     * is emptied only when isClear is set.
     */
    private List<BookIndexItem> list = new ArrayList<>();
    private Gson gson = new GsonBuilder().create();

    /**
     * True while a page request is running, so repeated onScrolled callbacks at the bottom of the
     * list don't start several requests. Every message the shared handler receives resets it.
     */
    private boolean isRefreshing = false;

    /**
     * Cleared when a page comes back empty, which stops further paging until a pull-to-refresh
     * sets it again.
     */
    private boolean hasMore = true;

    /**
     * Page number, starting at 1, that requestData's worker thread reads when it runs.
     * Pull-to-refresh resets it to 1 and each scroll to the bottom adds one.
     */
    private int pn = 1;


    private List<ShareContent> adviceList;//公告列表


    private ImageView deleteIv;//关闭大礼包
    private ImageView imageView;//大礼包背景
    /**
     * Gift banner container. A positive gift check shows it; the close button, a tap on the banner
     * or an empty gift list hides it.
     */
    private RelativeLayout bgLayout;

    private PopupWindow popupWindow;

    private int bottomHeight;

    private DensityUtil densityUtil;

    private ImageView iv_boy;
    private TextView tv_index_boy1;
    private ImageView iv_girl;
    private TextView tv_index_girl1;
    private ImageView iv_sell;
    private TextView tv_index_sell1;
    private ImageView iv_rank;
    private TextView tv_index_rank1;
    private ImageView iv_month;
    private TextView tv_month;
    private ImageView iv_topic;
    private TextView tv_topic;
    private ImageView iv_action;
    private TextView tv_action;
    private ImageView iv_other;
    private TextView tv_other;

    private int x,y;
    private boolean hadHeadData,hadAreaData;
    private boolean isFirstRefresh = true;

    private boolean isInit;

    boolean isVisibleToUser;

    private String bookId;

    /**
     * Filled by ActivityGiftLoadTask. Null or empty means no gift activities, and refreshGiftList
     * then clears the stored gift flag.
     */
    private List<ActivityItem> activityGiftList;

    private BookListResponse guessInfo;

    private FragmentBookStore bookStore;

    /**
     * Shared result handler for the page loader and the guess-you-like task. Whatever its what
     * code, each message first shows the content, stops the refresh spinner, clears isRefreshing
     * and closes the dialog at once. Only code 12033 goes on to change the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setContentShown(true);
            isRefreshing = false;
            layout.setRefreshing(false);
            dismissDialog(false);
            if (msg.what == 12033) {
                // Under code 12033, a non-null obj carries a page of items and a null obj marks a
                // failed load.
                if (msg.obj != null) {
                    // An earlier failure may have hidden the list, so it is made visible again
                    // before the data is applied.
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    List<BookIndexItem> items = (List<BookIndexItem>) msg.obj;
                    if (items != null) {
                        // After a pull-to-refresh, the old rows are dropped only when the new page
                        // arrives, so the list stays filled while the request runs.
                        if (isClear) {
                            isClear = false;
                            list.clear();
                        }
                        // An empty page marks the end. For example, if pages 1 to 3 loaded and
                        // page 4 is empty, hasMore turns false and the scroll listener stops
                        // asking. The adapter is left alone in that case, so earlier rows stay on
                        // screen.
                        if (items.isEmpty()) {
                            hasMore = false;
                        } else {
                            list.addAll(items);
                            // The adapter receives the whole accumulated list, not just the new
                            // page.
                            listAdapter.setData(list);
                        }
                    }
                } else if (activity != null) {
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    // A failed load hides the list and shows the error view, whose retry and
                    // network-settings buttons lead to onClick.
                    showMsg(getString(R.string.error_03_str), true);
                    dismissDialog(false);
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("FragmentBoutique","onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in boutiqueV. The base class's view is
        // returned here, and onViewCreated later passes boutiqueV to setContentView.
        boutiqueV = inflater.inflate(R.layout.fragment_boutique, null);
        // activity is already set at this point, because onAttach runs before onCreateView in the
        // fragment lifecycle.
        densityUtil = new DensityUtil(activity);
        iconHeight = densityUtil.dip2px(70);
        iconWidth = densityUtil.dip2px(40);
        bottomHeight = densityUtil.dip2px(44);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(boutiqueV);
    }

    /**
     * Finds and wires the list, the pull-to-refresh layout, the gift banner views and the error
     * view inside boutiqueV. It must run before any request, because the shared handler uses
     * layout, recyclerView and listAdapter.
     */
    private void initUI() {
        readerApplication = (ReaderApplication) activity.getApplication();
        cacheUtils = CacheStore.getInstance();
        ggid = SharedPrefsHelper.getString(getActivity(), "ggid");

        recyclerView = (RecyclerView)boutiqueV.findViewById(R.id.recycle_view);
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter shares the list instance that the handler fills, and the handler also passes
        // that list back through setData after each page.
        listAdapter = new BoutiqueListAdapter(activity,list,-1);

        recyclerView.setAdapter(listAdapter);

        bgLayout = (RelativeLayout) boutiqueV.findViewById(R.id.bg_layout);
        imageView = (ImageView) boutiqueV.findViewById(R.id.bg_boutique);
        deleteIv = (ImageView) boutiqueV.findViewById(R.id.bg_boutique_delete);

        layout = (PullRefreshLayout)boutiqueV.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes back to page 1 and marks the list for replacement. It also
                // blocks scroll paging until the response arrives, and passes refresh=true to the
                // loader.
                hasMore = true;
                isClear = true;
                isRefreshing = true;
                pn = 1;
                requestData(true);
            }
        });
        layout.setOnAnimationListener(this);


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Paging trigger. With 20 rows, the last visible position 19 plus 1 equals the
                // item count 20, so page pn+1 is requested, unless a request is already running or
                // an empty page was seen. This check runs on every scroll callback, so
                // isRefreshing is set before the request to stop duplicates.
                if(mLayoutManager.findLastVisibleItemPosition()+1 == listAdapter.getItemCount() && !isRefreshing&&hasMore ){
                    isRefreshing = true;
                    pn++;
                    requestData(false);

                }
            }
        });

        //错误信息显示
        errmsgView = (ErrMsgView) boutiqueV.findViewById(R.id.errmsg);
        // The error view's retry and network-settings buttons send their taps to this fragment's
        // onClick.
        errmsgView.setHeadView(getActivity());
        errmsgView.setBackgroundColor(getResources().getColor(R.color._fffff2));
        errmsgView.refreshBt.setOnClickListener(this);
        errmsgView.netSetBt.setOnClickListener(this);


    }

    /**
     * Builds BoutiqueIndexLoader on a new worker thread with the host activity, the shared
     * handler, the constant 0, the current page and the refresh flag. It does nothing once the
     * fragment has no host activity. pn is read only when the thread runs, so callers set pn
     * before calling.
     */
    private void requestData(final boolean refresh) {
        if (getActivity()!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new BoutiqueIndexLoader(activity,handler,0,pn,refresh);
                }
            }).start();
        }

    }

    /**
     * Runs two tasks in a chain. BookHistory runs with the argument 7, and its callback starts
     * GuessLikeTask with ggid and a book id. GuessLikeTask gets the shared handler, so any message
     * it posts there also ends the refresh state and closes the dialog.
     */
    public void requestGuess(final boolean isMustRefresh){// 猜你喜欢
        new BookHistory(new Handler(new Handler.Callback() {
            @SuppressLint("NewApi")
            @Override
            public boolean handleMessage(Message msg) {
                ArrayList<ReadRecord> postList = (ArrayList<ReadRecord>) msg.obj;
                // Falls back to "0" when the history is null or empty; otherwise the first
                // record's book_id is used. bookId is a field, so the last value stays available
                // after the callback.
                bookId = "0";
                if (postList!=null&&!postList.isEmpty()){
                    bookId = String.valueOf(postList.get(0).book_id);
                }
                // ggid is the value cached in initUI, so it can be null if requestGuess runs
                // before setup.
                new GuessLikeTask(activity, handler, isMustRefresh).execute(ggid, bookId);
                return false;
            }
        })).execute(7);

    }

    private void initIconData(List<BookDetail> bookInfos){

        for(int i=0;i<bookInfos.size();i++){
            BookDetail bookInfo = bookInfos.get(i);

            //根据type设置可见性
            if(bookInfo.Type == 0){
                iconList.get(i).setVisibility(View.VISIBLE);
            }else if(bookInfo.Type == 1){
                iconList.get(i).setVisibility(View.GONE);
            }



            switch (i){
                case 0:
                    tv_index_boy1.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_man)
                            .error(R.drawable.ico_boutique_man)
                            .into(iv_boy);
                    break;
                case 1:
                    tv_index_girl1.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_woman)
                            .error(R.drawable.ico_boutique_woman)
                            .into(iv_girl);
                    break;
                case 2:
                    tv_index_sell1.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_sell)
                            .error(R.drawable.ico_boutique_sell)
                            .into(iv_sell);
                    break;
                case 3:
                    tv_index_rank1.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_rank)
                            .error(R.drawable.ico_boutique_rank)
                            .into(iv_rank);
                    break;
                case 4:
                    tv_month.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_month)
                            .error(R.drawable.ico_boutique_month)
                            .into(iv_month);
                    break;
                case 5:
                    tv_topic.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_topic)
                            .error(R.drawable.ico_boutique_topic)
                            .into(iv_topic);
                    break;
                case 6:
                    tv_action.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_activity)
                            .error(R.drawable.ico_boutique_activity)
                            .into(iv_action);

                    iconList.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsAgent.onEvent(activity,"into_welfare_activity");
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 10);
                            intent.putExtra("url", bookInfo.Url);
                            intent.putExtra("title", getString(R.string.activity_tip1));
                            startActivity(intent);

                        }
                    });
                    break;
                case 7:
                    tv_other.setText(bookInfo.recommend);
                    Glide.with(activity)
                            .load(bookInfo.imgUrl)
                            .placeholder(R.drawable.ico_boutique_other)
                            .error(R.drawable.ico_boutique_other)
                            .into(iv_other);
                    iconList.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsAgent.onEvent(activity, "into_discount_zone");
                            Intent intent = new Intent(
                                    activity,
                                    DiscountListActivity.class);
                            startActivity(intent);

                        }
                    });
                    break;
            }


        }


    }

    /**
     * 添加公告flipper到滚动轴
     */
    private void refreshAdvise(){
        if(!adviceList.isEmpty()){
            for(int i=0;i<adviceList.size();i++){
                //通过XMl文件
                final View itemView =LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_advice, null) ;
                TextView adviseTV = ((TextView)itemView.findViewById(R.id.tv_user_advise));
                adviseTV.setText(adviceList.get(i).content!=null?adviceList.get(i).content:"");

                final int position = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adviceList.get(position).type.equals("url")){
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 3);
                            intent.putExtra("url", adviceList.get(position).url);
                            Log.i("activity", adviceList.get(position).url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.alpha_out);

                        }
                        else if (adviceList.get(position).type.equals("down")){
                            activity.startActivity(new Intent(activity, DownLoadCPActivity.class));
                            activity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.alpha_out);
                        }

                    }
                });

                //添加到flipper
                adviseVF.addView(itemView);
            }
            adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity,R.anim.flipper_left_in));
            adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity,R.anim.flipper_left_out));

            vf_user_layout.setVisibility(View.VISIBLE);

            if (adviseVF!=null&&adviseVF.getChildCount()>1){
                adviseVF.startFlipping();
            }else {
                adviseVF.stopFlipping();
            }
        }else {
            vf_user_layout.setVisibility(View.GONE);
        }
    }



    private void getAdvice(){
        try {
            new AdviceTask(activity,new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1002 && msg.obj != null && !((List) msg.obj).isEmpty()) {
                        adviceList = (List<ShareContent>) msg.obj;
                        refreshAdvise();
                    }
                    return false;
                }
            })).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the host activity for building intents and tasks. onDetach clears it, and the shared
     * handler checks it before showing the error view.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Handles taps on the category icons, the error view's buttons and the banner's close button.
     * Each icon logs a statistics event and then opens its screen, some with a slide-in
     * transition. Icons 6 to 8 open the web screen with a page id, a fixed URL and a title string.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_layout1:
                StatisticsAgent.onEventWithLabel(activity, "into_male", "bou_male");
                Intent intent = new Intent();
                // The type extra (1 to 4) tells the target screen which category was opened. Icon
                // 5 opens MonthAreaActivity without it.
                intent.putExtra("type", 1);
                intent.setClass(activity,
                        ChannelDetailActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.icon_layout2:
                StatisticsAgent.onEventWithLabel(activity, "into_female", "bou_female");
                Intent intent1 = new Intent();
                intent1.putExtra("type", 2);
                intent1.setClass(activity,
                        ChannelDetailActivity.class);
                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.icon_layout3:
                StatisticsAgent.onEventWithLabel(activity, "into_all", "bou_all");
                Intent intent3 = new Intent();
                intent3.putExtra("type", 3);
                intent3.setClass(activity,
                        TopicActivity.class);
                activity.startActivity(intent3);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.icon_layout4:
                StatisticsAgent.onEventWithLabel(activity, "into_publish", "bou_publish");
                Intent intent2 = new Intent();
                intent2.putExtra("type", 4);
                intent2.setClass(activity,
                        MonthAreaActivity.class);
                activity.startActivity(intent2);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.icon_layout5:
                StatisticsAgent.onEventWithLabel(activity, "into_monthly", "bou_monthly");
                startActivity(new Intent(activity,
                        MonthAreaActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.icon_layout6://专题活动
                StatisticsAgent.onEventWithLabel(activity, "into_specialtopic_activity", "bou_specialtopic_activity");
                Intent activityIntent = new Intent(activity,
                        WebActivity.class);
                activityIntent.putExtra("pageid", 7);
                activityIntent.putExtra("url", "http://apk.reader.example/apkinfo/ActivityInf/activityList");
                activityIntent.putExtra("title", getString(R.string.more_activity));
                startActivity(activityIntent);
                break;
            case R.id.icon_layout7://福利活动
                StatisticsAgent.onEvent(activity, "into_welfare_activity");
                Intent welfareActivityIntent = new Intent(activity,
                        WebActivity.class);
                welfareActivityIntent.putExtra("pageid", 10);
                welfareActivityIntent.putExtra("url", "http://192.168.172.72:81/index.php?m=ApkRedEnvelope&a=index&wsto=0");
                welfareActivityIntent.putExtra("title", getString(R.string.activity_tip1));
                startActivity(welfareActivityIntent);
                break;
            case R.id.icon_layout8:
                StatisticsAgent.onEvent(activity, "into_suspense_paranormal_zone");
                Intent otherIntent = new Intent(activity,
                        WebActivity.class);
                otherIntent.putExtra("pageid", 11);
                otherIntent.putExtra("url", "http://reader.example/index.php?m=ApkHorrorSuspense&a=index");
                otherIntent.putExtra("title", getString(R.string.tv_other));
                startActivity(otherIntent);
                break;
            case R.id.read_net_setting:
                Intent intent4 = new Intent();
                // API levels above 10 open the wireless settings by action name. Older levels name
                // the settings component directly and use the VIEW action.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    intent4 = new Intent(
                            "android.settings.WIRELESS_SETTINGS");
                } else {
                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent4.setComponent(comp);
                    intent4.setAction("android.intent.action.VIEW");
                }
                startActivity(intent4);
                break;
            case R.id.read_errmsg_refresh:
                // The error view is hidden first. loading is set before showDialog, because
                // showDialog ignores calls while loading is false. The request keeps the current
                // pn and isClear, so the page that arrives is handled like any other.
                if (errmsgView.getVisibility()==View.VISIBLE){
                    errmsgView.setVisibility(View.GONE);
                }
                loading = true;
                requestData(true);
                showDialog();
                break;
            case R.id.bg_boutique_delete:
                // Closing the banner only hides it. The stored gift flag stays on, so a later
                // onResume can show the banner again.
                if (bgLayout.getVisibility() == View.VISIBLE)
                bgLayout.setVisibility(View.GONE);
                break;
        }
    }


    private void showDialog(){
        // The dialog is created on first use and reused on later calls. It is shown only if it
        // isn't already showing.
        if (loading){
            if(readerDialog==null){

                String msg = getActivity().getString(R.string.boutique_refresh);
                readerDialog = new CommonDialog(getActivity(), R.style.readerDialog,1,msg);
            }
            if(!readerDialog.isShowing()){
                readerDialog.show();
            }
        }

    }

    /**
     * Clears loading and closes the dialog if it is showing. With animation true, the dialog
     * closes 3000 ms later through a new Handler on the calling thread, and readerDialog is read
     * again at that moment. The shared handler passes false, so results close it at once.
     */
    private void dismissDialog(boolean animation){
        loading = false;
        if(readerDialog!=null&&readerDialog.isShowing()){
            if (animation){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        readerDialog.dismiss();
                    }
                }, 3000);
            }else {
                readerDialog.dismiss();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart("boutique");
        // The gift list is reloaded on each resume while the stored "gift" flag under "activity"
        // is true. refreshGiftList and a tap on the banner turn that flag off.
        if (SharedPrefsHelper.getBoolean(activity, "activity", "gift")){
            getActivityList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("boutique");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 32021 answered with result 20232 sends the user to MainActivity with index
        // 0.
        if(requestCode==32021&&resultCode==20232){
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the message only when the error view is GONE (8). A second error while the view is
     * visible keeps the first text.
     */
    public void showMsg(String msg,boolean isAlert){
        if(errmsgView.getVisibility()==8){
            errmsgView.SetMsgText(msg, isAlert);
            errmsgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showData() {
        // Content stays hidden from here until the shared handler's first message calls
        // setContentShown(true). Setup runs before the page 1 request, which uses refresh=false.
        setContentShown(false);
        initUI();
        requestData(false);
        // isInit is set only after the first request has been started.
        isInit = true;
    }

    private void addView(List<BookCategory> bookInfos) {
        if(activity!=null){
            if(labelContent.getChildCount()>0){
                labelContent.removeAllViews();
            }
            for (int i = 0; i < bookInfos.size();i++){
                final BookCategory bookCategory = bookInfos.get(i);
                View listItemView  = LayoutInflater.from(activity).inflate(R.layout.boutique_list_item,null);
                final TextView text = (TextView) listItemView.findViewById(R.id.label_type);
                RecyclerView recyclerView = (RecyclerView) listItemView.findViewById(R.id.recycle_view);

                text.setText(bookCategory.LidName);


                final List<BookDetail> bookInfo = bookCategory.Book;

                recyclerView.setLayoutManager(new FullyLinearLayoutManager(activity));
                final SortBookAdapter adapter = new SortBookAdapter(activity,bookInfo);
                adapter.setItemClickListener(new SortBookAdapter.SortBookItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        StatisticsAgent.onEventWithLabel(activity, "click_region", "title:" + String.valueOf(text));

                        Intent intent=new Intent();
                        intent.setClass(getActivity(), BookDetailActivity.class);
                        intent.putExtra("bookInfo",(Serializable) bookInfo.get(position));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.alpha_out);
                    }
                });
                recyclerView.setAdapter(adapter);

                labelContent.addView(listItemView);


                View view = new TextView(getActivity());
                view.setBackgroundResource(R.color.login_bg);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20);
                labelContent.addView(view,layoutParams);
            }
        }

    }


    @Override
    public void onAnimationFinished() {

    }


    public PopupWindow getPopupWindow() {
        return popupWindow;
    }


    /**
     * 刷新请求活动礼物界面
     */
    private void refreshGiftUI(){
        // Sets the banner images and turns a tap on the banner into a one-time claim. The tap
        // clears the stored flag so onResume stops reloading gifts, hides the banner and resets
        // the user center's gift state to 0. The call through MainActivity is wrapped in try, so a
        // different host or a null fragment only logs the exception.
        deleteIv.setImageResource(R.drawable.icon_bookslef_close);
        imageView.setImageResource(R.drawable.icon_bookself_activity);

        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatisticsAgent.onEvent(activity,"click_MondayActivity_grab");
                SharedPrefsHelper.putBoolean(activity,"activity","gift",false);
                bgLayout.setVisibility(View.GONE);
                try {
                    ((MainActivity)activity).getBookStoreFragment().getFragmentUserCerterNew().setGiftState(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * @param activityId 活动ID
     */
    private void obtainActvityGift(int activityId){
        try{
            // ggid is read again from preferences here, because sign-in may have changed since
            // initUI cached it.
            ggid = SharedPrefsHelper.getString(getActivity(), "ggid");
        }catch (Exception e){
            e.printStackTrace();
        }
        // When signed in, runs ActivityGiftTask with ggid and the activity id. Code 1004 with true
        // shows the banner and wires its click, code 1005 with false hides it, and other codes
        // change nothing. When not signed in, the login screen opens with frompage set to
        // "usercenter".
        if ((ggid!=null) &&(!TextUtils.isEmpty(ggid))){

            try {
                new ActivityGiftTask(activity,new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        switch (msg.what){
                            case 1004:
                                if(msg.obj!=null&&((Boolean) msg.obj)){
                                    bgLayout.setVisibility(View.VISIBLE);

                                    refreshGiftUI();
                                }
                                break;
                            case 1005:
                                if(msg.obj!=null&&(!(Boolean)msg.obj)){
                                    bgLayout.setVisibility(View.GONE);
                                }
                                break;

                            default:
                                break;
                        }

                        return false;
                    }
                }) ,ggid,String.valueOf(activityId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Intent intent = new Intent(activity,UserLoginActivity.class);
            intent.putExtra("frompage", "usercenter");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
        }


    }

    public void getActivityList(){
        // This local ggid hides the field, so the field keeps its earlier value.
        String ggid = SharedPrefsHelper.getString(getActivity(),"ggid");
        // With no ggid nothing is loaded, and the banner and the stored flag stay as they are.
        // Result code 1003 hands the list to refreshGiftList.
        if (ggid!=null&&!ggid.equals("")){
            new ActivityGiftLoadTask(activity,new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what ==1003){
                        activityGiftList = (List<ActivityItem>) msg.obj;
                        refreshGiftList();
                    }
                    return false;
                }
            })).execute(ggid);
        }


    }

    /***
     * 刷新礼包数量背景
     */
    private void refreshGiftList(){
        // An empty or missing list clears the stored flag, resets the user center's gift state to
        // 0 and hides the banner. The cast to MainActivity sits inside try, so a failure there
        // only logs and the banner is still hidden.
        if (activityGiftList==null || activityGiftList.isEmpty()){
            SharedPrefsHelper.putBoolean(activity, "activity", "gift", false);
            try {
                ((MainActivity)activity).getBookStoreFragment().getFragmentUserCerterNew().setGiftState(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bgLayout.setVisibility(View.GONE);

        }else {
            ActivityItem item = null;
            boolean hadWeekGift = false;
            // Looks for the activity whose id is "10". The loop breaks on the match, so item still
            // holds it afterwards. For example, ids "3", "10", "12" stop at index 1 and lead to
            // obtainActvityGift(10). Without a match nothing changes.
            for (int i = 0; i < activityGiftList.size() ; i++) {
                item = activityGiftList.get(i);
                if ("10".equals(item.id)){
                    hadWeekGift = true;
                    break;
                }
            }
            if (hadWeekGift){
                obtainActvityGift(Integer.parseInt(item.id));
            }


        }
    }

}
