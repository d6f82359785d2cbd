/*
 * Shows the user's bookshelf as a list or a three-column grid, together with a header strip of top
 * books, a recent-reading bar, a sign-in prompt, plugin shortcuts and a promotional overlay.
 * Background tasks are started with the shared handler, and each result comes back as a message
 * whose what-code decides how the fragment's fields and views change. After each load,
 * collListTemp backs both adapters and ends with an empty placeholder entry, so selection,
 * deletion and emptiness checks skip or discount its last slot. Reading history, display mode and
 * the sign-in, refresh and tip flags live in shared preferences, and onResume re-reads them to
 * decide which reloads to run. onAttach must run before onCreate and onCreateView, because both
 * read the activity field it sets.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.IPhoneStyle;
import com.evrotia.bookv4.view.MyBitmapImageViewTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AdTypeTask;
import unnamed.AreaInfo;
import unnamed.AreaRawTask;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AttendInfoTask;
import unnamed.BannerItem;
import unnamed.BookCollectionTask;
import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.BookListAdapter;
import unnamed.BookNewUpdateTask;
import unnamed.BookRackLoader;
import unnamed.BookShelfAdapter;
import unnamed.BookshelfBottomTask;
import unnamed.BookshelfTopTask;
import unnamed.Category;
import unnamed.CategoryListTask;
import unnamed.CacheStore;
import unnamed.CommonDialog;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.DownloadTask;
import unnamed.FeedbackParam;
import unnamed.FontItem;
import com.bumptech.glide.Glide;
import unnamed.Logger;
import unnamed.OrderListTask;
import unnamed.PlugPackageInfo;
import unnamed.PopupStyleAdapter;
import unnamed.PluginListTask;
import unnamed.ReadRecord;
import unnamed.RecommendTask;
import unnamed.ScrollListener;
import unnamed.SharedPrefsHelper;
import unnamed.SignCalendar;
import unnamed.StatisticsAgent;
import unnamed.TopShelfHolder;
import unnamed.VerticalScrollable;
import unnamed.ViewUtils;

/**
 * The fragment is the click, scroll, item, shelf-adapter, dialog and option listener for its own
 * views, so one onClick and two onItemClick overloads dispatch on view id or parent id rather than
 * on separate listener objects.
 */
