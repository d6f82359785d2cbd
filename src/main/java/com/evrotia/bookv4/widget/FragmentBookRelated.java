/*
 * Shows the content of a book-detail page that is not the book itself. Related books appear as
 * swipeable pages of up to three, with dot indicators. A "listen casually" list of voice clips
 * plays through MusicService. Background tasks report through the handler: message 3 carries
 * related books, 1012 carries voice clips and 1002 carries rank items; the handler fills the
 * shared lists and refreshes the views. A click on a clip marks its row as loading and starts
 * MusicService. The service's "sendPlay" broadcast (message 1003) comes back through the receiver
 * to the handler, which marks the row as playing; the receiver is registered only between onResume
 * and onPause.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntroRelateAdapter;
import unnamed.RewardRankAdapter;
import unnamed.VoiceInformalAdapter;
import unnamed.BookDetail;
import unnamed.PlugPackageInfo;
import unnamed.RewardRankItem;
import unnamed.VoiceInformal;
import unnamed.DisplayHelper;
import unnamed.BookRelatedTask;
import unnamed.VoiceInformalTask;
import unnamed.StatisticsAgent;

public class FragmentBookRelated extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ReaderGallery gl_relate_book;
    private LinearLayout ll_book_related_dot, relate_more_book, voiceMoreLo;
    private BookDetailActivity activity;
    private IntroRelateAdapter introRelateAdapter;
    private RelativeLayout relatedTipsTv;
    /**
     * Holds a copy of the books from message 3; refreshUI splits it into pages and leaves it null.
     */
    private List<BookDetail> relatedBookList = null;
    /**
     * Pages of at most three books. IntroRelateAdapter holds this same list object, so it is
     * cleared and refilled in place, never replaced.
     */
    private List<List<BookDetail>> lists = new ArrayList<List<BookDetail>>();
    private RewardRankAdapter adapter;
    /**
     * Dot indicators whose view id equals their page index; setDotSelect matches on that id.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private View listV;
    private BookRelatedTask bookRelatedUtil;
    private ListView Informallv;
    private VoiceInformalTask voiceInformalUtil;//随便听听工具类
    private VoiceInformalAdapter voiceAdapter;
    private List<VoiceInformal> voiceLists = new ArrayList<VoiceInformal>();//随便听听的数据
    /**
     * Row most recently selected. clearAllSelect resets it to 0, so after a reset a click on row 0
     * goes through the same-row branch in onItemClick.
     */
    private int myPosition = 0;//点击位置的序号
    /**
     * False from startPlayer until one second passes or a 1003 message arrives; while false, list
     * clicks are ignored.
     */
    private boolean isListClick = true;//定义是否可点击

    private View mainView;
    private List<RewardRankItem> rankList;
    /**
     * Row index reported by the last MusicService broadcast; compared with myPosition before a row
     * is marked as playing.
     */
    private int serviceIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.onAttach runs before onCreate, so activity is normally set here; each request
        // returns early when the activity or its bookInfo is missing.
        requestData();
        requestList();
        requestVoiceList();
    }

    /**
     * 请求网络数据
     */
    private void requestList() {
        if (activity == null)
            return;
        if (activity.bookInfo != null) {
            // Its result is posted to handler rather than returned.
            new BookRelatedTask(activity, handler, activity.bookInfo.BookId).execute();
        }
    }

    /**
     * 随便听听
     */
    private void requestVoiceList() {
        // The non-null check on voiceInformalUtil keeps this request to one per fragment instance.
        if (activity == null || activity.bookInfo == null || voiceInformalUtil != null) {
            return;
        }
        voiceInformalUtil = new VoiceInformalTask(activity, handler);
        voiceInformalUtil.execute(new String[]{activity.bookInfo.BookId + "", "1", "2"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_book_related, container, false);
        initUI();
        return mainView;
    }

    /**
     * 初始化界面
     */
    private void initUI() {

        relate_more_book = (LinearLayout) mainView.findViewById(R.id.relate_more_book);
        relatedTipsTv = (RelativeLayout) mainView.findViewById(R.id.tv_book_related_tips_lo);
        listV = mainView.findViewById(R.id.lo_reward_rank);
        ll_book_related_dot = (LinearLayout) mainView.findViewById(R.id.ll_book_related_dot);
        gl_relate_book = (ReaderGallery) mainView.findViewById(R.id.gl_relate_book);

        relate_more_book.setOnClickListener(this);
        gl_relate_book.setViewPager(activity.viewPager);
        gl_relate_book.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the gallery hides the swipe hint shown by setUserVisibleHint. Returning
                // false lets the gallery still handle the touch.
                relate_more_book.setVisibility(View.GONE);
                return false;
            }
        });
        gl_relate_book.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The gallery position is the page index, which equals the dot's id.
                setDotSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds the adapter here only when one already exists, as when the view is recreated
        // after data arrived. On first creation this is skipped and refreshUI creates it.
        if (introRelateAdapter != null) {
            introRelateAdapter = new IntroRelateAdapter(gl_relate_book, activity, lists);
            gl_relate_book.setAdapter(introRelateAdapter);
        }

        //随便听听控件
        voiceMoreLo = (LinearLayout) mainView.findViewById(R.id.lo_voice_more);
        Informallv = (ListView) mainView.findViewById(R.id.lv_informal);
        Informallv.setOnItemClickListener(this);
        voiceAdapter = new VoiceInformalAdapter(activity, voiceLists);
        Informallv.setAdapter(voiceAdapter);
        Informallv.setFocusable(false);
        relate_more_book.requestFocus();
        relate_more_book.setFocusable(true);
        voiceMoreLo.setOnClickListener(this);
    }

    private void requestData() {
        if (activity == null || handler == null)
            return;
        BookDetail bookInfo = activity.bookInfo;
    }

    /**
     * Created in a field initializer, so it runs messages on the thread that created the fragment.
     * Returning false still lets Handler.handleMessage run after the callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The view is updated only if the reported row is still the selected one, so a
                // broadcast for an earlier click changes nothing; clicks are re-enabled either
                // way.
                case 1003:
                    isListClick = true;
                    if (myPosition == serviceIndex) {
                        voiceLists.get(myPosition).isLoading = false;
                        for (int i = 0; i < voiceLists.size(); i++) {
                            voiceLists.get(i).isPlay = false;
                        }
                        voiceLists.get(myPosition).isPlay = true;
                        voiceAdapter.notifyDataSetChanged();
                    }
                    // 继续处理消息中可能附带的列表数据
                case 1012: {
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<VoiceInformal> temp = (List<VoiceInformal>) msg.obj;
                        voiceLists.clear();
                        voiceLists.addAll(temp);
                        voiceAdapter.notifyDataSetChanged();
                    }
                } break;

                // A non-empty result is copied; a null or empty one hides the tips layout.
                // refreshUI runs in both cases.
                case 3:
                    if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                        relatedBookList = new ArrayList<BookDetail>();
                        @SuppressWarnings("unchecked")
                        List<BookDetail> list = (List<BookDetail>) msg.obj;
                        relatedBookList.addAll(list);
                    }
                    else {
                        relatedTipsTv.setVisibility(View.GONE);
                    }
                    refreshUI();
                    break;
                // Stores the rank items; refreshFanRankUI builds its adapter from them.
                case 1002:
                    @SuppressWarnings("unchecked")
                    List<RewardRankItem> list = (List<RewardRankItem>) msg.obj;
                    rankList = list;
                    refreshFanRankUI();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BookDetailActivity, or this cast throws ClassCastException.
        this.activity = (BookDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        // With activity null, the request methods and refreshUI skip their work.
        this.activity = null;
        super.onDetach();
    }

    /**
     * 刷新ui
     */
    private void refreshUI() {
        if (activity != null) {
            lists.clear();
            // Worked example: 7 books give pages [0,3), [3,6) and [6,7), so there are 3 pages.
            // Each page is a subList view of the copied list.
            while (relatedBookList != null && relatedBookList.size() > 0) {
                if ((relatedBookList.size() > 3)) {
                    lists.add(relatedBookList.subList(0, 3));
                    relatedBookList = relatedBookList.subList(3, relatedBookList.size());
                }
                else {
                    lists.add(relatedBookList.subList(0, relatedBookList.size()));
                    relatedBookList = null;
                }
            }
            // Dots appear only when there is more than one page.
            if (lists.size() > 1) {
                ll_book_related_dot.setVisibility(View.VISIBLE);
                addDotView();
            }
            else {
                ll_book_related_dot.setVisibility(View.GONE);
            }
            // The first data creates the adapter; later data only notifies it.
            if (introRelateAdapter == null) {
                introRelateAdapter = new IntroRelateAdapter(gl_relate_book, activity, lists);
                gl_relate_book.setAdapter(introRelateAdapter);
            }
            else {
                introRelateAdapter.notifyDataSetChanged();
            }
        }
        // Highlights the first dot after every refresh.
        if (introRelateAdapter != null) {
            setDotSelect(0);
        }
    }

    /**
     * 添加圆点布局
     */
    private void addDotView() {
        ll_book_related_dot.removeAllViews();
        // The dot size and its left margin both come from the dp_5 dimension.
        int width = (int) activity.getResources().getDimension(R.dimen.dp_5);
        int marginLeft = (int) activity.getResources().getDimension(R.dimen.dp_5);
        for (int i = 0; i < lists.size(); i++) {
            ImageView img = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(marginLeft, 0, 0, 0);
            img.setLayoutParams(layoutParams);
            img.setBackgroundResource(R.drawable.shape_dot_bg);
            img.setId(i);
            imageViews.add(img);
            ll_book_related_dot.addView(img);
        }
    }

    /**
     * 设置圆点的选中状态
     *
     * @param index
     */
    private void setDotSelect(int index) {
        for (int i = 0; i < imageViews.size(); i++) {
            // Integer.valueOf boxes the id and it is unboxed again, so the comparison is numeric.
            if (index == Integer.valueOf(imageViews.get(i).getId())) {
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_select);
            }
            else {
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_bg);
            }
        }
    }

    /**
     * 刷新ui
     */
    private void refreshFanRankUI() {
        // Only the first call builds the adapter, with the rank list held at that moment.
        if (adapter == null) {
            adapter = new RewardRankAdapter(activity, listV, rankList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart("bookRelate");
        // Registration here must stay paired with unregisterReceiver in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        activity.registerReceiver(message, new IntentFilter("sendPlay"));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("bookRelate");
        // Leaving the page stops playback and clears every row's flags.
        stopPlayerRefresh();
        activity.unregisterReceiver(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 根据第一次是否使用过左右滑动引导页判断是否显示引导页
        if (isVisibleToUser && DisplayHelper.getInstance(activity).getBoolean("relatemorefirst", true) && lists != null && lists.size() > 1) {
            relate_more_book.setVisibility(View.VISIBLE);
            // After 10 ms the slide-in animation is attached and the flag is saved.
            relate_more_book.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.relate_anim_left);
                    relate_more_book.setAnimation(animation);
                    DisplayHelper.getInstance(activity).putBoolean("relatemorefirst", false);
                }
            }, 10);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With the voice plugin installed, this opens it through its implicit action.
            // Otherwise a toast is shown and the plugin list opens. The transition is applied in
            // both cases.
            case R.id.lo_voice_more:
                if (checkVoiceBookPlugin()) {
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setAction("com.evrotia.voicebook.main");
                    startActivity(intent);
                }
                else {
                    Toast.makeText(activity, R.string.need_intall_voicebook, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, PlugListActivity.class);
                    activity.startActivity(intent);
                }
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    private boolean checkVoiceBookPlugin() {
        // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PlugPackageInfo> packageInfoList = new ArrayList<PlugPackageInfo>();
        for (PackageInfo packageInfo : packages) {
            String pakageName = packageInfo.packageName;
            // Collects packages that share the "com.evrotia" user id, leaving out this app, then
            // searches them by name for the voice plugin.
            if ("com.evrotia".equals(packageInfo.sharedUserId) && !"com.evrotia.bookv4".equals(pakageName)) {
                PlugPackageInfo info = new PlugPackageInfo();
                info.setPakageName(pakageName);
                packageInfoList.add(info);
            }
        }
        if (packageInfoList != null && packageInfoList.size() > 0) {
            for (PlugPackageInfo info : packageInfoList) {
                if ("com.evrotia.voicebookplugin".equals(info.getPakageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_informal:
                if (!isListClick)
                    return;
                // A different row is selected and played. For the same row, playback stops if it
                // is running; otherwise it starts again unless the row is still loading.
                if (myPosition != position) {
                    // 调用播放器播放不同的声音文件
                    refreshSelect(position);
                    startPlayer();
                }
                else {
                    // 控制播放器停止或者播放相同的文件
                    if (MusicService.player != null && MusicService.player.isPlaying()) {
                        // Playback is stopped and all row flags are cleared, so a later click on
                        // the same row plays it again.
                        MusicService.stopPlayback();
                        clearAllSelect();
                    }
                    else {
                        if (!voiceLists.get(position).isLoading) {
                            refreshSelect(position);
                            startPlayer();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // 界面停止播放时停止播放器并刷新界面
    private void stopPlayerRefresh() {
        // stopPlayback is called only when a player exists; the row flags are cleared in either
        // case.
        if (MusicService.player != null) {
            MusicService.stopPlayback();
        }
        clearAllSelect();

    }

    /**
     * Clears every row's flags, then marks only the target row as loading and pop. isPlay is set
     * later, when message 1003 confirms playback.
     */
    private void refreshSelect(int position) {
        for (int i = 0; i < voiceLists.size(); i++) {
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }

        voiceLists.get(position).isLoading = true;
        voiceLists.get(position).isPop = true;
        voiceAdapter.notifyDataSetChanged();
        myPosition = position;
    }

    private void startPlayer() {
        // Locks the list, then sends the row's position and AudioUrl to MusicService. The same
        // handler unlocks clicks after 1000 ms in case no 1003 message arrives.
        isListClick = false;
        Intent intent = new Intent(activity, MusicService.class);
        intent.putExtra("position", myPosition);
        intent.putExtra("path", voiceLists.get(myPosition).AudioUrl);
        activity.startService(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isListClick = true;
            }
        }, 1000);
    }

    /**
     * Clears all rows' flags and redraws the list.
     */
    private void clearAllSelect() {
        for (int i = 0; i < voiceLists.size(); i++) {
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }
        voiceAdapter.notifyDataSetChanged();
        myPosition = 0;
    }

    // 接收MusicService发出的播放状态广播
    private BroadcastReceiver message = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() must be non-null here. A missing "message" reads as 0, and only 1003 is
            // acted on.
            int msg = intent.getExtras().getInt("message");
            if (msg == 1003) {
                serviceIndex = intent.getExtras().getInt("position");
                handler.sendEmptyMessage(1003);
            }
        }
    };
}
