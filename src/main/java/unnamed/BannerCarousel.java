/*
 * Drives a horizontally swiping banner of AreaInfo items on a ChildViewPager. It presents a
 * virtually endless page count, and every page position is reduced modulo the item count to pick
 * the item, the indicator dot and the click target. setItems builds the dots, sizes the container,
 * attaches the adapter and jumps to a middle page. startAutoScroll and stopAutoScroll drive a
 * self-reposting Runnable on the handler. The touch listener decides, per gesture, whether the
 * parent container may steal touch events. A tap opens MonthDetailActivity for the tapped item.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import com.bumptech.glide.Glide;

public class BannerCarousel implements View.OnClickListener,ChildViewPager.onSimpleClickListener{
	public static final int MODE_DISCOVERY=1;  //当前本月一个专门的模式
	public static final int MODE_MONTHLY=2;  //月度精选的一个专门的模式
	
	/**
	 * Delay between automatic page advances. startAutoScroll uses the literal 5000 for the first
	 * delay, so changing this constant alone only changes the later steps.
	 */
	public static final int INTERVAL_MS=5000;
	private Activity activity;
	private View rootView;
	private int mode;
	/**
	 * ViewPager对应的数据Adapter
	 */
	private BannerPagerAdapter adapter;
	
	/**
	 * 轮播图对应的点的集合
	 */
	private ArrayList<ImageView> indicators;
	private ArrayList<View> bannerViews;
	/*设备参数*/
	int indicatorIndex;
	int screenWidth;
    int bannerHeight; 
    //用来实现ViewPager的左右滑动
    private ChildViewPager pager;
    private LinearLayout discoveryLayout;
    private LinearLayout monthlyLayout;
    private LinearLayout indicatorLayout;
    private FrameLayout bannerContainer;
    private TextView countView;
    private TextView subtitleView;
    private TextView titleView;
    private TextView tipView;
    private View separatorView;
    
    private ViewFlipper topFlipper;
    private ViewFlipper bottomFlipper;
    
    private Handler handler=new Handler();
    
    
    private GestureDetector gestureDetector; 
   
	/**
	 * 当前本月精选的模块
	 */
	private List<AreaInfo> items;
	 private Timer timer;
	 
	 private boolean isDiscovery;

    private boolean isAttached;
    /*用来进行广告自动轮播的消息*/
    private Runnable autoScrollTask=new Runnable() {
		@Override
		public void run() {
			scrollToNext();
            handler.postDelayed(this, INTERVAL_MS);      
		} 
	};
	private boolean allowParentIntercept = true;
    private LayoutInflater inflater;

	/**
	 * 下面几个用来记录滑动状态的变量
	 */
    private float downX;
	private float downY;
	private float totalDx;
	private float totalDy;
	private int unusedCounter;

	/**
	 * Reports a fling as handled only when the up event's x equals the down event's x exactly. Any
	 * horizontal movement returns false.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()  
	{
	  /**
	   * 用户按下触摸屏、快速移动后松开即合成onFling ,由1个MotionEvent ACTION_DOWN,1个ACTION_MOVE,
	   * 1个ACTION_UP触发
	   */
	  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		  if(e2.getX()-e1.getX()==0){
		      return true;			  
		  }else{
			  return false;
		  }
	  }
	};

	/**
	 * The screen width must be read before initViews, because the monthly layout uses it for the
	 * indicator margin.
	 */
	public BannerCarousel(Activity activity,View view,int mode){
		this.activity=activity;
		this.rootView=view;
		this.mode=mode;
		this.screenWidth=DisplayHelper.getInstance(activity).getScreenWidth();
		initViews();
	}
	
	private void initViews() {
		pager=(ChildViewPager)rootView.findViewById(R.id.viewpager);
		indicatorLayout=(LinearLayout)rootView.findViewById(R.id.ll_point);
		bannerContainer=(FrameLayout)rootView.findViewById(R.id.fl_main);
		discoveryLayout=(LinearLayout)rootView.findViewById(R.id.layout1);
		//用来实现无限滑动的功能
		adapter=new BannerPagerAdapter();
		// Any mode other than the two constants leaves discoveryLayout's visibility and the
		// indicator layout as inflated, and leaves isDiscovery false.
		if(mode==MODE_DISCOVERY){
			discoveryLayout.setVisibility(View.VISIBLE);
			isDiscovery=true;
		}else{
			if(mode==MODE_MONTHLY){
		       FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		       // Places the dots 40 px above the bottom of the page image, which is screenWidth/3
		       // tall. For example, 1080 gives a margin of 360 - 40 = 320.
		       params.topMargin=screenWidth/3-40;
			   params.gravity=Gravity.RIGHT;
			   indicatorLayout.setLayoutParams(params);
			   discoveryLayout.setVisibility(View.GONE);
			   isDiscovery=false;
			}
		}
		pager.setOnSimpleClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			boolean pageChanged=false;			
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
			    // Maps the virtual page to a real item. With 4 items, page 503 gives dot 3. This
			    // relies on items being non-empty, which setItems ensures before attaching the
			    // adapter.
			    int i=position%items.size();
			    updateIndicator(i);
			}
		});
		gestureDetector=new GestureDetector(activity, gestureListener);
		pager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Each event goes to the pager's own gesture detector first, so simple-click
				// detection still sees every event.
				pager.getGestureDetector().onTouchEvent(event);
				float curX = event.getRawX();  
	            float curY = event.getRawY();
			    switch (event.getAction()) {  
	                // There is no break here, so DOWN falls into MOVE with dx = dy = 0. The equal
	                // totals then take the first branch, and the parent is blocked from
	                // intercepting as soon as the finger lands.
	                case MotionEvent.ACTION_DOWN:  
	                	totalDx = totalDy = 0;
	                	downX=curX;
	                	downY=curY;
	                case MotionEvent.ACTION_MOVE: {  
                		float dx = Math.abs(curX - downX);  
	                    float dy = Math.abs(curY - downY);
	                    
	                    totalDx += dx;  
	                    totalDy += dy;  
	                    float nowTotalDx = totalDx;  
	                    float nowTotalDy = totalDy;  
	                    // When accumulated horizontal travel is at least the vertical travel (ties
	                    // within 0.00001), the pager keeps the gesture and the reference point
	                    // restarts. Otherwise the parent may intercept, for example for vertical
	                    // scrolling. For example, dx 12 and dy 3 keep the gesture in the pager.
	                    if(totalDx>totalDy || Math.abs(totalDx - totalDy) < 0.00001f){
	                    	allowParentIntercept = true;
	                    	downX = curX;  
	                        downY = curY;
                    		view.getParent().requestDisallowInterceptTouchEvent(true);
	                    }else{
	                    	allowParentIntercept = false;
		                   	view.getParent().requestDisallowInterceptTouchEvent(false);  
	                    }
	                }  
	                break;  
	                
	                // The block is released only if the last decision was horizontal. Otherwise
	                // the parent already holds the gesture.
	                case MotionEvent.ACTION_CANCEL:  
	                	if(allowParentIntercept){
	                		view.getParent().requestDisallowInterceptTouchEvent(false);  
	                	}
	                	break;
	                	
	                default:  
	                    
	                    break;  
	            }
			    // Returns false so the pager still performs its own paging with these events.
			    return false;
			}

			
		});
	}
    
	   public void startAutoScroll(){
	        // Each call posts another chain. stopAutoScroll removes every pending post of the
	        // task.
	        handler.postDelayed(autoScrollTask, 5000);
	    }
	    public void stopAutoScroll(){
	        handler.removeCallbacks(autoScrollTask);
	    }
	    
	    /**
	     * Moves one page forward. Because the page count is effectively unbounded, this never
	     * wraps. It does nothing while there are no items.
	     */
	    private void scrollToNext(){
			int currentPosition=pager.getCurrentItem();
			if(items!=null && items.size()>0){
				int i=currentPosition%items.size();
				pager.setCurrentItem(currentPosition+1);
			}
	    }   
	    /*
	     *设置轮播图数据 */
	    public void setItems(List<AreaInfo> items){
	    	this.items=items;
	    	if(items!=null && items.size()>0){
	    		refreshLayout();
	    		adapter.setItems(this.items);
	    		pager.setAdapter(adapter);
	    		pager.setCurrentItem(499);
	    	}
	    }
	    
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			default:;
			}		
		}
	    
	    /*
	     *根据屏幕宽度计算轮播图高度，并创建指示点
	     */
	    void computeBannerHeight(){
	    	// Roughly width × 10/21, but the integer division happens first. For example, 1080/21
	    	// = 51, times 10 = 510, rather than 514.
	    	bannerHeight=screenWidth/21*10;
	    	createIndicators();
	    }
	    
	     void createIndicators(){
	    	indicators=new ArrayList<ImageView>();
	    	indicatorLayout.removeAllViews();
	    	// Creates one dot per item. removeAllViews keeps repeated setItems calls from stacking
	    	// dots. The field indicatorIndex ends equal to items.size().
	    	for(indicatorIndex=0;indicatorIndex<items.size();indicatorIndex++){
	    		ImageView imgv_point=new ImageView(activity);
	    		imgv_point.setBackgroundResource(R.drawable.indicator);	    		
	    		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	    		params.leftMargin=10;
	    		params.rightMargin=10;  		
	    		indicatorLayout.addView(imgv_point,params);
	    		indicators.add(imgv_point);
	    	}
	     }
	    
	     /**
	      * Resets every dot to the normal drawable, then highlights one. index must be below the
	      * number of dots.
	      */
	     private void updateIndicator(int index){
	    	 for(int i=0;i<indicators.size();i++){
	    		 indicators.get(i).setImageResource(R.drawable.indicator);
	    	 }
	    	 indicators.get(index).setImageResource(R.drawable.indicator_focused);
	     }
	     
        /**
         * Dots are rebuilt and the height is computed before the container is resized, so the
         * height is current. Dot 0 is marked first.
         */
        void refreshLayout(){
        	computeBannerHeight();
        	updateIndicator(0);
        	ViewGroup.LayoutParams params=bannerContainer.getLayoutParams();
        	params.height=bannerHeight;
        	params.width=FrameLayout.LayoutParams.MATCH_PARENT;
        	bannerContainer.setLayoutParams(params);
        }       
		


	@Override
	public void setOnSimpleClickListenr(int position) {
		AreaInfo info=items.get(position%items.size());
		if(info!=null){
			if(isDiscovery){
				StatisticsAgent.onEvent(activity, "click_discovery_currentmonthly");
			}else{
				StatisticsAgent.onEvent(activity, "click_monthly");
			}
			Intent intent=new Intent(activity,MonthDetailActivity.class);
			intent.putExtra("data", info);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
	
	
	/*
	 * 用于轮询的Adapter*/	    
	public class BannerPagerAdapter extends BasePagerAdapter{
		private HashMap<Integer,View> viewCache;
		private List<AreaInfo> items;
		private List<View> pageViews;
		
		/**
		 * instantiateItem writes to viewCache, which only this constructor creates.
		 */
		public BannerPagerAdapter(){
		    viewCache=new HashMap<Integer,View>();
		}
		
		public BannerPagerAdapter(List<View> pageViews){
			 this.pageViews=pageViews;
		}
		
		public void setItems(List<AreaInfo> items){
			this.items=items;
		}


		public int getItemCount() {
			return items.size();
		}
		
		public List<AreaInfo> getItems(){
			return items;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		   View v=LayoutInflater.from(activity).inflate(R.layout.month_head_item, null);
		   TextView topContent=(TextView)v.findViewById(R.id.head_top_content1);
		   TextView bottomContent=(TextView)v.findViewById(R.id.head_bottom_content1);
		   ImageView pic=(ImageView)v.findViewById(R.id.imageView);
		   // The image is screenWidth/3 tall and each text row screenWidth/7. For example, 1080
		   // gives 360 and 154.
		   LinearLayout.LayoutParams picParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth/3);
		   LinearLayout.LayoutParams txtParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth/7);
		   txtParams.leftMargin=16;
		   txtParams.rightMargin=16;
		   txtParams.gravity=Gravity.CENTER_VERTICAL;
		   topContent.setLayoutParams(txtParams);
		   bottomContent.setLayoutParams(txtParams);
		   pic.setLayoutParams(picParams);	
		   Glide.with(activity).load(items.get(position%items.size()).apk_list_pic).placeholder(R.drawable.img_default_2)
		   .error(R.drawable.img_default_2).into(pic);		   
		   topContent.setText(items.get(position%items.size()).apknotes);
		   bottomContent.setText(items.get(position%items.size()).apknotes);
		   // Both text views receive the same apknotes. The mode decides which one shows: the top
		   // one for discovery, the bottom one otherwise.
		   if(isDiscovery){
			   topContent.setVisibility(View.VISIBLE);
			   bottomContent.setVisibility(View.GONE);
		   }else{
			   topContent.setVisibility(View.GONE);
			   bottomContent.setVisibility(View.VISIBLE);
		   }
		   container.addView(v);
		   viewCache.put(position%items.size(), v);
		   return v;
		}

		@Override
		public int getCount() {
			// An effectively endless count lets the pager scroll forward indefinitely. Positions
			// become items only through the modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}

}
