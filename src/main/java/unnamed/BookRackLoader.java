/*
 * Builds the bookshelf list from a local collection file, optionally refreshed from the server,
 * and posts it to the Activity's Handler. fetchBookRack runs in the background and first reads the
 * cached non-deleted books. When a refresh is forced or the cache is empty, it can post the cached
 * list first, then merges the server collection in and saves the result. buildBookList adds
 * reading progress from BookHistory's file to each book, appends transcoded and backed-up books,
 * and sorts. onPostExecute posts the final list with what 20.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架列表加载任务
 */
public class BookRackLoader extends BaseAsyncTask<Integer, Object, Object>{
	private static final String logTag = "bdr";
	public static String bookCollectFile = "book_collect_4_0.dat";
	public static String transcodeFile = "book_collection_transcode.dat";	//书转码缓存
	public static String userDir = DisplayHelper.basePath+"user/";	//用户文件夹名
	
	private static CacheStore cacheStore = CacheStore.getInstance();
	private Context context;
	private Handler handler;//定义Activity的Handler
	private Gson gson = new GsonBuilder().create();
	private boolean mustRefresh;//是否必须刷新
	//默认构造函数
    public BookRackLoader(Context context,Handler handler,boolean mustRefresh) {
    	this.context = context;
    	this.handler = handler;
    	this.mustRefresh = mustRefresh;
    }
    
    /**
	 * 获取备份书目录
	 * 
	 * @return
	 */
	public static String getBackupPath(Context context) {
		// Each user gets a backup folder named by ggid, or "tourist" when no ggid is stored.
		return DisplayHelper.backupBasePath + "bookbackup/" + (SharedPrefsHelper.getString2(context, "ggid")==null ? "tourist":SharedPrefsHelper.getString2(context, "ggid"))+ "/";
	}

	/**
	 * 在后台线程执行任务
	 */
	@Override
	protected Object doInBackground(Integer... params) {
		return fetchBookRack((Integer[])params);
	}

