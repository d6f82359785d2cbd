/*
 * Drives a horizontal pager of featured books inside a given root view, showing an empty-state
 * view instead when there are no books. The constructor looks up the views and wires the pager.
 * setScrollableLayout must be called before setBooks, which hands the list to the inner
 * TopShelfPagerAdapter, reattaches it and switches between the main and empty layouts. Each page
 * shows a book's cover, a blurred copy of it as background, its name and its detail text. A touch
 * listener keeps the enclosing parent from stealing mostly horizontal drags, and a tap on a page
 * opens BookDetailActivity for that book.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TopShelfHolder implements View.OnClickListener, ChildViewPager.onSimpleClickListener {

    private Activity activity;
    private FrameLayout mainLayout;
    private View rootView;
    private LayoutInflater inflater;
    private LinearLayout pointLayout;
    private ChildViewPager viewPager;
    private View placeholderView;

    private ScrollableLayout scrollableLayout;

    private TopShelfPagerAdapter pagerAdapter;

    private List<BookDetail> books;

    private ArrayList<View> pageViews;

    private ArrayList<ImageView> indicatorViews;

    int currentPosition;

    private int mainHeight;

    private int mode;

    private boolean pendingFlag;

    private boolean contentLoaded;

    private Drawable placeholderDrawable;

    private View emptyLayout;


    /**
     * Read once from DisplayHelper at construction.
     */
    int screenWidth;

    public TopShelfHolder(Activity activity, View rootView, int mode){
        this.activity = activity;
        this.rootView = rootView;
        this.mode = mode;
        screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews(){
        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_main);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        pagerAdapter = new TopShelfPagerAdapter();
        viewPager.setOnSimpleClickListener(this);
        // Up to three pages on either side of the current one stay attached, and pages are spaced
        // 20 pixels apart.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(20);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean selected = false;

            @Override
            public void onPageSelected(int position) {
                position = position % (books.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // gestureListener is set by a field initializer, so it already has its value when the
        // constructor calls this method, even though it is declared further down.
        gestureDetector = new GestureDetector(activity, gestureListener);
        // Keeps the parent from intercepting while the drag is mostly horizontal
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is also fed to the pager's own gesture detector before the drag is
                // measured; the detector's return value is not used.
                viewPager.getGestureDetector().onTouchEvent(event);
                float x = event.getRawX();
                float y = event.getRawY();
                // ACTION_DOWN has no break, so it resets the totals and then runs the move code
                // with zero deltas. Equal totals count as horizontal, so a new touch starts by
                // blocking parent interception.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        totalDeltaX = totalDeltaY = 0;
                        lastX = x;
                        lastY = y;
                    case MotionEvent.ACTION_MOVE: {
                        float deltaX = Math.abs(x - lastX);
                        float deltaY = Math.abs(y - lastY);
                        // Absolute steps are summed, so changes of direction still add up.
                        // Example: a move of 12 px across and 5 px down gives totals of 12 and 5
                        // and keeps the parent blocked. A following move of 0 across and 30 down
                        // makes it 12 against 35 and lets the parent intercept.
                        totalDeltaX += deltaX;
                        totalDeltaY += deltaY;
                        // The 0.00001 tolerance treats nearly equal totals as a tie, and a tie
                        // goes to the horizontal side.
                        if (totalDeltaX > totalDeltaY || Math.abs(totalDeltaX - totalDeltaY) < 0.00001f) {
                            intercepting = true;
                            lastX = x;
                            lastY = y;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // lastX and lastY are not moved in this branch, so the next step is
                            // measured from the last point reached while the drag counted as
                            // horizontal.
                            intercepting = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                    // On cancel, the parent's interception is restored only if the latest decision
                    // had blocked it.
                    case MotionEvent.ACTION_CANCEL:
                        if (intercepting) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false leaves the event for the pager's own scrolling.
                return false;
            }
        });
    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout){
        this.scrollableLayout = scrollableLayout;
    }

    /**
     * Starts true, then records whether the latest touch step blocked the parent.
     */
    private boolean intercepting = true;
    private GestureDetector gestureDetector;

    private float totalDeltaX;
    private float totalDeltaY;

    private float lastX;
    private float lastY;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling reports as handled only when the start and end x coordinates are exactly
            // equal.
            boolean vertical = (e2.getX() - e1.getX()) == 0;
            return vertical;
        }
    };

    /**
     * For a non-empty list the adapter is reattached, which rebuilds the pages, and the pager
     * moves to index 1. For a null or empty list the empty layout replaces the main one, and the
     * scrollable layout is marked empty and given setToTop(false). Both branches call
     * scrollableLayout, so setScrollableLayout must come first.
     */
    public void setBooks(List<BookDetail> books){
        this.books = books;
        if(this.books != null && this.books.size() > 0){
            // contentLoaded makes the fixed height apply only on the first non-empty list, not on
            // every refresh.
            if(!contentLoaded){
                contentLoaded = true;
                adjustMainLayout();
            }
            pagerAdapter.setBooks(this.books);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
            mainLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            scrollableLayout.setContentEmpty(false);
        }else{
            mainLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            scrollableLayout.setContentEmpty(true);
            scrollableLayout.setToTop(false);
        }
    }

    void computeHeight(){
        // The shelf area is fixed at 120 dp, converted to pixels for this screen.
        mainHeight = AppUtils.dpToPx(activity, 120);
    }

    /**
     * On later calls the old dots are removed from pointLayout and from the list, leaving exactly
     * one dot per book. The loop uses the currentPosition field as its counter, so the field ends
     * equal to books.size().
     */
    void buildIndicators(){
        if(indicatorViews == null){
            indicatorViews = new ArrayList<>();
        }else{
            pointLayout.removeAllViews();
            indicatorViews.clear();
        }
        for (currentPosition = 0; currentPosition < books.size(); currentPosition++) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(R.drawable.indicator);
            // -1 is MATCH_PARENT for both dimensions; each dot also gets 10 px of margin on its
            // left and right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(-1, -1));
            params.leftMargin = 10;
            params.rightMargin = 10;
            pointLayout.addView(imageView, params);
            indicatorViews.add(imageView);
        }
    }

    /**
     * Every dot is reset to the plain drawable before one is focused, so only one focused dot
     * shows. currentPosition must be between 0 and the number of dots minus one.
     */
    private void updateIndicators(int currentPosition){
        for(int i=0;i<indicatorViews.size();i++){
            indicatorViews.get(i).setImageResource(R.drawable.indicator);
        }
        indicatorViews.get(currentPosition).setImageResource(R.drawable.indicator_focused);
    }

    void adjustMainLayout(){
        computeHeight();
        ViewGroup.LayoutParams lp = mainLayout.getLayoutParams();
        lp.height = mainHeight;
        // -1 is MATCH_PARENT, so the main layout spans the parent's width at the fixed height.
        lp.width = -1;
        mainLayout.setLayoutParams(lp);
    }

    /**
     * One page per book; each page is inflated fresh in instantiateItem and removed in
     * destroyItem, with no reuse.
     */
    public class TopShelfPagerAdapter extends BasePagerAdapter{
        private List<BookDetail> books;
        private List<View> pageViews;
        private HashMap<Integer, View> itemViews;

        /**
         * rankLayout and coverView are overwritten by each instantiateItem call, so they point
         * only at the most recently built page.
         */
        private RelativeLayout rankLayout;
        private ImageView coverView;

        /**
         * This constructor leaves itemViews null, while the no-argument one leaves pageViews null.
         */
        public TopShelfPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        public TopShelfPagerAdapter(){
            itemViews = new HashMap<>();
        }

        public void setBooks(List<BookDetail> books){
            this.books = books;
        }

        /**
         * Unlike getCount, which returns zero for a null list, this throws if setBooks has not yet
         * been given a list.
         */
        public int getBookCount() {
            return books.size();
        }

        public List<BookDetail> getBooks() {
            return books;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return this.books == null? 0: this.books.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_bookself_top, null);
            TextView tvItemName = (TextView) convertView.findViewById(R.id.tv_rank_item_book_name);
            TextView tvItemAuthor = (TextView) convertView.findViewById(R.id.tv_rank_item_author);
            rankLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_rank);
            coverView = (ImageView) convertView.findViewById(R.id.iv_rank_item);
            ImageView backgroud = (ImageView) convertView.findViewById(R.id.backgroud);
            // getCount equals the list size, so position % books.size() leaves the index
            // unchanged; with three books, page 2 shows book 2. The same URL is loaded twice,
            // plainly into the cover and through BlurTransformation into the background. Only the
            // cover load sets full disk caching.
            Glide.with((Activity)activity)
                    .load(books.get(position % books.size()).Webface)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed)
                    .into(coverView);
            Glide.with((Activity)activity)
                    .load(books.get(position % books.size()).Webface)
                    .transform(new BitmapTransformation[]{new BlurTransformation(activity, 25, 4)})
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed)
                    .into(backgroud);
            tvItemName.setTextColor(activity.getResources().getColor(R.color.white));
            tvItemAuthor.setTextColor(activity.getResources().getColor(R.color.white));
            tvItemName.setText(books.get(position % books.size()).BookName);
            tvItemAuthor.setText(books.get(position % books.size()).Detail);
            // The page must be added to the container here. The view itself is returned as the
            // page key that isViewFromObject compares against.
            container.addView(convertView);
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated on a data change
            return -2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * This is the callback registered on the pager in initViews. The modulo maps the position onto
     * the list, e.g. position 4 with three books opens book 1. books must be non-empty, since a
     * size of zero makes the modulo throw. A "click_topshelf" event is reported, then the book is
     * sent to BookDetailActivity as the "bookInfo" extra.
     */
    @Override
    public void setOnSimpleClickListenr(int position) {
        position = position % (books.size());
        BookDetail book = books.get(position);
        if(book != null){
            StatisticsAgent.onEvent(activity, "click_topshelf");
            Intent i  = new Intent(activity, BookDetailActivity.class);
            i.putExtra("bookInfo", book);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Scales by densityDpi / 160 and truncates, so 10 dp at 320 dpi gives 20 px.
     */
    private int dpToPx(float dp){
        float displayMetrics = activity.getResources().getDisplayMetrics().densityDpi;
        int px = (int)(dp * (displayMetrics / 160) );
        return px;
    }
}
