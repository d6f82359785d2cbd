/*
 * Copies the locally stored collection books into the user's collection, seeds a reading-history
 * record for the last book and caches each book's details. syncCollection runs four steps in a
 * fixed order. loadCollectedBooks fills the books field, and addCollectionItems, subscribeLastBook
 * and cacheBookInfo then read it, so the load must run first. The ggid captured in the constructor
 * selects the collection owner, which falls back to "tourist" when it is null or empty.
 */
package unnamed;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 同步收藏
 *
 */
public class CollectionSyncer {

	private Context context;
	private String ggid;
	private CacheStore cache;
	private BookInfoAndCollectionLoader collectionStore;
	private List<BookDetail> books;

	public CollectionSyncer(Context context) {
		super();
		this.context = context;
		this.cache = CacheStore.getInstance();
		// Read once at construction, so a later change to the stored ggid is not seen by this
		// instance.
		this.ggid = SharedPrefsHelper.getString2(context, "ggid");
		this.collectionStore = new BookInfoAndCollectionLoader();
	}

	/**
	 * 同步收藏
	 * 
	 */
	public void syncCollection() {
		// 获取所有的书籍
		loadCollectedBooks();
		// 加入集合
		addCollectionItems();
		// 订阅最后一本书
		subscribeLastBook(books);
		// 保存书籍信息
		cacheBookInfo(books);
	}
	
	private void loadCollectedBooks() {
		this.books = collectionStore.readLocalBookList(context);
	}
	
	/**
	 * 加入自负打包书到集合文件
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean addCollectionItems(){
		String userId = (this.ggid == null || this.ggid.equals("")) ? "tourist" : this.ggid;
		// 加入所有收藏项
		for (int i = 0; i < books.size(); i++) {
			if(books != null && books.get(i) != null){
				BookDetail book = books.get(i);
				// Each book is merged through its own one-item list and its own
				// BookCollectionTask, so books are saved one at a time.
				List<BookDetail> bookList = new ArrayList<BookDetail>();
				// 收藏时间(当前)
				String collectTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				book.CollectTime = collectTime;
				book.isDelete = false;
				bookList.add(book);
				// 加入收藏
				BookCollectionTask task = new BookCollectionTask(context, bookList, userId);
				task.mergeAndSave(bookList);
			}else{
				Log.i("collection_type","集合打包的书assert文件可能不存在");
			}
		}
		// The result is always true, and syncCollection does not use it.
		return true;
	}
	
	/**
	 * 订阅集合中最后一本书的第一章
	 * 
	 */
	private void subscribeLastBook(List<BookDetail> books) {
		if(books == null || books.isEmpty())
			return;
		// Only the final element is considered; for a list of three books, only the third can get
		// a history record here.
		BookDetail book = books.get(books.size() - 1);
		if (book != null) {
			MenuItem menu = findMenuForBook(book.BookId);
			// A record is created only when none exists for the book and a menu item was found, so
			// an existing history entry is left untouched.
			if (BookHistory.getHistoryById(book.BookId) == null && menu != null) {
				BookHistory history = new BookHistory(book, menu.MenuId, menu.MenuName, 0, 0, "0", "");
				history.saveCurrent();
			}
		}
	}
	
	/**
	 * 根据BookId找到对应的章目
	 * 
	 */
	private MenuItem findMenuForBook(int bookId) {
		// BookId 0 is treated as no book, and no menu lookup is made for it.
		if (bookId == 0)
			return null;
		// Menus are read using the local collection's collection_book_id; the first returned entry
		// is the one used for the new history record.
		List<MenuItem> menus = BookRepository.readMenuAtPath(context, collectionStore.readLocalCollection(context).collection_book_id, bookId);
		if (menus == null || menus.isEmpty()) {
			return null;
		} else {
			return menus.get(0);
		}
	}
	
	/**
	 * 将书籍信息优先读取缓存
	 * 
	 */
	private void cacheBookInfo(List<BookDetail> books) {
		if(books == null || books.isEmpty())
			return;
		for (int i = 0; i < books.size(); i++) {
			BookDetail book = books.get(i);
			// Books with id 0 are skipped here as well, matching findMenuForBook.
			if (book != null && book.BookId != 0) {
				try {
					String key = "BookInfo_" + book.BookId;
					String json = cache.get("BookInfo_" + book.BookId);
					// An existing non-empty entry is kept. Only a missing or empty one is written
					// from the book object; for example, BookId 42 fills "BookInfo_42".
					if (json == null || json.equals("")) {
						json = new Gson().toJson(book);
						cache.put(key, json);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