@SuppressLint("NewApi")
public class FragmentBookself extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		BookShelfAdapter.ShelfClickListener,CommonDialog
		.OnRecordDialogListener, IPhoneStyle.OnOptionClickListener {

	private static final String TAG = "FragmentBookself";

	public static final int BOOK_IMPORT = 2;
	private static final int BOOK_CITY = 0;
	/**
	 * BOOK_PLUG is compared with the plugin index in onDialogClick2, where index 1 recolors every
	 * plugin button instead of only the tapped one.
	 */
	private static final int BOOK_PLUG = 1;

	/**
	 * Both codes carry a shelf result to updateUI: BOOKSELF_LIST passes false, so an empty result
	 * never takes the one-time recommendation branch, while BOOKSELF_LIST_SUCESS passes true.
	 */
	public static final int BOOKSELF_LIST = 1001;

	public static final int BOOKSELF_LIST_SUCESS = 20;
	
	
	/**
	 * Request code for reader launches; onActivityResult reads the returned history only for this
	 * code and a non-null intent.
	 */
	public static final int BOOKSELF_REFRESH = 30000;

	public static final String FILENAME_COLLECT = "book_collect.dat";// 收藏书籍实体类的数据文件
	public static final String FILENAME_NATIVE = "book_native.dat";// 导入本地书籍实体类的数据文件
	public static final String FILENAME_SUBSCRIBE = "book_subscribe.dat";// 订阅书籍实体类的数据文件

	private boolean bookTip;
	private Dialog dialog;
	private static final int DIALOG_CHOOSE = 0;
	private ImageView searchIv;
	private ImageView userMenuIv;
	private ImageView dropMenuBt;
	private ImageView tipView;
	private RelativeLayout bgLayout;
	private ImageView deleteIv;
	private ImageView imageView;

	private ImageView bookstoreIv;

	/**
	 * Handler code for recommended books, which are shown the same way as a shelf load and then
	 * written to the user's collection by collectBook.
	 */
	public static final int GET_RECOMMENT=39;

	private TextView current_read_book_name_tv;
	private LinearLayout plugin_layout;

	private TextView no_add;
	private TextView go_boutique;
	private TextView noDataTips;
	private TextView noDataTips2;
	private TextView noDataTips3;

	/**
	 * Grid adapter, created lazily in refreshGridViewCollection; it stays null until grid mode has
	 * been drawn at least once.
	 */
	private BookShelfAdapter bookSelfGvAdapter;

	private RecyclerView gr_bookself;

	private String[] pop_datas;

	/**
	 * Plugins whose isHide is "0"; the list is created in initData and each message 32 appends to
	 * it, so the message must not arrive before onCreateView has run.
	 */
	private ArrayList<FontItem> pluginInfos;
	/**
	 * Set when a plugin dialog button is answered, so the next onResume redraws the plugin row
	 * once and clears it.
	 */
	private boolean hasOnclick;
	public View deleteMenu;

	private List<BookDetail> deleteList;
	/**
	 * True from onCreate until the first onResume, so that first resume skips the flag-driven
	 * reloads onCreateView has just started.
	 */
	private boolean isOnCreate;
	/**
	 * Header books left after classify has removed the ones already on the shelf; updateUI filters
	 * it again after each shelf refresh.
	 */
	private List<BookDetail> tempTopList;

	/**
	 * 1 while the recent-reading bar is expanded and 0 while it is shrunk; current_read reads it
	 * to pick the animation and then flips it.
	 */
	private int anim_flag = 1;

	/**
	 * updatePluginUI draws the plugin buttons only while this is false; with a record it just
	 * resets the bar background.
	 */
	private boolean hasReadRecord;

	/**
	 * Package prefix that clickPlug uses to build the import activity's action; startPlugin
	 * declares a local with the same name instead.
	 */
	private String pageName = "com.evrotia.nativereaderplugin";

	/**
	 * Books for the three slots of the add dialog, set by message 97; getName, getType, getPic and
	 * getCanClick index into it by slot 0 to 2.
	 */
	private List<BookDetail> bottomList;
	/**
	 * Set when the transcoding plugin is launched, so the next onResume reloads reading history
	 * once.
	 */
	private boolean isReturnFromPlugin;
	/**
	 * Starts at 0; the first empty shelf result that allows recommendation sets it to 1, so that
	 * branch of updateUI runs only once.
	 */
	private volatile int status = 0;

	private RelativeLayout current_read_layout;
	private TextView current_read_tips;

	private PluginListTask pluginListUtil;
	/**
	 * Created in the field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. Every case returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BOOKSELF_LIST:// 刷新书架
				updateUI(msg.obj, false);
				break;
			// Message 97 replaces bottomList only with a non-empty list; an empty or null result
			// clears AppConfig's stored list and leaves the field as it was.
			case 97:
				if (msg.obj != null) {
					List<BookDetail> list = (List<BookDetail>) msg.obj;
					if (list != null && list.size() > 0) {
						bottomList = list;
					} else {
						AppConfig.getInstance().clearBottomList();
					}
				} else {
					AppConfig.getInstance().clearBottomList();
				}
				
				break;
			case BOOKSELF_LIST_SUCESS:
				updateUI(msg.obj, true);
				break;

			// Message 24 carries an Object array whose second element is a file name in the
			// download folder; the file is renamed to an .apk and handed to the package installer.
			case 24:

				
				if (null == msg.obj)
					break;
				Object[] obj1 = (Object[]) (msg.obj);
				
				// An array without a second element, or a missing file further down, ends the case
				// with nothing renamed or started.
				if (obj1.length <= 1)
					break;
				String newFile = DisplayHelper.fileDir + "download"
						+ File.separator + (String) obj1[1];
				
				//期望保存的文件名
				String apkName = ((String) obj1[1]).substring(0, ((String) obj1[1])
						.indexOf(".t"));
				//期望保存的路径名
				String downName = DisplayHelper.fileDir + "download"
						+ File.separator + apkName + ".apk";
				File stGestureFile = new File(downName);
				File xcFile = new File(newFile);
				if (!xcFile.exists()) {
					break;
				}
				xcFile.renameTo(stGestureFile);
				
				// The activity is started from the application context, which is why NEW_TASK is
				// added; the file URI and the package-archive MIME type make the installer handle
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + stGestureFile.toString()), "application/vnd.android.package-archive");
				ReaderApplication.getInstance().startActivity(intent);
				break;
			case 22:
				// Message 22 only shows a download-failure toast; no view or field changes.
				Toast.makeText(ReaderApplication.getInstance(), R.string.apk_download_error, Toast.LENGTH_SHORT).show();
				break;
			// Message 32 keeps only plugins with isHide "0" and redraws the plugin row only while
			// shortcutBt is 1, which initHistory sets when there is no reading record.
			case 32:
				Logger.debug(TAG, "获取插件返回值:" + msg.obj);
				if (msg.obj != null) {
					final ArrayList<FontItem> plugins = (ArrayList<FontItem>) msg.obj;
					for (FontItem bean2 : plugins) {
						Logger.debug(TAG, "isHide:" + bean2.isHide);
						if (bean2.isHide.equals("0")) {
							pluginInfos.add(bean2);
						}
					}
					if (shortcutBt == 1) {
						updatePluginUI();
					}
				}
				break;
			case GET_RECOMMENT: {
				updateUI(msg.obj, true);
				// The same list is passed to updateUI first and then to collectBook, so the
				// recommended books appear on the shelf before they are saved as collected.
				List<BookDetail> list= (List<BookDetail>) msg.obj;
				collectBook(list);
				break;
			}
			// Message 337 hands the banner list to showActivityToast, which picks at most one
			// banner to show as the overlay.
			case 337:
				if (msg.obj != null) {
					List<BannerItem> list = (List<BannerItem>) msg.obj;
					if (list != null)
						showActivityToast(list);
				}
				break;
			// Message 65 fills the header strip; a null or empty list clears it, otherwise
			// classify removes books already on the shelf before the list is shown.
			case 65:
				if (msg.obj != null) {
					List<BookDetail> list = (List<BookDetail>) msg.obj;
					if (list != null && list.size() > 0) {
						tempTopList = classify(list);
						headViewAdapter.setBooks(tempTopList);
					} else {
						headViewAdapter.setBooks(null);
					}
				} else
					headViewAdapter.setBooks(null);
				break;
			case 323:
				if (msg.obj != null) {
					// Message 323 carries an ApiResponse whose Success flag is only logged;
					// nothing else changes.
					ApiResponse response = (ApiResponse) msg.obj;
					if (response.Success)
						Log.e("FragmentBookself", "delete...success");
					else
						Log.e("FragmentBookself", "delete...fail");
				}
				break;
			case 321://删除该区号所有书籍
				if(msg.obj!=null){
					List<Category>categorys= (List<Category>) msg.obj;
					// The book files of every returned category are removed from the local cache,
					// and the area ids are then passed to AreaRawTask.
					deleteBookCach(categorys);
				}
				break;
			// Message 1000 carries the sign-in calendar; a non-zero gift stores the current time
			// and a signed flag under "sign_" plus the user's ggid, then hides the sign view,
			// while zero stores false and shows it.
			case 1000:
				if(msg.obj!=null){
					SignCalendar call= (SignCalendar) msg.obj;
					String ggid=SharedPrefsHelper.getString(activity, "ggid");
					if(Integer.parseInt(call.gift)!=0){
						SharedPrefsHelper.putLong(activity, "attend", "day", System.currentTimeMillis());
						SharedPrefsHelper.putBoolean2(activity, "attend", "sign_"+ggid,true);
						signView.setVisibility(View.GONE);
					}else{
						SharedPrefsHelper.putBoolean2(activity, "attend", "sign_"+ggid,false);
						signView.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Last task started by updateBook or collectBooks.
	 */
	private BookCollectionTask collectionAsynUtil;

	private boolean isReturnReadBook;

	/**
	 * List adapter, created lazily in refreshCollection; it stays null until list mode has been
	 * drawn at least once.
	 */
	private BookListAdapter bookselfAdapter;

	private boolean isRefresh;


	/**
	 * Single backing list for both adapters; after updateUI it holds the non-deleted books
	 * followed by one empty BookDetail, so a size of 1 means no books.
	 */
	private List<BookDetail> collListTemp = new ArrayList<BookDetail>();

	/**
	 * Set in onAttach and cleared in onDetach; several handler callbacks check it before reading
	 * resources because they can arrive after detach.
	 */
	private MainActivity activity;

	public int total = 0;
	// 1 书架listview显示方式
	// 2 书架gridview显示方式
	private int flag = 2;

	private ListView lv_bookself;

	private PopupWindow popupWindow;
	private ListView pop_lv;
	private Button selectAllBt;

	/**
	 * 0 when a reading record exists, so tapping the bar reopens the last book; 1 otherwise, which
	 * lets message 32 draw the plugin shortcuts.
	 */
	private int shortcutBt = 0;
	private View popView;

	private ImageView current_read_iv;

	private Button deleteBt;
	private Button cancelBt;

	private View collectionView, bookselfV, noCollectView;
	private ReadRecord bookHistory;
	private PopupStyleAdapter popLVAdapter;

	/**
	 * Pull-to-refresh indicator; updateUI always stops it first, whatever the result.
	 */
	private CustomProgress customProgress;
	/**
	 * Last shelf loader; cancelPreAction cancels it before a new load or a mode switch.
	 */
	private BookRackLoader collectionUtil;

	private String userFlag;
	private IPhoneStyle.OptionsInfo mBookAdd;

	private ReaderApplication readerApplication;
	private View topView;

	private boolean openRight;
	private ScrollableLayout mScrollableLayout;
	private TopShelfHolder headViewAdapter;
	private View headView;
	/**
	 * Color phase of the plugin row: 0 when the first plugin is downloaded, 1 when it is not;
	 * later buttons choose their color from it.
	 */
	int bg_index = 1;
	private CommonDialog readerDialog;
	private View signView;
	private String ggid;
	private LinearLayout read_last_lo;
	/**
	 * Guards the header request so updateUI starts BookshelfTopTask only on its first run, after
	 * the shelf is known and classify can filter against it.
	 */
	private boolean loadTop;
	private RecommendTask recommentUtil;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is already set here because onAttach runs before onCreate.
		readerApplication = (ReaderApplication) activity.getApplication();
		isOnCreate = true;
		Logger.debug(TAG, "onCreate savedInstanceState:" + savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView:" + savedInstanceState);
		bookselfV = inflater.inflate(R.layout.fragment_bookself, container, false);
		read_last_lo = (LinearLayout) bookselfV.findViewById(R.id.read_last_lo);
		noCollectView = bookselfV.findViewById(R.id.lo_bookself_no_collect);
		lv_bookself = (ListView) bookselfV.findViewById(R.id.lv_collection);
		gr_bookself = (RecyclerView) bookselfV.findViewById(R.id.recycle_view);
		deleteMenu = bookselfV.findViewById(R.id.lo_bookself_delete_menu);
		deleteBt = (Button) bookselfV.findViewById(R.id.bt_collection_delete);
		cancelBt = (Button) bookselfV.findViewById(R.id.bt_collection_back);
		selectAllBt = (Button) bookselfV.findViewById(R.id.bt_collection_select);
		collectionView = bookselfV.findViewById(R.id.lo_bookself_collect);
		current_read_iv = (ImageView) bookselfV.findViewById(R.id.current_read_iv);
		current_read_layout = (RelativeLayout) bookselfV.findViewById(R.id.current_read_layout);
		current_read_book_name_tv = (TextView) bookselfV.findViewById(R.id.current_read_book_name_tv);
		plugin_layout = (LinearLayout) bookselfV.findViewById(R.id.plugin_layout);
		noDataTips = (TextView) bookselfV.findViewById(R.id.textView1);
		noDataTips2 = (TextView) bookselfV.findViewById(R.id.textView2);
		noDataTips3 = (TextView) bookselfV.findViewById(R.id.textView3);
		no_add = (TextView) bookselfV.findViewById(R.id.no_add);
		go_boutique = (TextView) bookselfV.findViewById(R.id.tv_boutique);
		current_read_tips = (TextView) bookselfV.findViewById(R.id.current_read_tips);
		// The refresh container is looked up as CustomProgress, so the layout must declare that
		// type at this id.
		customProgress = (CustomProgress) bookselfV.findViewById(R.id.swipe_container);
		signView = bookselfV.findViewById(R.id.view_sign);
		topView = bookselfV.findViewById(R.id.head);
		userMenuIv = (ImageView) bookselfV.findViewById(R.id.iv_index_user);
		bookstoreIv = (ImageView) bookselfV.findViewById(R.id.iv_index_shucheng);
		dropMenuBt = (ImageView) bookselfV.findViewById(R.id.iv_index_drop_menu);
		searchIv = (ImageView) bookselfV.findViewById(R.id.iv_book_search);
		bgLayout = (RelativeLayout) bookselfV.findViewById(R.id.bg_layout);
		imageView = (ImageView) bookselfV.findViewById(R.id.bg_boutique);
		deleteIv = (ImageView) bookselfV.findViewById(R.id.bg_boutique_delete);
		searchIv.setOnClickListener(this);
		dropMenuBt.setOnClickListener(this);
		userMenuIv.setOnClickListener(this);
		bookstoreIv.setOnClickListener(this);
		signView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ggid=SharedPrefsHelper.getString(activity, "ggid");
				if(!DateTextUtils.isBlank(ggid)){
					activity.startActivity(new Intent(activity,UserAttendanceActivity.class));
					
				}else{
					StatisticsAgent.onEvent(activity, "sign_in_bookshelf");
					Intent intent = new Intent(activity, UserLoginActivity.class);
					intent.putExtra("frompage", "usercenter");
					
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				
			}
		});
		// The grid always shows three columns per row.
		gr_bookself.setLayoutManager(new GridLayoutManager(activity, 3));
		
		 headView =bookselfV.findViewById(R.id.topic_head_layout);
		View title=bookselfV.findViewById(R.id.head_title);
		headViewAdapter =new TopShelfHolder(activity, headView, 2);
		mScrollableLayout = (ScrollableLayout) bookselfV.findViewById(R.id.scrollable_layout);
		// The header's height is known only after layout, so this listener waits for the first
		// pass, sets the maximum scroll to that height and removes itself so it runs once.
		headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mScrollableLayout.setMaxScrollY(headView.getHeight());
			}
		});
		
		mScrollableLayout.setDraggableView(title);
		headViewAdapter.setScrollableLayout(mScrollableLayout);
		// Tells the scrollable layout whether the inner list or grid can still scroll; whichever
		// is visible answers, and false means the layout itself takes the drag.
		mScrollableLayout.setCanScrollVerticallyDelegate(new VerticalScrollable() {
			
			@Override
			public boolean canScrollVertically(int direction) {
				if(lv_bookself!=null&&lv_bookself.getVisibility()==View.VISIBLE){
					// Before API 14 the fallback only checks whether content is scrolled away from
					// the top: first visible position above 0, or the first child's top above the
					// padding; the direction is ignored.
					if (Build.VERSION.SDK_INT < 14) {
						return lv_bookself.getChildCount() > 0
								&& (lv_bookself.getFirstVisiblePosition() > 0 || lv_bookself.getChildAt(0).getTop() < lv_bookself
										.getPaddingTop());
					} else {
						return lv_bookself.canScrollVertically(direction);
					}	
				}
				 if(gr_bookself!=null&&gr_bookself.getVisibility()==View.VISIBLE){
					if (Build.VERSION.SDK_INT < 14) {
						return gr_bookself.getChildCount() > 0
								&& (((GridLayoutManager) gr_bookself.getLayoutManager())
										.findFirstVisibleItemPosition() > 0 || gr_bookself.getChildAt(0).getTop() < gr_bookself
										.getPaddingTop());
					} else {
						return gr_bookself.canScrollVertically(direction);
					}
				}
				return false;
			}
		});
		
		mScrollableLayout.setOnScrollChangedListener(new ScrollListener() {

			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				// The title stays in place until the scroll reaches maxY and then follows the
				// excess, while the header moves at half speed: with maxY 300 and y 350, the title
				// shifts 50 and the header 175.
				float ty=0;
				if(y<maxY){
					ty=0;
				}else{
					ty=y-maxY;
				}
				
				ViewUtils.setTranslationY(title, ty);
				ViewUtils.setTranslationY(headView, y/2);
			}
		});

		// Multiple choice lets the list keep several checked rows in selection mode.
		lv_bookself.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		lv_bookself.setOnScrollListener(this);

		popView = inflater.inflate(R.layout.bookrack_pop, null);
		pop_lv = (ListView) popView.findViewById(R.id.pop_lv);

		selectAllBt.setOnClickListener(this);
		// The tag holds whether everything is currently selected; the select-all branch of onClick
		// reads and flips it, so it must start as a Boolean.
		selectAllBt.setTag(false);
		cancelBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		current_read_iv.setOnClickListener(this);
		current_read_layout.setOnClickListener(this);
		no_add.setOnClickListener(this);
		go_boutique.setOnClickListener(this);
		noCollectView.setOnClickListener(this);

		pop_lv.setOnItemClickListener(this);
		lv_bookself.setOnItemClickListener(this);
		lv_bookself.setOnItemLongClickListener(this);

		// The openright extra of the host activity's intent chooses the recommendation start-up
		// below.
		openRight = getActivity().getIntent().getBooleanExtra("openright", false);
		
		initData();
		ggid=SharedPrefsHelper.getString(activity, "ggid");
		// A guest opened with openright gets recommended books only; otherwise history, shelf,
		// plugins and past categories load. requestData runs in both cases.
		if (openRight&&ggid==null) {
			customProgress.setRefreshing(true);
			getRecomment();
		} else {
			initHistory();
			getCollection(true);// 获取书籍列表
			getPlugins(); 
			getPastBook();
		}
		requestData();

		return bookselfV;
	}
	
	
	private void getPastBook(){
		new CategoryListTask(activity,handler).execute();
		
	}
	
	/**
	 * Bottom-dialog books, ads and orders are always requested; the attendance request needs a
	 * non-blank ggid.
	 */
	private void requestData(){
		new BookshelfBottomTask(activity, handler).execute();
		new AdTypeTask(activity, handler).execute();
		new OrderListTask(activity, handler).execute();
		if(!DateTextUtils.isBlank(ggid)){
			new AttendInfoTask(activity, handler,true).execute(ggid);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		Logger.debug(TAG, "onAttach");
		super.onAttach(activity);
		// The host must be a MainActivity, because the cast fails for any other activity.
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	// 获取插件
	private void getPlugins() {
		Logger.debug(TAG, "getPlugins");
		// The task is kept in pluginListUtil and reports back through the shared handler.
		pluginListUtil = new PluginListTask(handler);
		pluginListUtil.execute();
	}

	private void initData() {
		customProgress.setColorScheme(R.color._fdeecd, R.color._ff8126, R.color._ff5959, R.color._FF2626);
		// 1:ListView 2:GridView,默认是GridViews
		flag = SharedPrefsHelper.getInt2(activity, "bookrack", "bookrack_list_or_grid", 2);

		if (flag == 1) {
			gr_bookself.setVisibility(View.GONE);
			lv_bookself.setVisibility(View.VISIBLE);
			setSelect(1);
		} else {
			gr_bookself.setVisibility(View.VISIBLE);
			lv_bookself.setVisibility(View.GONE);
			setSelect(2);
		}
		pluginInfos = new ArrayList<FontItem>();
	}

	public View getDeleteView() {
		return deleteMenu;
	}

	/**
	 * A new adapter is built each time so that a changed pop_datas shows up in the popup list.
	 */
	private void updatePop() {
		popLVAdapter = null;
		
		popLVAdapter = new PopupStyleAdapter(activity, pop_datas);
		pop_lv.setAdapter(popLVAdapter);
	}

	
	private void setBgImageView() {
		tipView = new ImageView(activity);
		tipView.setBackgroundResource(R.drawable.bg_bookself_first);

	}

	/**
	 * Walks the banners in order and stops at the first one that may be shown; every other
	 * iteration ends with banner set to null, so banner is non-null only when the loop broke
	 * early.
	 */
	private void showActivityToast(List<BannerItem> adList) {
		try {
			BannerItem banner = null;
			int today = SharedPrefsHelper.getWeekdayIndex(activity);
			int count = adList.size();
			for (int i = 0; i < count; i++) {
				banner = adList.get(i);
				//在某天
				if ("1".equals(banner.type)){
					if (banner.weekstr.contains("" + today)) {
						if (!SharedPrefsHelper.getBoolean2(activity, "activity",
								"week" + banner.id)) {
							break;
						}
					} else {
						// On a non-matching day the dismissed flag is reset, so the banner can
						// appear again on its next matching day.
						SharedPrefsHelper.putBoolean2(activity, "activity", "week"
								+ banner.id, false);
					}
				}else{
					// Any other type is shown until its flag records that the user grabbed or
					// closed it.
					if (!SharedPrefsHelper.getBoolean2(activity, "activity",
							"week" + banner.id)) {
						break;
					}
				}
				// 没有可显示的活动时循环结束后为空
				banner = null;
			}
			if (banner != null) {
				bgLayout.setVisibility(View.VISIBLE);
				// The bitmap is loaded into a target that receives both the image view and the
				// overlay layout.
				Glide.with(activity).load(banner.img).asBitmap().into(
						new MyBitmapImageViewTarget(imageView, bgLayout));
				final BannerItem activityItem = banner;

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsAgent.onEvent(activity, "click_MondayActivity_grab");
						// Grabbing a banner records it as seen under "week" plus its id, hides the
						// overlay and routes through skipDetail.
						SharedPrefsHelper.putBoolean2(activity, "activity",
								"week" + activityItem.id, true);
						bgLayout.setVisibility(View.GONE);
						skipDetail(activity,activityItem);
						if (bookTip) {

						}
					}
				});

				deleteIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("Bookself", "delete is click");
						StatisticsAgent.onEvent(activity, "click_MondayActivity_close");
						// Closing records the same seen flag as grabbing, without opening
						// anything.
						SharedPrefsHelper.putBoolean2(activity, "activity",
								"week" + activityItem.id, true);
						bgLayout.setVisibility(View.GONE);

						if (bookTip) {

						}
					}
				});
			} else {
				bgLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Static so it can be called with any activity; typeSort picks the target screen, and a null
	 * typeSort or a value outside "2" to "7" opens nothing.
	 */
	public static void skipDetail(Activity activity,BannerItem banner){
		if(banner.typeSort==null){
			return ;
		}
		//跳签到页
		if(banner.typeSort.equals("2")){
			StatisticsAgent.onEvent(activity, "click_focus_signin");
			Intent intent = new Intent(activity, UserAttendanceActivity.class);
			intent.putExtra("push", "activity");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if(banner.typeSort.equals("3")){
			StatisticsAgent.onEvent(activity, "click_focus_charge");
			Intent intent=new Intent(activity,WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			bundle.putString("from", "user_center");
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		//4跳转至活动页	
		}else if(banner.typeSort.equals("4")){
			StatisticsAgent.onEvent(activity, "click_focus_activity");
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("pageid", 10);
			intent.putExtra("url",banner.url);
			intent.putExtra("title", banner.name);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		//5跳转至月包专区
		}else if ("5".equals(banner.typeSort)) {
			StatisticsAgent.onEventWithLabel(activity,"into_monthly", "boutique_top");
			activity.startActivity(new Intent(activity,MonthAreaActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if("6".equals(banner.typeSort)){			
			// For typeSort "6" the banner's url field is used as the area id of the month detail
			// screen.
			AreaInfo info=new AreaInfo();
			info.area_id=banner.url;
			Intent intent=new Intent(activity,MonthDetailActivity.class);
			intent.putExtra("data", info);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if("7".equals(banner.typeSort)){
			AppConfig.openLink(banner.url);
		}
		
	}

	/**
	 * Loads the most recent reading record with code 5 and the current ggid; it does nothing
	 * before onCreateView has found the bar's views.
	 */
	public void initHistory() {
		if (current_read_book_name_tv != null) {
			new BookHistory(new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					bookHistory = (ReadRecord) msg.obj;
					if (bookHistory != null) {
						hasReadRecord = true;

						shortcutBt = 0;
						plugin_layout.setVisibility(View.GONE);
						current_read_book_name_tv.setVisibility(View.VISIBLE);
						current_read_layout.setBackgroundResource(R.drawable.current_read_tv_nor);
						if (activity != null) {
							current_read_book_name_tv.setText(activity.getResources().getString(
									R.string.current_read_tips) + "《" + bookHistory.book_name + "》");
						}
						// refresh_current_tips is a one-shot flag: it is cleared before the tip is
						// shown, so the tip appears once for each time it is set.
						if (SharedPrefsHelper.getBoolean2(ReaderApplication.getInstance(), "bookrack",
								"refresh_current_tips")) {
							SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack",
									"refresh_current_tips", false);
							brevityShowCurrentTips();
						}

						current_read_layout.setVisibility(View.VISIBLE);

					} else {
						hasReadRecord = false;
						// Without a record the bar shows the no-reading text, and shortcutBt 1
						// lets message 32 and updatePluginUI draw plugin shortcuts.
						shortcutBt = 1;
						current_read_book_name_tv.setVisibility(View.VISIBLE);
						current_read_layout.setVisibility(View.VISIBLE);
						current_read_book_name_tv.setText(R.string.no_read);
					}
					return false;
				}
			})).execute(5, ggid);
		}
	}

	public void showOrHideMenu(View src) {
		// initPop rebuilds the menu adapter on every call, so the items match the current display
		// mode.
		initPop();
		if (!popupWindow.isShowing()) {
			// Color 0 gives a transparent background; together with focusable the popup closes on
			// a touch outside it.
			ColorDrawable cd = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(cd);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.setAnimationStyle(R.anim.alpha_out);
			popupWindow.showAsDropDown(src);
		} else {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both the fragment's own views and the views inside the bottom dialog, because
		// showBottomDialog registers this fragment as their listener.
		switch (v.getId()) {
		case R.id.add:
			showBottomDialog();
			break;
		case R.id.bt_go_bookstore:// 图书城
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The shown code switches to the store through the host activity's store fragment.
			activity.getBookStoreFragment().setChioceItem(1);
			break;
		case R.id.bt_pull_in_novel:// 导入本地小说
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			StatisticsAgent.onEventWithLabel(activity, "import_localnovel", "bookshelf_addpopup");
			clickPlug();
			break;
		case R.id.iv_index_user:// 用户
			activity.showMenu();
			break;
		case R.id.iv_index_shucheng:// 书城
			activity.getBookStoreFragment().setChioceItem(1);
			break;
		case R.id.iv_index_drop_menu:// 菜单
			showOrHideMenu(dropMenuBt);
			break;
		case R.id.iv_close:
			if (signView.getVisibility() == View.VISIBLE) {
				StatisticsAgent.onEvent(activity, "click_close_signin_bar");
				signView.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_book_search:
			StatisticsAgent.onEventWithLabel(activity, "search_top", "bookshelf_search");
			startActivity(new Intent(getActivity(), BookSearchNewActivity.class));
			
			activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
			break;
		// Grabbing the fixed overlay writes the first/week flag, hides it and opens a web page
		// with a fixed address.
		case R.id.bg_boutique:
			if (bgLayout.getVisibility() == View.VISIBLE) {
				StatisticsAgent.onEvent(activity, "click_MondayActivity_grab");
				SharedPrefsHelper.putBoolean2(activity, "first", "week", true);
				bgLayout.setVisibility(View.GONE);
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("pageid", 10);
				intent.putExtra("url", "http://reader.example/index.php?m=ApkRedEnvelope&a=index&wsto=0");
				intent.putExtra("title", getString(R.string.activity_tip1));
				startActivity(intent);

			}
			break;
		case R.id.bg_boutique_delete:
			if (bgLayout.getVisibility() == View.VISIBLE) {
				StatisticsAgent.onEvent(activity, "click_MondayActivity_close");
				SharedPrefsHelper.putBoolean2(activity, "first", "week", true);
				bgLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.bt_collection_select:// 全选/全不选
			// Checked states are cleared in both adapters before the new state is applied, so a
			// later mode switch does not show stale checks.
			if ( bookselfAdapter != null &&  bookselfAdapter.checkedItems != null )
				bookselfAdapter.checkedItems.clear();
			if (bookSelfGvAdapter != null && bookSelfGvAdapter.checkedItems != null)
				bookSelfGvAdapter.checkedItems.clear();
			
			if (flag == 1) {// 选择全部或取消
				for (int i = 0; i < collListTemp.size(); i++) {
					// The last index is the placeholder and is never checked; with three books
					// plus the placeholder, indices 0 to 2 get the new state.
					if (i != collListTemp.size()-1) {
						bookselfAdapter.checkedItems.put(i, !(Boolean) selectAllBt.getTag());
					}
				}
				bookselfAdapter.notifyDataSetChanged();
			} else {
				for (int i = 0; i < collListTemp.size(); i++) {
					if (i != collListTemp.size()-1) {
						bookSelfGvAdapter.checkedItems.put(i, !(Boolean) selectAllBt.getTag());
					}
				}
				bookSelfGvAdapter.notifyDataSetChanged();
			}
			// The tag becomes the state just applied, and the button then offers the opposite
			// action.
			selectAllBt.setTag(!(Boolean) selectAllBt.getTag());
			selectAllBt.setText((Boolean) selectAllBt.getTag() ? R.string.collection_none
					: R.string.collection_all);
			break;
		case R.id.bt_collection_back: // 取消删除模式
			read_last_lo.setVisibility(View.VISIBLE);
			setDeleteGone();
			break;
		case R.id.bt_collection_delete:// 删除列表中的内容
			// These locals shadow the deleteList field; the checked indices are read from the
			// adapter of the current mode.
			List<BookDetail> deleteList = new ArrayList<BookDetail>();
			List<BookDetail> subscribeDeleteList = new ArrayList<BookDetail>();
			List<BookDetail> nativeDeleteList = new ArrayList<BookDetail>();

			if (flag == 1) {
				for (int i = 0; i < collListTemp.size(); i++) {
					if (bookselfAdapter.checkedItems.get(i) != null && bookselfAdapter.checkedItems.get(i)) {
						deleteList.add(collListTemp.get(i));
					}
				}
			} else {
				for (int i = 0; i < collListTemp.size(); i++) {
					if (bookSelfGvAdapter.checkedItems.get(i) != null && bookSelfGvAdapter.checkedItems.get(i)) {
						deleteList.add(collListTemp.get(i));
					}
				}
			}

			Log.i("collection", "需要删除的长度--" + deleteList.size());
			String userGgid = SharedPrefsHelper.getString(getActivity(), "ggid");
			// A missing or empty ggid counts as the tourist user for the collection task.
			if (userGgid == null || userGgid.equals("")) {
				userGgid = "tourist";
			}
			Log.i("collection", "删除时选择的用户类型-->" + userGgid);

			if (flag == 1) {
				int New_Update_Count = 0;
				for (int j = 0; j < deleteList.size(); j++) {
					for (int i = 0; i < collListTemp.size(); i++) {
						// Each selected book removes its first match by BookId from the shelf and
						// counts it when it carries the new-update flag; the inner break avoids
						// skipping the entry that shifts into the removed slot.
						if (deleteList.get(j).BookId==collListTemp.get(i).BookId) {
							Log.i("collection", "删除le --" + i);
							collListTemp.remove(i);
							if (deleteList.get(j).IsNewUpdate==1) {// 删除有更新标志的书籍
								New_Update_Count++;
							}
							break;
						}
					}

				}

				// A size of 1 means only the placeholder is left, so selection mode ends and the
				// empty view is shown instead of the list.
				if (collListTemp.isEmpty() || collListTemp.size()==1) {
					Log.i("collection", "删除为空了");
					selectAllBt.setText(R.string.collection_all);
					selectAllBt.setTag(false);
					deleteMenu.setVisibility(View.GONE);
					bookselfAdapter.selectionMode = false;
					bookselfAdapter.checkedItems.clear();
					if (bookSelfGvAdapter != null)
						bookSelfGvAdapter.selectionMode = false;
					updateNoDataView();

				} else {// 删除不为空
					// The stored update count is lowered only on this branch, where books remain
					// on the shelf.
					checkUpdateCount(New_Update_Count);
					bookselfAdapter.notifyDataSetChanged();
				}
			} else {
				int New_Update_Count = 0;
				for (int j = 0; j < deleteList.size(); j++) {
					for (int i = 0; i < collListTemp.size(); i++) {
						if (deleteList.get( j).BookId==collListTemp.get( i).BookId) {
							Log.i("collection", "删除le --" + i);
							collListTemp.remove( i);
							if (deleteList.get( j).IsNewUpdate==1) {// 删除有更新标志的书籍
								New_Update_Count++;
							}
							break;
						}
					}

				}

				if (collListTemp.isEmpty() || collListTemp.size()==1) {
					Log.i("collection", "删除为空了");
					selectAllBt.setText(R.string.collection_all);
					selectAllBt.setTag(false);
					deleteMenu.setVisibility(View.GONE);
					if (bookselfAdapter != null)
						bookselfAdapter.selectionMode = false;
					bookSelfGvAdapter.selectionMode = false;
					bookSelfGvAdapter.checkedItems.clear();

					updateNoDataView();

				} else {
					checkUpdateCount(New_Update_Count);
					bookSelfGvAdapter.notifyDataSetChanged();
				}

			}

			// Books are split by dependType: 2, 3 and 4 go to the native list, 1 to the subscribe
			// list, and any other type stays in deleteList; the three lists go to one collection
			// task with operation 2.
			if (!deleteList.isEmpty()) {

				for (BookDetail item : deleteList) {
					if (item.dependType == 2 || item.dependType == 3 || item.dependType == 4) {
						nativeDeleteList.add(item);
					} else if (item.dependType == 1) {
						subscribeDeleteList.add(item);
					}
				}

				if (!nativeDeleteList.isEmpty()) {
					deleteList.removeAll(nativeDeleteList);
				}

				if (!subscribeDeleteList.isEmpty()) {
					deleteList.removeAll(subscribeDeleteList);
				}

				new BookCollectionTask(activity, deleteList, nativeDeleteList, subscribeDeleteList, userGgid)
						.execute(2);
			}
			// Whether or not anything was deleted, the recent-reading bar comes back and selection
			// mode ends with the adapter reset to the current shelf.
			read_last_lo.setVisibility(View.VISIBLE);
			setDeleteGone();
			break;
		case R.id.no_add:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The currIndex extra is written to the host's intent before switching tabs; this
			// button uses 3 and the boutique button below uses 0.
			activity.getIntent().putExtra("currIndex", 3);
			activity.getBookStoreFragment().setChioceItem(1);
			break;
		case R.id.tv_boutique:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			activity.getIntent().putExtra("currIndex", 0);
			activity.getBookStoreFragment().setChioceItem(1);
			break;
		case R.id.current_read_iv:
			current_read();
			break;
		case R.id.current_read_layout:
			// Only with a reading record (shortcutBt 0) does tapping the bar reopen a book, and a
			// null bookHistory opens nothing.
			if (shortcutBt == 0) {
				StatisticsAgent.onEvent(activity, "recently_read");
				if (null != bookHistory) {
					current_read_Jump();
				}
			}
			break;
		case R.id.iv_index_lay1:
			// getCanClick checks that bottomList exists and has this slot, so a tap on an empty
			// slot does nothing; the same holds for the next two slots.
			if (getCanClick(0)) {
				StatisticsAgent.onEvent(activity, "click_downshelf");
				Intent intent = new Intent();
				intent.putExtra("bookInfo", bottomList.get(0));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		case R.id.iv_index_lay2:
			if (getCanClick(1)) {
				StatisticsAgent.onEvent(activity, "click_downshelf");
				Intent intent = new Intent();
				intent.putExtra("bookInfo", bottomList.get(1));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		case R.id.iv_index_lay3:
			if (getCanClick(2)) {
				StatisticsAgent.onEvent(activity, "click_downshelf");
				Intent intent = new Intent();
				intent.putExtra("bookInfo", bottomList.get(2));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * When the native reader plugin is not installed, the plugin list opens with its package name;
	 * otherwise its import screen is started by action with the user's ggid and request code 3.
	 */
	private void clickPlug() {
		try {
			if (!ReaderApplication.getApplicationInstance().isPackageInstalled("com.evrotia.nativereaderplugin")) {
				Intent i = new Intent();
				i.setClass(activity, PlugListActivity.class);
				i.putExtra("backPackageName", "com.evrotia.nativereaderplugin");
				startActivity(i);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				Intent intent = new Intent(pageName + ".BookREActivity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("ggid", SharedPrefsHelper.getString(getActivity(), "ggid"));
				intent.setAction(pageName + ".BookREActivity");
				activity.startActivityForResult(intent, 3);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBottomDialog() {
		// The dialog is built on the first call only; later calls reuse it with the texts and
		// covers filled in at that time.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.iPhone_style_options_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_bookself_bottom, null);
			ImageView cover1 = (ImageView) dialogView.findViewById(R.id.iv_index_limit_free_1);
			ImageView cover2 = (ImageView) dialogView.findViewById(R.id.iv_index_limit_free_2);
			ImageView cover3 = (ImageView) dialogView.findViewById(R.id.iv_index_limit_free_3);
			ImageView lay1 = (ImageView) dialogView.findViewById(R.id.icon_left1);
			ImageView lay2 = (ImageView) dialogView.findViewById(R.id.icon_left2);
			ImageView lay3 = (ImageView) dialogView.findViewById(R.id.icon_left3);
			ImageView tv_index_free = (ImageView) dialogView.findViewById(R.id.tv_index_free);

			TextView tv11 = (TextView) dialogView.findViewById(R.id.textView1);
			TextView tv12 = (TextView) dialogView.findViewById(R.id.textView2);
			TextView tv13 = (TextView) dialogView.findViewById(R.id.textView3);

			TextView tv_editor = (TextView) dialogView.findViewById(R.id.tv_editor);
			TextView tv_type1 = (TextView) dialogView.findViewById(R.id.tv_type1);
			TextView tv_type2 = (TextView) dialogView.findViewById(R.id.tv_type2);
			TextView tv_type3 = (TextView) dialogView.findViewById(R.id.tv_type3);

			RelativeLayout iv_index_lay1 = (RelativeLayout) dialogView.findViewById(R.id.iv_index_lay1);
			RelativeLayout iv_index_lay2 = (RelativeLayout) dialogView.findViewById(R.id.iv_index_lay2);
			RelativeLayout iv_index_lay3 = (RelativeLayout) dialogView.findViewById(R.id.iv_index_lay3);

			View go_bookstore = (View) dialogView.findViewById(R.id.bt_go_bookstore);
			View pull_in_novel = (View) dialogView.findViewById(R.id.bt_pull_in_novel);
			iv_index_lay1.setOnClickListener(this);
			iv_index_lay2.setOnClickListener(this);
			iv_index_lay3.setOnClickListener(this);
			go_bookstore.setOnClickListener(this);
			pull_in_novel.setOnClickListener(this);

			// Each cover is a quarter of the screen width at a 3:4 ratio; a 1080-pixel width gives
			// 270 by 360, since 270 / 3 * 4 = 360 in integer arithmetic.
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
			int h = w / 3 * 4;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
			cover1.setLayoutParams(layoutParams);
			cover2.setLayoutParams(layoutParams);
			cover3.setLayoutParams(layoutParams);
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			// Full width, anchored to the bottom, with the soft keyboard kept hidden.
			window.setGravity(Gravity.BOTTOM);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// The getters return an empty string for missing or null slots, so fewer than three
			// books leave blank texts and let the image requests fail into the error picture.
			if (bottomList != null) {
				tv11.setText(getName(0));
				tv12.setText(getName(1));
				tv13.setText(getName(2));
				tv_type1.setText(getType(0));
				tv_type2.setText(getType(1));
				tv_type3.setText(getType(2));
				Glide.with(getActivity())
						.load(getPic(0))
						.centerCrop().placeholder(R.drawable.img_default)
						.error(R.drawable.img_default_failed)
						.into(cover1);
				Glide.with(getActivity())
						.load(getPic(1))
						.centerCrop().placeholder(R.drawable.img_default)
						.error(R.drawable.img_default_failed)
						.into(cover2);
				Glide.with(getActivity())
						.load(getPic(2))
						.centerCrop().placeholder(R.drawable.img_default)
						.error(R.drawable.img_default_failed)
						.into(cover3);
			}
		}
		dialog.show();
	}

	/**
	 * Needs bottomList to be non-null, which showBottomDialog checks; a missing or null slot gives
	 * an empty path.
	 */
	private String getPic(int i) {
		return bottomList.size() > i && bottomList.get( i) != null ? bottomList.get( i).Webface
				: "";
	}

	private String getName(int i) {
		return bottomList.size() > i && bottomList.get( i) != null ? bottomList.get(i).BookName : "";
	}

	private boolean getCanClick(int i) {
		return bottomList != null && bottomList.size() > i;
	}

	/**
	 * Produces "type | author", or an empty string when the slot is missing or null.
	 */
	private String getType(int i) {
		if (bottomList.size() > i) {
			BookDetail detail = bottomList.get(i);
			if (detail != null) {
				return detail.FtypeName + " | " + detail.Author;
			}
		}
		return "";
	}

	/**
	 * Book identity comes from the bookHistory field; the record fetched by book id supplies only
	 * the chapter, and menuid stays 1 unless that record has a positive menu_id.
	 */
	private void current_read_Jump() {
		new BookHistory(new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				ReadRecord history = (ReadRecord) msg.obj;
				BookDetail detail = new BookDetail();
				detail.BookId = bookHistory.book_id;
				detail.BookName = bookHistory.book_name;
				detail.Author = bookHistory.author_name;
				detail.nativeFilePath = bookHistory.nativeFilePath;
				detail.dependType = bookHistory.dependType;
				int menuid = 1;
				if (history != null && history.menu_id > 0) {
					menuid = history.menu_id;
				}
				Intent intent = new Intent();
				if (detail.dependType != 0) {
					startPlugin(detail.BookId, detail.nativeFilePath, detail.dependType);
				} else {
					intent.putExtra("bookInfo", detail);
					intent.putExtra("from", "bookself");
					intent.putExtra("menuid", menuid);
					// menuid is at least 1 at this point, so continueread is always 1 on this
					// path.
					intent.putExtra("continueread", menuid < 1 ? 0 : 1);
					// Read style "0" or "2" opens BookReadActivity; any other value opens
					// BookReadVerticalActivity.
					String readSytle = DisplayHelper.getPrefs(activity).getString("rdreadspecialeffects", "0");
					if (readSytle.equals("0") || readSytle.equals("2")) {
						intent.setClass(activity, BookReadActivity.class);
					} else {
						intent.setClass(activity, BookReadVerticalActivity.class);
					}
					activity.startActivityForResult(intent, BOOKSELF_REFRESH);
					
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
				return false;

			}

		}), bookHistory.book_id).sendHistoryByBookId();
	}

	/**
	 * Cancels a pending load, flips the mode, saves it and redraws the shelf with the adapter of
	 * the new mode; setDeleteGone runs while the old adapter still matches the new flag, so only
	 * that mode's selection is cleared.
	 */
	private void changeShowMode() {
		cancelPreAction();

		if (flag == 1) {// 书架显示方式切换，1代表listview时
			flag = 2;
			setSelect(2);
			lv_bookself.setVisibility(View.GONE);
			gr_bookself.setVisibility(View.VISIBLE);
			setDeleteGone();
			SharedPrefsHelper.putInt2(activity, "bookrack", "bookrack_list_or_grid", 2);
			refreshGridViewCollection();
		} else {
			flag = 1;
			setSelect(1);
			lv_bookself.setVisibility(View.VISIBLE);
			gr_bookself.setVisibility(View.GONE);
			setDeleteGone();
			SharedPrefsHelper.putInt2(activity, "bookrack", "bookrack_list_or_grid", 1);
			refreshCollection();
		}
	}


	/**
	 * Lowers the stored update count by the number of flagged books deleted; 5 stored and 2
	 * deleted leaves 3. A count of 0 writes nothing, and the result is not clamped at zero.
	 */
	private void checkUpdateCount(int count) {
		if (count != 0) {
			int updateCounts = SharedPrefsHelper.getInt2(ReaderApplication.getInstance(), "bookrack",
					"update_books_count", 0);
			updateCounts = updateCounts - count;
			SharedPrefsHelper.putInt2(ReaderApplication.getInstance(), "bookrack", "update_books_count", updateCounts);
		}
	}

	private void initPop() {
		// The popup window is created once and reused; only its adapter is rebuilt on each call.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setOutsideTouchable(true);
		updatePop();

	}

	/**
	 * Ends selection mode for the adapter of the current mode and hands it the current shelf, so
	 * removed books disappear from the view.
	 */
	public void setDeleteGone() {
		read_last_lo.setVisibility(View.VISIBLE);
		if (selectAllBt != null) {
			selectAllBt.setText(R.string.collection_all);
			selectAllBt.setTag(false);
		}
		if (deleteMenu != null) {
			deleteMenu.setVisibility(View.GONE);
		}
		if (bookselfAdapter != null && flag == 1) {
			bookselfAdapter.checkedItems.clear();
			bookselfAdapter.selectionMode = false;
			bookselfAdapter.setBooks(collListTemp);
		}
		if (bookSelfGvAdapter != null && flag == 2) {
			bookSelfGvAdapter.checkedItems.clear();
			bookSelfGvAdapter.selectionMode = false;
			bookSelfGvAdapter.setBooks(collListTemp);
		}

	}

	/**
	 * Same reset as setDeleteGone but leaves the adapter data and the recent-reading bar alone;
	 * pop menu actions call it before acting.
	 */
	public void setDeleteGoneWithoutRefresh() {
		if (selectAllBt != null) {
			selectAllBt.setText(R.string.collection_all);
			selectAllBt.setTag(false);
		}
		if (deleteMenu != null) {
			deleteMenu.setVisibility(View.GONE);
		}
		if (bookselfAdapter != null && flag == 1) {
			bookselfAdapter.checkedItems.clear();
			bookselfAdapter.selectionMode = false;
		}
		if (bookSelfGvAdapter != null && flag == 2) {
			bookSelfGvAdapter.checkedItems.clear();
			bookSelfGvAdapter.selectionMode = false;
		}

	}

	/**
	 * Grid mode (2) uses one menu array and list mode the other; the popup adapter is rebuilt
	 * right away.
	 */
	private void setSelect(int index) {
		if (index == 2) {
			pop_datas = getResources().getStringArray(R.array.bookrackmenuone);
		} else {
			pop_datas = getResources().getStringArray(R.array.bookrackmenutwo);
		}

		updatePop();
	}

	/**
	 * 同步或者新的请求之后 刷新即可
	 */
	public void getListAfterSYN(boolean async) {
		Logger.debug(TAG, "getListAfterSYN");
		cancelPreAction();
		getCollection(async);
	}

	/**
	 * Mode 1 is used only when userType is true and the shelf already holds entries, otherwise
	 * mode 0; the result arrives through the shared handler.
	 */
	public void getCollection(boolean userType) {
		isRefresh = true;
		Logger.debug(TAG, "getCollection");
		int mode;
		if (userType && collListTemp.size() > 0)
			mode = 1;
		else
			mode = 0;
		collectionUtil = new BookRackLoader(activity, handler, userType);
		collectionUtil.execute(mode);

	}

	/**
	 * Fetches the logged-in user's reading record from the server with code 9; unlike initHistory,
	 * a null result leaves the bar unchanged.
	 */
	public void downHistory() {
		// 登录后下载服务器的历史记录
		String ggid = SharedPrefsHelper.getString(activity, "ggid");
		if (ggid != null) {
			BookHistory history = new BookHistory(new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					bookHistory = (ReadRecord) msg.obj;
					if (bookHistory != null) {
						hasReadRecord = true;

						shortcutBt = 0;
						plugin_layout.setVisibility(View.GONE);
						current_read_book_name_tv.setVisibility(View.VISIBLE);
						current_read_layout.setBackgroundResource(R.drawable.current_read_tv_nor);
						if (activity != null) {
							current_read_book_name_tv.setText(activity.getResources().getString(
									R.string.current_read_tips) + "《" + bookHistory.book_name + "》");
						}
						if (SharedPrefsHelper.getBoolean2(ReaderApplication.getInstance(), "bookrack",
								"refresh_current_tips")) {
							SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack",
									"refresh_current_tips", false);
							brevityShowCurrentTips();
						}
						current_read_layout.setVisibility(View.VISIBLE);
					}
					return false;
				}

			}));

			history.execute(9, ggid);
		}
	}

	@SuppressWarnings("unchecked")
	private void refreshCollection() {
		updateRed();
		// The adapter is created with collListTemp itself, so later changes to that list reach it
		// through setBooks or notifyDataSetChanged.
		if (bookselfAdapter == null) {
			bookselfAdapter = new BookListAdapter(activity, collListTemp, this);
			lv_bookself.setAdapter(bookselfAdapter);
			
		} else {
			bookselfAdapter.setBooks((List<BookDetail>) collListTemp);
		}
		Logger.debug(TAG, "refreshCollection");
		isRefresh = false;
	}

	@SuppressWarnings("unchecked")
	private void refreshGridViewCollection() {
		updateRed();
		if (bookSelfGvAdapter == null) {
			bookSelfGvAdapter = new BookShelfAdapter(activity, collListTemp,this);
			gr_bookself.setAdapter(bookSelfGvAdapter);
			// Grid taps reach onItemClick(View, int) through this listener rather than the
			// AdapterView overload.
			bookSelfGvAdapter.setOnItemClickListener(this);
		} else {
			bookSelfGvAdapter.setBooks((List<BookDetail>) collListTemp);
		}
		Logger.debug(TAG, "refreshGridViewCollection");
		isRefresh = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the option sheet held in mBookAdd when the view is destroyed.
		IPhoneStyle.releaseIPhoneStyleOptions(mBookAdd);
	}

	

	/**
	 * Drops header books whose BookId is on the shelf and returns the rest in a new list; the
	 * passed list is changed in place too. Top [A, B, C] with B on the shelf gives [A, C].
	 */
	private List<BookDetail> classify(List<BookDetail> list) {
		List<BookDetail> temp = new ArrayList<BookDetail>();
		int len = 0;
		int topLen = list.size();
		int collLen = collListTemp.size();
		List<BookDetail> deleteList = new ArrayList<BookDetail>();
		for (int i = 0; i < topLen; i++) {
			for (int j = 0; j < collLen; j++) {
				if (list.get(i).BookId==collListTemp.get(j).BookId) {
					deleteList.add(list.get(i));
					break;
				}
			}
		}
		len = deleteList.size();
		for (int i = 0; i < len; i++) {
			list.remove(deleteList.get(i));
		}
		temp.addAll(list);

		return temp;
	}

	/**
	 * Deletes the cached files of every book in every category, then sends the area ids joined
	 * with commas, each followed by one; areas 5 and 7 give "5,7,". No categories means no
	 * request.
	 */
	private void deleteBookCach(List<Category> list) {
		if(list!=null){
			List<Integer>bookIds=new ArrayList<Integer>();
			StringBuffer ids=new StringBuffer();
			for(int i=0;i<list.size();i++){
				Category cate=list.get(i);
				bookIds.addAll(cate.book_id);
				ids.append(cate.area_id+",");
			}
			for(int i=0;i<bookIds.size();i++){
				CacheStore.getInstance().deleteBookFile(bookIds.get(i));
			}
			if(ids.toString().length()>0){
				new AreaRawTask(activity,handler,ids.toString()).execute();
			}
		}
	}
	
    /**
     * Saves the given books to the collection of the current user, or of tourist when there is no
     * ggid, with operation 1; a reply with what 1005 is only logged.
     */
    private void collectBook(List<BookDetail> list) {
		
		String userGgid = SharedPrefsHelper.getString(getActivity(), "ggid");
		if (userGgid == null || userGgid.equals("")) {
			userGgid = "tourist";
		}
		
		new BookCollectionTask(activity, list, userGgid, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==1005){
					Log.e(TAG, "collect success");
				}
				return false;
			}
			
		})).execute(1);
		
	}

	/**
	 * With no reading record, marks each plugin as downloaded when its package is installed, then
	 * rebuilds one button per plugin inside the bar.
	 */
	public void updatePluginUI() {
		Logger.debug(TAG, "hasReadRecord:" + hasReadRecord);
		if (hasReadRecord) {
			current_read_layout.setBackgroundResource(R.drawable.current_read_tv_nor);
		} else {
			List<PlugPackageInfo> list = getPluginBeans();
			if (list != null && list.size() > 0) {
				// 判断那些插件已经下载
				for (PlugPackageInfo info : list) {
					if (pluginInfos != null) {

						for (FontItem f : pluginInfos) {
							// Plugin ids 1, 2 and 3 map to the native reader, transcoding and
							// voice packages; any other id is never marked downloaded.
							switch (Integer.valueOf(f.Id)) {
							case 1:
								if ("com.evrotia.nativereaderplugin".equals(info.getPakageName())) {
									f.hasOccur = true;
								}
								break;
							case 2:
								if ("com.evrotia.transcodingplugin".equals(info.getPakageName())) {
									f.hasOccur = true;
								}
								break;
							case 3:
								if ("com.evrotia.voicebookplugin".equals(info.getPakageName())) {
									f.hasOccur = true;
								}
								break;

							default:
								break;
							}
						}
					}
				}
			}
			if (pluginInfos != null && pluginInfos.size() > 0) {
				Logger.debug(TAG, "==================updatePluginUI");
				plugin_layout.removeAllViews();
				int time = 0;
				for (final FontItem f : pluginInfos) {
					final FeedbackParam plugin = new FeedbackParam(activity);
					String pluginStr = "";
					switch (Integer.valueOf(f.Id)) {
					case 1:
						pluginStr = getString(R.string.plugin_native);
						break;
					case 2:
						pluginStr = getString(R.string.plugin_search);
						break;
					case 3:
						pluginStr = getString(R.string.plugin_voice);
						break;
					default:
						break;
					}
					plugin.setText(pluginStr);
					if (f.hasOccur) {

						// The first button sets the bar background and bg_index; later buttons use
						// it, so a downloaded first plugin leaves later downloaded ones uncolored
						// and gives later undownloaded ones the second color.
						if (time == 0) {
							plugin.setBackgroundColors(0);
							current_read_layout.setBackgroundResource(R.drawable.current_read_tv_ed);
							bg_index = 0;
						} else {
							if (bg_index == 0) {
								plugin.setBackgroundColors(0);
							} else if (bg_index == 1) {
								plugin.setBackgroundColors(ReaderApplication.getInstance().getResources()
										.getColor(R.color._7c7c7c));
							}
						}
						plugin.setUIForDownloaded();
					} else {

						if (time == 0) {
							plugin.setBackgroundColors(0);
							current_read_layout.setBackgroundResource(R.drawable.current_read_tv_nor);
							bg_index = 1;
						} else {
							if (bg_index == 0) {
								plugin.setBackgroundColors(ReaderApplication.getInstance().getResources()
										.getColor(R.color._bea593));
							} else if (bg_index == 1) {
								plugin.setBackgroundColors(0);
							}
						}
						plugin.setUIForUnDownload();
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					// The first and last buttons get weight 9 and the middle ones 10, and only the
					// last draws its line; three plugins give weights 9, 10, 9.
					if (time == pluginInfos.size() - 1) {
						plugin.setLine(true);
						plugin.setTV_Padding();
						params.weight = 9;
					} else {
						plugin.setLine(false);
						if (time == 0) {
							params.weight = 9;
						} else {
							params.weight = 10;
						}

					}
					plugin_layout.addView(plugin, params);

					plugin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only plugins that are not downloaded open the install dialog.
							if (!f.hasOccur) {
								showDilog(Integer.valueOf(f.Id), plugin);
							}

						}
					});
					time++;
				}

			}
			current_read_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any open dialog is cancelled first so only one shows; the title and text depend on the
	 * plugin index, and the confirm label depends on whether the button has a progress bar.
	 */
	private void showDilog(int plug_index, FeedbackParam plugin) {
		String content = "";
		String title = "";
		ProgressBar progress = plugin.getProgressBar();
		if (readerDialog != null)
			readerDialog.cancel();
		switch (plug_index) {
		case 1:
			content = activity.getResources().getString(R.string.native_read_content);
			title = activity.getResources().getString(R.string.native_read);
			break;
		case 2:
			content = activity.getResources().getString(R.string.transform_content);
			title = activity.getResources().getString(R.string.transform_read);
			break;
		case 3:
			content = activity.getResources().getString(R.string.voice_content);
			title = activity.getResources().getString(R.string.voice_read);
			break;
		default:
			break;
		}
		String confrim_str = (progress == null) ? activity.getResources().getString(R.string.confirm_str)
				: activity.getResources().getString(R.string.down_install);
		readerDialog = new CommonDialog(activity, R.style.readerDialog,
				12, R.drawable.read_plug_title, title, content, confrim_str, this,
				plug_index, progress, plugin);
		readerDialog.show();
	}
	
	@Override
	public void onDialogClick2(int deleteIndex, int plug_index, ProgressBar progress, FeedbackParam plugin) {
		Logger.debug(TAG, "======onDialogClick===" + progress + "=====" + plugin);
		hasOnclick = true;
		if (10001 == deleteIndex) {
			if(plugin != null){
				if (plug_index == BOOK_PLUG) {
					int index = 0;
					boolean first = true;
					for (final FontItem f : pluginInfos) {
						// Children of plugin_layout are assumed to be in the same order as
						// pluginInfos, as updatePluginUI adds them.
						FeedbackParam tempPlug = (FeedbackParam) plugin_layout.getChildAt(index);
						if (f.hasOccur) {
							if (index != 0) {
								if (!first) {
									tempPlug.setBackgroundColors(0);
								} else {
									tempPlug.setBackgroundColors(ReaderApplication.getInstance().getResources()
											.getColor(R.color._7c7c7c));
								}
							} else {
								tempPlug.setBackgroundColors(0);
								current_read_layout.setBackgroundResource(R.drawable.current_read_tv_ed);
								first = false;
							}
						} else {
							if (index != 0) {
								if (!first) {
									tempPlug.setBackgroundColors(ReaderApplication.getInstance().getResources()
											.getColor(R.color._bea593));
								} else {
									tempPlug.setBackgroundColors(0);
								}
							} else {
								tempPlug.setBackgroundColors(0);
								current_read_layout.setBackgroundResource(R.drawable.current_read_tv_ed);
								first = false;
							}
						}
						index++;
					}
				} else {
					if (bg_index == 0) {
						plugin.setBackgroundColors(0);
					} else if (bg_index == 1) {
						plugin.setBackgroundColors(ReaderApplication.getInstance().getResources().getColor(R.color._7c7c7c));
					}
				}
				
			}
			
			if (progress != null) {
				String url = "";
				String filePath = "";
				// "-1" stays the size when no plugin has a matching id.
				String fileSize = "-1";
				for (FontItem f : pluginInfos) {
					if (f.Id.equals("" + plug_index)) {
						url = f.DownUrl;
						if (!DateTextUtils.isBlank(url)) {
							// The file name is the last path segment without ".apk", plus ".t"; an
							// address ending in "/voice.apk" gives "voice.t".
							filePath = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk"));
							filePath = filePath + ".t";
						}
						fileSize = f.Size;
						break;
					}

				}
				progress.setVisibility(View.VISIBLE);
				new DownloadTask(handler, plug_index, progress)
						.execute(new String[] { url, filePath, fileSize });
			}

		}

	}

	/**
	 * Hides the tip and toggles the bar: with anim_flag 0 it rotates the icon back and scales the
	 * bar open, and with 1 it rotates the icon and scales the bar shut.
	 */
	private void current_read() {
		current_read_tips.setVisibility(View.GONE);
		if (anim_flag == 0) {
			Animation operatingAnim_45_45 = AnimationUtils.loadAnimation(activity, R.anim.rotate_45_back_anim);
			operatingAnim_45_45.setFillAfter(true);
			operatingAnim_45_45.setInterpolator(new OvershootInterpolator());
			current_read_iv.setAnimation(operatingAnim_45_45);
			anim_flag = 1;

			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_extend);
			anim.setDuration(300);
			anim.setInterpolator(new OvershootInterpolator(2.0f));
			current_read_layout.setAnimation(anim);
			current_read_layout.setVisibility(View.VISIBLE);

		} else if (anim_flag == 1) {
			Animation operatingAnim_45_0 = AnimationUtils.loadAnimation(activity, R.anim.rotate_45_anim);
			operatingAnim_45_0.setFillAfter(true);
			operatingAnim_45_0.setInterpolator(new OvershootInterpolator(2.0f));
			current_read_iv.setAnimation(operatingAnim_45_0);
			anim_flag = 0;

			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_shrink);
			anim.setDuration(300);
			current_read_layout.setAnimation(anim);
			current_read_layout.setVisibility(View.INVISIBLE);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

		}

	}

	private List<PlugPackageInfo> getPluginBeans() {
		// Keeps installed packages that share this app's fixed sharedUserId, leaving out the app's
		// own package; only package names are recorded.
		List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(8192);
		List<PlugPackageInfo> list = new ArrayList<PlugPackageInfo>();
		for (PackageInfo p : packageInfos) {
			String pck = p.packageName;
			if ("com.evrotia".equals(p.sharedUserId)
					&& !"com.evrotia.bookv4".equals(pck)) {// 非本应用
				PlugPackageInfo info = new PlugPackageInfo();
				info.setPakageName(pck);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Always stops the refresh indicator. A non-empty result replaces the shelf with its
	 * non-deleted books plus the placeholder and redraws the current mode; null or empty results
	 * show the empty view.
	 */
	private void updateUI(Object bookList, boolean shouldRequestRecomend) {
		customProgress.setRefreshing(false);
		if (bookList != null) {
			List<BookDetail> books = (List<BookDetail>) bookList;
			if (!books.isEmpty()) {
				List<BookDetail> dataList = new ArrayList<BookDetail>();
				for (BookDetail b : books) {
					if (!b.isDelete) {
						dataList.add(b);
					}
				}
				collListTemp.clear();
				collListTemp.addAll(dataList);
				// The empty trailing BookDetail is the placeholder that selection, deletion and
				// long press all skip.
				BookDetail bottom = new BookDetail();
				
				collListTemp.add(bottom);
				// 刷新双视图
				if (flag == 1) {
					refreshCollection();
				} else {
					refreshGridViewCollection();
				}
				// A result where every book is marked deleted leaves only the placeholder, so size
				// 1 also shows the empty view.
				if (collListTemp != null && !collListTemp.isEmpty() && collListTemp.size()!=1) {
					noCollectView.setVisibility(View.GONE);
					collectionView.setVisibility(View.VISIBLE);
				}else{
					updateNoDataView();
				}
				
			} else if (shouldRequestRecomend && status == 0) {
				status=1;
			} else {
				updateNoDataView();
			}
			// The header is filtered again against the new shelf so books just added drop out of
			// it.
			if (tempTopList != null) {
				tempTopList = classify(tempTopList);
				headViewAdapter.setBooks(tempTopList);
			}
		} else {
			updateNoDataView();
		}

		if(!loadTop){
			loadTop=true;
			new BookshelfTopTask(activity, handler).execute();
		}
	}
	
	private void getRecomment() {
		// The result comes back to the shared handler, and the caller has already started the
		// refresh indicator.
		recommentUtil = new RecommendTask(getActivity(), handler);
		recommentUtil.execute();
		
	}

	
	private void updateNoDataView() {
		Logger.debug(TAG, "no data");
		collectionView.setVisibility(View.GONE);
		noCollectView.setVisibility(View.VISIBLE);
		no_add.setVisibility(View.VISIBLE);
		go_boutique.setVisibility(View.VISIBLE);

		// The tip texts are set only while attached; the views are made visible either way.
		if (activity != null) {
			noDataTips.setText(activity.getResources().getString(R.string.booself_no_tips_1));
			noDataTips2.setText(activity.getResources().getString(R.string.booself_no_tips_2));
			noDataTips3.setText(activity.getResources().getString(R.string.booself_no_tips_33));
		}
		noDataTips3.setVisibility(View.VISIBLE);
	}

	/**
	 * dependType 1 uses the transcoding plugin and 2 to 4 the native reader plugin; if the package
	 * is not installed, the plugin list opens with the native reader package.
	 */
	private void startPlugin(int bookId, String bookPath, int dependType) {
		String pageName = "";
		if (dependType == 1) {
			pageName = "com.evrotia.transcodingplugin";
		} else if (dependType == 2 || dependType == 3 || dependType == 4) {
			pageName = "com.evrotia.nativereaderplugin";
		}
		if (ReaderApplication.getApplicationInstance().isPackageInstalled(pageName)) {
			Intent intent = null;
			String className = "";
			switch (dependType) {
			case 1:
				isReturnFromPlugin = true;
				// The transcoding plugin is opened by action alone and the method returns before
				// the explicit component below is set.
				Intent transcode = new Intent("com.evrotia.transcode.bookdetail");
				transcode.putExtra("bookId", bookId);
				activity.startActivity(transcode);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				return;
			case 2:
				intent = new Intent("android.intent.action.MAIN");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("native_book_id", bookId);
				intent.putExtra("native_book_path", bookPath);
				intent.putExtra("continueread", 1);
				className = pageName + ".BookNativeReadActivity";
				break;
			case 3:
				intent = new Intent("com.evrotia.nativereaderplugin.BookReadActivity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("native_book_id", bookId);
				intent.putExtra("native_book_path", bookPath);
				intent.putExtra("continueread", 1);
				intent.putExtra("dependType", 3);
				className = pageName + ".BookReadActivity";
				break;
			case 4:
				intent = new Intent("com.evrotia.nativereaderplugin.BookReadActivity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("native_book_id", bookId);
				intent.putExtra("native_book_path", bookPath);
				intent.putExtra("continueread", 1);
				intent.putExtra("dependType", 4);
				className = pageName + ".BookReadActivity";
				Logger.debug(TAG, "startPlugin bookid" + bookId);
				break;
			}
			// Types 2 to 4 name the activity class in the plugin package explicitly, so the intent
			// reaches only that activity.
			intent.setComponent(new ComponentName(pageName, className));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, PlugListActivity.class);
			intent.putExtra("backPackageName", "com.evrotia.nativereaderplugin");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.debug(TAG, "onScrollStateChanged ");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Only the reader request code with returned data is handled; a serializable history extra
	 * updates the recent-reading bar the same way initHistory does.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//阅读回流刷新当前阅读记录
		if(requestCode==BOOKSELF_REFRESH&&data!=null){
			Log.e("Bookself", "onActivityResult......");
			ReadRecord history = (ReadRecord) data.getSerializableExtra("history");
			if (history!= null) {
				hasReadRecord = true;

				shortcutBt = 0;
				plugin_layout.setVisibility(View.GONE);
				current_read_book_name_tv.setVisibility(View.VISIBLE);
				current_read_layout.setBackgroundResource(R.drawable.current_read_tv_nor);
				if (activity != null) {
					current_read_book_name_tv.setText(activity.getResources().getString(
							R.string.current_read_tips) + "《" + history.book_name + "》");
				}
				if (SharedPrefsHelper.getBoolean2(ReaderApplication.getInstance(), "bookrack",
						"refresh_current_tips")) {
					SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack",
							"refresh_current_tips", false);
					brevityShowCurrentTips();
				}

				current_read_layout.setVisibility(View.VISIBLE);

			} 
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("bookSelf");
		
	}

	@Override
	public boolean onOptionClick(IPhoneStyle.OptionsInfo optionsInfo, int index) {
		if ( mBookAdd == optionsInfo )
        {
            switch ( index )
            {
            case 0: //图书城
            	activity.getBookStoreFragment().setChioceItem(1);
                break;
            case 1: // 导入本地
            	clickPlug();
                break;
            default:
                break;
            }
        }
        return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("bookSelf");
		// Everything below runs only when the host reports its menu closed.
		if(activity.isMenuClosed()){
			activity.resetMenuMode();
			Logger.debug(TAG, "onResume hasOnclick:"+hasOnclick);
			// The first resume after onCreate skips the two flag checks because onCreateView has
			// just loaded history and the shelf.
			if(isOnCreate){
				isOnCreate=false;
			}else{
				// The CURRENT_READ and refresh_bookrack preferences are one-shot flags cleared
				// before acting, so each set flag triggers one reload; refresh_bookrack reloads
				// with userType false.
				if (SharedPrefsHelper.getBoolean2(activity, "CURRENT_READ", "CURRENT_READ")) {
					SharedPrefsHelper.putBoolean2(activity, "CURRENT_READ", "CURRENT_READ", false);
					Logger.debug(TAG, "onResume initHistory");
					initHistory();
				}
			
				if (SharedPrefsHelper.getBoolean2(activity, "bookrack", "refresh_bookrack")) {
					SharedPrefsHelper.putBoolean2(activity, "bookrack", "refresh_bookrack", false);
					// refresh local
					Logger.debug(TAG, "onResume getList");
					getCollection(false);
				}
			}
			

			if (isReturnFromPlugin) {
				initHistory();
				isReturnFromPlugin=false;
			}

			if (hasOnclick) {
				hasOnclick = false;
				updatePluginUI();
			}
			
			//登陆后同步最近读和签到
			boolean bl=SharedPrefsHelper.getBoolean2(activity, "attend", "login");
			String ggid=SharedPrefsHelper.getString(activity, "ggid");
			// The attend/login flag, set elsewhere, triggers a full shelf reload, a server history
			// download and, with a ggid, an attendance request.
			if(bl){
				SharedPrefsHelper.putBoolean2(activity, "attend", "login", false);
				getCollection(true);
				downHistory();
				//ggid得到后再请求
				if(!DateTextUtils.isBlank(ggid)){
					new AttendInfoTask(activity, handler,true).execute(ggid);
				}
			}
			 
			//已登录查看签到日期判断
			if(!DateTextUtils.isBlank(ggid)){
				boolean isSameDay=SharedPrefsHelper.isAttendedToday(activity);
				boolean isSign=SharedPrefsHelper.getBoolean2(activity, "attend", "sign_"+ggid);
				Log.e("Bookself", "isSameDay:"+isSameDay+",isSign:"+isSign);
				if(isSign){
					if(isSameDay){
						signView.setVisibility(View.GONE);
					}else{
						signView.setVisibility(View.VISIBLE);
						SharedPrefsHelper.putBoolean2(activity, "attend", "sign_"+ggid,false);
					}
				}else{
					signView.setVisibility(View.VISIBLE);
				}	
			}else{
				signView.setVisibility(View.VISIBLE);
			}
			
			
			// updateBook sets this after opening a book, so returning here hands the current
			// adapter the re-stamped shelf once.
			if(isReturnReadBook){
				isReturnReadBook=false;
				if(flag==1){
					bookselfAdapter.setBooks(collListTemp);
				}else{
					bookSelfGvAdapter.setBooks(collListTemp);
				}
			}
			
		}	
	}

	private void brevityShowCurrentTips() {
		// Shows the tip and hides it 5000 ms later through a delayed post on the same view.
		current_read_tips.setVisibility(View.VISIBLE);
		current_read_tips.postDelayed(new Runnable() {

			@Override
			public void run() {

				current_read_tips.setVisibility(View.GONE);

			}
		}, 5000);

	}

	private void updateRed() {
		SharedPrefsHelper.getInt2(ReaderApplication.getInstance(),
				"bookrack", "update_books_count", 0);
	}


	private void cancelPreAction() {
		// Cancels the last shelf loader, if any, so its result cannot overwrite a newer one.
		if (collectionUtil != null)
			collectionUtil.cancel(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String readSytle = DisplayHelper.getPrefs(activity).getString("rdreadspecialeffects", "0");
		// Shelf taps come from the list or the grid; the popup menu is handled at the end.
		if (parent.getId() == R.id.lv_collection || parent.getId() == R.id.recycle_view) {
			BookDetail book=collListTemp.get(position);
			// Books flagged IsNewUpdate 1 start BookNewUpdateTask on every tap, including taps in
			// selection mode.
			if(book.IsNewUpdate==1){
				new BookNewUpdateTask(activity, book.BookId).execute();
			}
			
			if(parent.getId()==R.id.lv_collection){
				// In selection mode a tap toggles the row's checkbox and stores the new state
				// under that position; nothing opens.
				if(bookselfAdapter.selectionMode){
					CheckBox ch=(CheckBox) view.findViewById(R.id.cb_collection_delete);
					ch.setChecked(!ch.isChecked());
					bookselfAdapter.checkedItems.put(position, ch.isChecked());
					bookselfAdapter.notifyDataSetChanged();
				}else{
					// Plugin books open in their plugin first; the record fetched afterwards is
					// written back with BookHistory operation 4.
					if (book.dependType != 0) {
						startPlugin(book.BookId, book.nativeFilePath, book.dependType);
						if (book.dependType != 0) {
							new BookHistory(new Handler(new Handler.Callback() {

								@Override
								@SuppressLint("NewApi")
								public boolean handleMessage(Message msg) {
									BookDetail detail = collListTemp.get(position);
									ReadRecord history = (ReadRecord) msg.obj;
									new BookHistory(detail, history).execute(4);
									return false;
								}
							}), book.BookId).sendHistoryByBookId();
						}
					} else {
						new BookHistory(new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								StatisticsAgent.onEvent(activity, "click_total_bookshelf_book");
								BookDetail temp = collListTemp.get(position);
								ReadRecord history = (ReadRecord) msg.obj;
								Intent intent = new Intent();
								intent.putExtra("bookInfo", temp);
								intent.putExtra("from", "bookself");
								int menuid = 1;
								if (history != null && history.menu_id != 0) {
									menuid = history.menu_id;
								}
								intent.putExtra("menuid", menuid);
								// continueread is 0 without a record or with menu_id below 1;
								// menu_id 0 gives menuid 1 and continueread 0, while menu_id 7
								// gives 7 and 1.
								intent.putExtra("continueread", history == null || history.menu_id < 1 ? 0 : 1);
								if (readSytle.equals("0") || readSytle.equals("2")) {
									intent.setClass(activity, BookReadActivity.class);
								} else {
									intent.setClass(activity, BookReadVerticalActivity.class);
								}
								
								activity.startActivityForResult(intent, BOOKSELF_REFRESH);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
								// 更新最后添加时间
								updateBook(position);
								
								return false;
							}
						}), book.BookId).sendHistoryByBookId();
					}
				}
				
			}else{
				if(bookSelfGvAdapter.selectionMode){
					CheckBox ch=(CheckBox) view.findViewById(R.id.cb_collection_delete1);
					ch.setChecked(!ch.isChecked());
					bookSelfGvAdapter.checkedItems.put(position, ch.isChecked());
					bookSelfGvAdapter.notifyDataSetChanged();
				}else{
					if (book.dependType != 0) {
						startPlugin(book.BookId, book.nativeFilePath, book.dependType);
						if (book.dependType != 0) {
							new BookHistory(new Handler(new Handler.Callback() {

								@Override
								@SuppressLint("NewApi")
								public boolean handleMessage(Message msg) {
									BookDetail detail = collListTemp.get(position);
									ReadRecord history = (ReadRecord) msg.obj;
									new BookHistory(detail, history).execute(4);
									return false;
								}
							}), book.BookId).sendHistoryByBookId();
						}
					} else {
						new BookHistory(new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								StatisticsAgent.onEvent(activity, "click_total_bookshelf_book");
								BookDetail temp = collListTemp.get(position);
								ReadRecord history = (ReadRecord) msg.obj;
								Intent intent = new Intent();
								intent.putExtra("bookInfo", temp);
								intent.putExtra("from", "bookself");
								int menuid = 1;
								if (history != null && history.menu_id != 0) {
									menuid = history.menu_id;
								}
								intent.putExtra("menuid", menuid);
								intent.putExtra("continueread", history == null || history.menu_id < 1 ? 0 : 1);
								if (readSytle.equals("0") || readSytle.equals("2")) {
									intent.setClass(activity, BookReadActivity.class);
								} else {
									intent.setClass(activity, BookReadVerticalActivity.class);
								}

								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
								// 更新最后添加时间
								updateBook(position);
								return false;
							}
						}), book.BookId).sendHistoryByBookId();
					}
				}
			}
			
		
		} else if (parent.getId() == R.id.pop_lv) {
			// Menu positions: 0 switches display mode, 1 refreshes with the indicator shown, 2
			// enters selection mode and 3 imports a local book.
			if (null != popupWindow) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			setDeleteGoneWithoutRefresh();
			switch (position) {
			case 0:// 显示方式
				changeShowMode();
				break;
			case 1:// 刷新
				customProgress.setRefreshing(true);
				cancelPreAction();
				getCollection(true);
				break;
			case 2:// 管理列表，删除模式
				if (flag == 1) {
					if (null != bookselfAdapter) {
						if (!bookselfAdapter.selectionMode) {
							bookselfAdapter.selectionMode = true;
							deleteMenu.setVisibility(View.VISIBLE);
							if (bookselfAdapter != null)
								bookselfAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (null != bookSelfGvAdapter) {
						if (!bookSelfGvAdapter.selectionMode) {
							bookSelfGvAdapter.selectionMode = true;
							deleteMenu.setVisibility(View.VISIBLE);
							bookSelfGvAdapter.notifyDataSetChanged();
						}
					}
				}
				read_last_lo.setVisibility(View.GONE);
				break;
			case 3:// 导入文本
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				StatisticsAgent.onEventWithLabel(activity, "import_localnovel", "bookshelf_menu");
				clickPlug();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stamps the book with the current local time in a year-month-day hour:minute:second pattern
	 * and syncs it with operation 4 without forced sync; the flag set here makes onResume redraw
	 * the shelf.
	 */
	private void updateBook(int position){
		BookDetail bookDetail=collListTemp.get(position);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	bookDetail.addTime=format.format(new Date());
    	if(collListTemp.size()>0){
    		isReturnReadBook=true;
    		userFlag=SharedPrefsHelper.getString(getActivity(), "ggid");
    		if (userFlag==null||userFlag.equals("")) {
    			userFlag="tourist";
			}
    		Log.e("BookSelf", "addTime:"+collListTemp.get(position).addTime);
    		collectionAsynUtil = new BookCollectionTask(activity,userFlag,bookDetail,collListTemp);
    		collectionAsynUtil.setForceSync(false);
    		collectionAsynUtil.execute(4);
    	}
	}
	
	
	/**
	 * Saves a list with operation 1 under userFlag as updateBook last set it; a reply with what
	 * 1005 is only logged.
	 */
	@SuppressWarnings("unused")
	private void collectBooks(List<BookDetail>list){	
		collectionAsynUtil = new BookCollectionTask(activity,list,userFlag, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				if(msg.what==1005){
					Log.e("BookSelf", "3g******collect,,success");
				}
				return false;
			}
		}));
		collectionAsynUtil.setForceSync(false);
		collectionAsynUtil.execute(1);
	}

	/**
	 * Grid taps from BookShelfAdapter arrive here with the same handling as the AdapterView
	 * overload, including the BOOKSELF_REFRESH request code for readers.
	 */
	@Override
	public void onItemClick(View view, int position) {
		String readSytle = DisplayHelper.getPrefs(activity).getString("rdreadspecialeffects", "0");
		BookDetail book=collListTemp.get(position);
		if(book.IsNewUpdate==1){
			new BookNewUpdateTask(activity, book.BookId).execute();
		}
		
		if(bookSelfGvAdapter.selectionMode){
			CheckBox ch=(CheckBox) view.findViewById(R.id.cb_collection_delete1);
			ch.setChecked(!ch.isChecked());
			bookSelfGvAdapter.checkedItems.put(position, ch.isChecked());
			bookSelfGvAdapter.notifyDataSetChanged();
		}else{
			if (book.dependType != 0) {
				startPlugin(book.BookId, book.nativeFilePath, book.dependType);
				if (book.dependType != 0) {
					new BookHistory(new Handler(new Handler.Callback() {

						@Override
						@SuppressLint("NewApi")
						public boolean handleMessage(Message msg) {
							BookDetail detail = collListTemp.get(position);
							ReadRecord history = (ReadRecord) msg.obj;
							new BookHistory(detail, history).execute(4);
							return false;
						}
					}), book.BookId).sendHistoryByBookId();
				}
			} else {
				new BookHistory(new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						StatisticsAgent.onEvent(activity, "click_total_bookshelf_book");
						BookDetail temp = collListTemp.get(position);
						ReadRecord history = (ReadRecord) msg.obj;
						Intent intent = new Intent();
						intent.putExtra("bookInfo", temp);
						intent.putExtra("from", "bookself");
						int menuid = 1;
						if (history != null && history.menu_id != 0) {
							menuid = history.menu_id;
						}
						intent.putExtra("menuid", menuid);
						intent.putExtra("continueread", history == null || history.menu_id < 1 ? 0 : 1);
						if (readSytle.equals("0") || readSytle.equals("2")) {
							intent.setClass(activity, BookReadActivity.class);
						} else {
							intent.setClass(activity, BookReadVerticalActivity.class);
						}

						activity.startActivityForResult(intent, BOOKSELF_REFRESH);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
						// 更新最后添加时间
						updateBook(position);
						return false;
					}
				}), book.BookId).sendHistoryByBookId();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press on the placeholder slot does nothing; otherwise it enters selection mode
		// for the current adapter and hides the recent-reading bar. Returning false leaves the
		// event unconsumed.
		if (position != collListTemp.size() -1) {
			if (flag == 1) {
				if (!bookselfAdapter.selectionMode) {
					bookselfAdapter.selectionMode = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookselfAdapter.notifyDataSetChanged();
				}
			} else {
				if (!bookSelfGvAdapter.selectionMode) {
					bookSelfGvAdapter.selectionMode = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookSelfGvAdapter.notifyDataSetChanged();
				}
			}
			read_last_lo.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public boolean onItemLongClick(int position) {
		// Same as the AdapterView overload, for long presses the grid adapter reports by position.
		if (position != collListTemp.size() -1) {
			if (flag == 1) {
				if (!bookselfAdapter.selectionMode) {
					bookselfAdapter.selectionMode = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookselfAdapter.notifyDataSetChanged();
				}
			} else {
				if (!bookSelfGvAdapter.selectionMode) {
					bookSelfGvAdapter.selectionMode = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookSelfGvAdapter.notifyDataSetChanged();
				}
			}
			read_last_lo.setVisibility(View.GONE);
		}
		return false;
	}

	public void setiv_new_tip(boolean bl) {
	}
}
