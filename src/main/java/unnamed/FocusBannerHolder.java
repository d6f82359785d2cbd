/*
 * Shows a looping, auto-advancing image banner of BookDetail entries inside a RecyclerView row,
 * with one indicator dot per entry. setItems drives the setup: it clears old dots and any pending
 * scroll, sizes the banner, hands the list to BannerPagerAdapter and jumps to page 499. Pager page
 * numbers are reduced modulo the list size wherever an entry or a dot is needed. A touch listener
 * decides during each gesture whether the pager or its ancestors get the events. A tap on a page
 * reaches openItem, which opens a screen chosen by the entry's typeSort.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FocusBannerHolder extends RecyclerView.ViewHolder implements ChildViewPager.onSimpleClickListener, View.OnClickListener {

    private Activity activity;
    private int screenWidth;
    private View rootView;

    private ChildViewPager viewPager;
    private BannerPagerAdapter adapter;

    private int pageHeight;
    private List<BookDetail> items;
    private LinearLayout pointsLayout;
    private int initialPage = 1;
    private ArrayList<ImageView> indicators = new ArrayList<ImageView>();

    private GestureDetector gestureDetector;
    private boolean horizontalSwipe = true;
    private float downX;
    private float downY;
    private float sumX;
    private float sumY;

    /**
     * Treats a fling as consumed only when its start and end x values are exactly equal.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return (e2.getX() - e1.getX()) == 0;
        }
    };


    /**
     * Advances the banner by one page. scrollToNext reposts this task, so once started it repeats
     * every 5000 ms until it is removed.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
        }
    };

    /**
     * This Handler is built without a Looper, so it posts to the thread that constructs the
     * holder. Its callback acts on no message code, and it is used here for postDelayed and
     * removeCallbacks.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                default:
                    break;
            }
            return false;
        }
    });
    private FrameLayout loopLayout;

    @Override
    public void onClick(View v) {
    }

    public FocusBannerHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();

        initViews();

    }

    private void initViews() {

        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        loopLayout = (FrameLayout) rootView.findViewById(R.id.lo_1);
        adapter = new BannerPagerAdapter();
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        viewPager.setOnSimpleClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean pageFlag = false;

            @Override
            public void onPageSelected(int arg0) {
                // Maps the virtual page to an entry and its dot; items must be non-empty here. For
                // example, with 5 entries, page 499 gives 499 % 5 = 4.
                int point = arg0 % items.size();
                updateIndicator(point);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        gestureDetector = new GestureDetector(activity, gestureListener);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Feeds every event to the pager's own gesture detector before the direction check
                // below.
                viewPager.getGestureDetector().onTouchEvent(event);

                float newX = event.getRawX();
                float newY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sumX = 0;
                        sumY = 0;
                        downX = newX;
                        downY = newY;
                        // falls through: a fresh press is handled like a horizontal move
                    case MotionEvent.ACTION_MOVE:
                        // Distances are measured from the last point that was judged horizontal.
                        // For example, a move of (10, 2) gives sums of 10 and 2 and keeps the
                        // gesture. A following move of (1, 15) gives sums of 11 and 17 and hands
                        // the gesture to the parent.
                        final float xDiffMove = Math.abs(newX - downX);
                        final float yDiffMove = Math.abs(newY - downY);
                        sumX += xDiffMove;
                        sumY += yDiffMove;
                        // Uses a tolerance because the sums are floats. A tie counts as
                        // horizontal, which is why a fresh press, with both sums at 0, claims the
                        // gesture.
                        boolean isEqual = Math.abs(sumX - sumY) < 0.00001f;
                        if (sumX > sumY || isEqual) {
                            horizontalSwipe = true;
                            downX = newX;
                            downY = newY;
                            // Asks the parent and its ancestors not to intercept, so the enclosing
                            // list cannot take over a horizontal swipe.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            horizontalSwipe = false;
                            // Lets the ancestors intercept again, so a mostly vertical drag can
                            // scroll the enclosing list.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // Returning false leaves the event to the pager's normal touch handling.
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                        // Releases the claim made during the move, so later gestures are
                        // intercepted by the parent as usual.
                        if (horizontalSwipe) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }


        });
    }

    public void setItems(List<BookDetail> items) {

        // indicators is created at its declaration, so this block runs on every call. Stopping
        // auto-scroll first keeps a second setItems call from leaving two scroll chains posted.
        if (indicators != null) {
            indicators.clear();
            pointsLayout.removeAllViews();
            stopAutoScroll();
        }

        this.items = items;
        if (this.items != null && this.items.size() > 0) {
            // The dots are built before the adapter and the page are set, because page selection
            // indexes into them.
            layoutBanner();
            adapter.setData(this.items);
            // setData must come before setAdapter because instantiateItem reads the list once the
            // pager lays out its pages.
            viewPager.setAdapter(adapter);
            // Starts far from page 0 so the user can also swipe backward. Which entry shows first
            // depends on the list size; for example, 3 entries give 499 % 3 = 1.
            viewPager.setCurrentItem(499);
            // A single entry is shown without auto-scroll. A null or empty list leaves no dots and
            // no scrolling.
            if (this.items.size() > 1) {
                startAutoScroll();
            }
        }

    }


    void addIndicators() {
        for (int i = 0; i < items.size(); i++) {
            ImageView img = new ImageView(activity);
            img.setBackgroundResource(R.drawable.indicator);
            // Adds one dot per entry, with margins of 10 pixels on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            pointsLayout.addView(img, params);
            indicators.add(img);
        }
    }

    public void startAutoScroll() {
        scrollHandler.postDelayed(autoScrollTask, 5000);
    }

    public void stopAutoScroll() {
        scrollHandler.removeCallbacks(autoScrollTask);
    }

    private void scrollToNext() {
        if (items != null && items.size() > 0) {
            int currentPosition = viewPager.getCurrentItem();
            int realPosition = currentPosition % items.size();
            // getCount is Integer.MAX_VALUE, so moving one page forward keeps the loop going
            // without wrapping back to the start.
            viewPager.setCurrentItem(currentPosition + 1);
            scrollHandler.postDelayed(autoScrollTask, 5000);
        } else {
            // With no entries, the chain ends here instead of reposting itself.
            scrollHandler.removeCallbacks(autoScrollTask);
        }

    }

    private void updateIndicator(int point) {

        // point must be below the dot count. The modulo in onPageSelected keeps it there as long
        // as the dots were built from the same list.
        if (indicators.size() > 0) {
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setImageResource(R.drawable.indicator);
            }
            indicators.get(point).setImageResource(R.drawable.indicator_focused);
        }
    }

    /**
     * Sizes the banner to a height of a third of the screen width.
     */
    void layoutBanner() {
        // computeSize also creates the dots, so it must run before updateIndicator(0) highlights
        // the first one.
        computeSize();
        updateIndicator(0);
        ViewGroup.LayoutParams params = loopLayout.getLayoutParams();
        params.height = pageHeight;
        params.width = -1;
        loopLayout.setLayoutParams(params);
    }

    void computeSize() {
        pageHeight = screenWidth / 3;
        addIndicators();
    }

    @Override
    public void setOnSimpleClickListenr(int position) {
        // position is the pager's virtual page, and it is reduced modulo the list size to pick the
        // entry.
        int point = position % items.size();
        BookDetail item = items.get(point);
        if (item != null) {
            openItem(activity, items.get(point));
        }
    }

    public static void openItem(Activity activity, BookDetail bookDetail) {
        // Dispatches on typeSort: "0" opens book detail, "1" and "4" open web pages, "2" opens
        // sign-in or login, "3" opens a WebActivity page with pageid 4, "5" opens
        // MonthAreaActivity, "6" opens MonthDetailActivity, and "7" is handed to
        // AppConfig.openLink. Any other value does nothing. The first four comparisons call equals
        // on typeSort, so it must not be null there.
        if (bookDetail.typeSort.equals("0")) {
            StatisticsAgent.onEvent(activity, "click_focus_book");
            Intent intent = new Intent();
            intent.putExtra("bookInfo", bookDetail);
            intent.setClass(activity, BookDetailActivity.class);
            // The result returns to the activity's onActivityResult with request code 32021, the
            // same code GuessLikeView uses for this screen.
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (bookDetail.typeSort.equals("1")) {
            StatisticsAgent.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("pageid", 9);
            intent.putExtra("url", bookDetail.url);
            // A blank title falls back to the book name.
            intent.putExtra("title", DateTextUtils.isBlank(bookDetail.title) ? bookDetail.BookName : bookDetail.title);
            intent.putExtra("scsid", bookDetail.scsid);
            intent.putExtra("bookid", bookDetail.BookId);
            activity.startActivity(intent);
        } else if (bookDetail.typeSort.equals("2")) {
            StatisticsAgent.onEvent(activity, "click_focus_signin");
            String ggid = SharedPrefsHelper.getString(activity, "ggid");
            // The stored ggid decides the target screen; both null and empty lead to login.
            if (ggid != null && !ggid.equals("")) {
                Intent intent = new Intent(activity, UserAttendanceActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (bookDetail.typeSort.equals("3")) {
            StatisticsAgent.onEvent(activity, "click_focus_charge");
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageid", 4);
            bundle.putString("from", "user_center");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (bookDetail.typeSort.equals("4")) {
            StatisticsAgent.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("pageid", 10);
            intent.putExtra("url", bookDetail.url);
            intent.putExtra("title", DateTextUtils.isBlank(bookDetail.title) ? bookDetail.BookName : bookDetail.title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("5".equals(bookDetail.typeSort)) {
            // 月刊
            StatisticsAgent.onEventWithLabel(activity, "into_monthly", "boutique_top");
            activity.startActivity(new Intent(activity, MonthAreaActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("6".equals(bookDetail.typeSort)) {//跳转到指定的期刊
            AreaInfo areaInfo = new AreaInfo();
            // The book id is reused as the area_id of the entry to open.
            areaInfo.area_id = String.valueOf(bookDetail.BookId);
            Intent intent = new Intent(activity, MonthDetailActivity.class);
            intent.putExtra("data", areaInfo);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("7".equals(bookDetail.typeSort)) {
            AppConfig.openLink(bookDetail.url);
        }
    }

    /**
     * Builds the banner pages. getCount is Integer.MAX_VALUE and each position is reduced modulo
     * the list size, so the same entries repeat. Each page is a freshly inflated view that also
     * serves as its own key: isViewFromObject matches it by identity, and destroyItem removes it.
     */
    public class BannerPagerAdapter extends BasePagerAdapter {
        private List<View> viewList;
        private HashMap<Integer, View> viewCache;
        private List<BookDetail> items;
        private ImageView unusedImage;
        private RelativeLayout unusedRelative;

        public BannerPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        public BannerPagerAdapter() {
            viewCache = new HashMap<Integer, View>();
        }

        public void setData(List<BookDetail> items) {
            this.items = items;
        }

        public int realSize() {
            return items.size();
        }

        public List<BookDetail> getData() {
            return items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            view = LayoutInflater.from(activity).inflate(R.layout.item_boutique_gallery_iv, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.gallery_iv);
            Glide.with((Activity) activity).load(items.get(position % items.size()).Webface).placeholder(R.drawable.img_default_2)
                    .error(R.drawable.img_default_2).into(img);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is rebuilt whenever the adapter
            // reports a data change.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

}