	/**
	 * 后台线程执行完毕，result为返回的结果
	 */
    @SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
    	postResult((List<BookDetail>) result);
	}

    protected List<BookDetail> fetchBookRack(Integer... p){
    	List<BookDetail> books = new ArrayList<BookDetail>();
    	books.addAll(getCachedBooks());
    	Logger.log(logTag, "doInBackground,mustRefresh:"+mustRefresh);
    	// The network step runs when mustRefresh is set or nothing usable is cached; otherwise the
    	// cached books are returned with no request.
    	if(mustRefresh==true || books.isEmpty()){	
    		// Posts the cached list early with what 1001 when the first task argument is 0, so the
    		// shelf can show before the server answers; the final list still follows with what 20.
    		if(!books.isEmpty() && p.length>0 && p[0]==0){
				Logger.log(logTag, "缓存size:"+books.size());
	    		List<BookDetail> cachedList = buildBookList(books);
				handler.obtainMessage(1001, cachedList).sendToTarget();//给Handler发送消息
			}
    		//加载远程书
    		Map<String, Object> params = ApiUtil.buildCommonParams();
			params.put("pn", 1);
			// One page of up to 1000 books is requested, so a larger collection is cut at that
			// size.
			params.put("ps", 1000);
			params.put("delcache", "1");
			params.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));		
			ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.collectList32Path, params,false,null);
			if(response!=null){
				try {
					List<BookDetail> serverBooks = gson.fromJson(response.Content, new TypeToken<List<BookDetail>>(){}.getType());
					List<BookDetail> add = new ArrayList<BookDetail>();
					if(serverBooks!=null && !serverBooks.isEmpty()){
						// Loaded from the same collect file but, unlike getCachedBooks, not
						// filtered by isDelete, which lets the loop below skip server books the
						// user removed locally.
						LinkedHashMap<String, BookDetail> localBookMap = BookRackDb.getInstance(context).loadBookMap(userDir, bookCollectFile);
						for(BookDetail bi : serverBooks){
							BookDetail tempBookInfo = null;
							if(localBookMap!=null){
								tempBookInfo = localBookMap.get(bi.BookId+"");
							}
							if(tempBookInfo!=null){
								// For a server book flagged as updated, the local IsNewUpdate and
								// isDeleteUpdate are copied only when isDeletedAfter(MaxMenuTime)
								// is false and the local copy had isDeleteUpdate set; otherwise
								// isDeleteUpdate is cleared.
								if(bi.IsNewUpdate == 1){
									if(!BookRackDb.getInstance(context).isDeletedAfter(bi.MaxMenuTime)){
										//是否已经显示过更新了
										if(tempBookInfo.isDeleteUpdate){
											Logger.log(logTag, "tempBookInfo.IsNewUpdate:" + tempBookInfo.IsNewUpdate);	
											bi.IsNewUpdate = tempBookInfo.IsNewUpdate;
											bi.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
										}else{
											bi.isDeleteUpdate = false;
										}
									}else{
										bi.isDeleteUpdate = false;
									}
								}
								Logger.log(logTag, "addTime0  "+bi.BookName);
								// Known books are added only if not marked deleted locally;
								// unknown server books are always added with isDelete cleared.
								// Every added book gets type 1.
								if(!tempBookInfo.isDelete){//没有加删除标记的才加上
									bi.type = 1;
									add.add(bi);
								}
							}else{
								bi.isDelete = false;
								bi.type = 1;
								Logger.log(logTag, "addTime1  "+bi.BookName);
								add.add(bi);
							}
						}//for循环结束
					}
					
					String type = context.getString(R.string.version_type);
					
					// For the single_book and collection_book builds this runs only while
					// ReaderApplication.enabled is true and then clears it, stamping every cached
					// book with the current time as addTime.
					if(ReaderApplication.enabled && (!StringUtils.isBlank(type) && type.equals("single_book") || !StringUtils.isBlank(type) && type.equals("collection_book"))){
						ReaderApplication.enabled = false;
						if(!books.isEmpty()){
							for(BookDetail item : books){
								//只执行一次给加加入时间
								item.addTime = DateUtils.formatDate(new Date());
								Logger.log(logTag, "addTime2  "+item.BookName);
							}
						}
					}
					
					
					
					List<BookDetail> removeList = new ArrayList<BookDetail>();
					// Each server copy replaces the cached copy with the same BookId but inherits
					// that copy's addTime, so the original add time is kept; cached books absent
					// from the server list stay on the shelf.
					for(BookDetail newBook : add){
						for(BookDetail cacheBookInfo : books){
							if(cacheBookInfo.BookId == newBook.BookId){
								removeList.add(cacheBookInfo);
								newBook.addTime = cacheBookInfo.addTime;
								Logger.log(logTag, "addTime3  "+cacheBookInfo.BookName);
								break;
							}
						}
					}
					
					books.removeAll(removeList);
					books.addAll(add);
					// An empty merged list is not saved, leaving the file as it was.
					if(!books.isEmpty()){
						BookRackDb.getInstance(context).saveBookList(userDir, bookCollectFile, books);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
    	}

		// After a failed request or parse error the list built here is the cached one.
		return buildBookList(books);
    }
    
    /**
     * 从缓存中获取未删除的书
     * @return
     */
    private List<BookDetail> getCachedBooks(){
    	List<BookDetail> rt = new ArrayList<BookDetail>();
			List<BookDetail> cached = BookRackDb.getInstance(context).loadBookList(userDir, bookCollectFile);
	    	if(cached!=null && !cached.isEmpty()){
	    		for(BookDetail book: cached){
	    			//书名为空或者书被删除了，不显示
	    			if(!book.isDelete && book.BookName!=null){
	    				rt.add(book);
	    			}
	    		}
	    	}
		return rt;
    }
    
    /**
     * 构造要显示的数据源
     * @param books
     * @return
     */
    private List<BookDetail> buildBookList(List<BookDetail> books){
    	List<BookDetail> rt = new ArrayList<BookDetail>();
    	// The list is copied but the BookDetail objects are shared, so the fields set below also
    	// change the caller's books.
    	rt.addAll(books);
    	if(rt!=null && !rt.isEmpty()){
    		//读取阅读记录文件
    		LinkedHashMap<String, ReadRecord> historyMap = BookHistory.loadHistoryMap();
        	ReadRecord record;
        	int updateBookSize = 0;
        	for(BookDetail r : rt){
        		r.isDelete = false;
        		record = null;
        		String  bookIdStr = Integer.toString(r.BookId);
        		if(historyMap!=null && historyMap.containsKey(bookIdStr)){
        			record = historyMap.get(bookIdStr);
        		}
        		
        		if(record!=null){
        			r.currentMenu = context.getResources().getString(R.string.label)+record.menu_name;
                    // Unread count is the gap between the latest menu id and the last read one,
                    // e.g. MaxMenuId 120 and menu_id 100 give "20" plus the unread label; 0 or
                    // less shows the no-unread label, and a book never read shows all MaxMenuId.
                    int leftUnread = r.MaxMenuId - record.menu_id;
                    if (leftUnread <= 0) {
                    	r.unReadInfo = context.getResources().getString(R.string.no_unread);
                    }else {
                        r.unReadInfo = leftUnread + context.getResources().getString(R.string.unread);
                    }
        		}else{
        			r.unReadInfo = r.MaxMenuId + context.getResources().getString(R.string.unread);
        		}
                if (r.IsNewUpdate == 1) {
                    updateBookSize++;
                }
                if (StringUtils.isBlank(r.addTime)) {
                	r.addTime = DateUtils.formatDate(new Date());
				}
        	}//for循环结束
        	// Stores how many of these books have IsNewUpdate == 1; transcoded and backup books
        	// added below are not counted.
        	SharedPrefsHelper.putInt2(ReaderApplication.getInstance(), "bookrack", "update_books_count", updateBookSize);
    	}else{
    		SharedPrefsHelper.putInt2(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
    	}
    	
    	List<BookDetail> transcodeBooks = BookRackDb.getInstance(context).loadBookList(userDir, transcodeFile);
		if(transcodeBooks!=null && !transcodeBooks.isEmpty()){
			rt.addAll(transcodeBooks);
		}	
		
		// Each file in the user's backup folder is read as one BookDetail JSON; files that fail to
		// parse are skipped.
		File bookBackPath = new File(getBackupPath(context));
		//获取备份目录下的书
		if (bookBackPath != null && bookBackPath.isDirectory()) {
			String[] s = bookBackPath.list();
			if (s != null && s.length > 0) {
				for (String str : s) {
					String json = FileUtils.readFileLines(getBackupPath(context) + str);
					BookDetail backupBook = null;
					try {
						backupBook = gson.fromJson(json, new TypeToken<BookDetail>() {}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if (backupBook!=null) {
						rt.add(backupBook);
					}
				}
			}
		}
		
		if(!rt.isEmpty()){
			// Final order comes from BookRackDb.sortBooks over all three sources.
			rt = BookRackDb.getInstance(context).sortBooks(rt);
		}
    	return rt;
    }
    
    /**
     * 判断书是否在用户书库里
     * @param context
     * @param bookId
     * @return
     */
    public static boolean isBookInRack(Context context,int bookId){
    	try {
    		// Returns true only when the book id is a key in the collect file map; a missing file
    		// or any exception gives false.
    		LinkedHashMap<String, BookDetail> localBookMap = BookRackDb.getInstance(context).loadBookMap(userDir, bookCollectFile);
			if(localBookMap==null){
				return false;
			}
			if(localBookMap.containsKey(bookId+"")){	
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }
    
	/**
	 * 获取的数据显示在ListView中
	 * 
	 * @param books
	 */
	protected void postResult(List<BookDetail> books) {
		// Runs the base class handling before sending the list with what 20.
		super.onPostExecute(books);
		Logger.log(logTag, "onPostExecute result:"+books);
		handler.obtainMessage(20, books).sendToTarget();//给Handler发送消息
	}
}
