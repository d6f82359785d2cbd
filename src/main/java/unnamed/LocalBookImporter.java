/*
 * importLocalBook runs four steps in a fixed order. It reads the packaged book's BookDetail,
 * merges it into the collection under the user's ggid or "tourist", and adds a reading-history
 * entry at the first menu item when none exists. Finally it stores the detail as JSON in
 * CacheStore. All steps share the bookInfo field set by the first one. Each later step checks it
 * for null, so a missing book only produces a log line.
 */
package unnamed;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地书籍导入到书架，保存书籍详情和阅读记录
 *
 */
public class LocalBookImporter {

    private Context context;
    private String ggid;
    private CacheStore cache;
    /**
     * Set by parseBookFile and left null when readLocalBookInfo returns null.
     */
    private BookDetail bookInfo;

    public LocalBookImporter(Context context)
    {
        this.context = context;
        this.cache = CacheStore.getInstance();
        this.ggid = SharedPrefsHelper.getString2(context, "ggid");
    }

    /**
     * parseBookFile must run first, because the other three steps read the bookInfo field it
     * fills.
     */
    public void importLocalBook()
    {
        parseBookFile();
        saveBookRecord();
        saveMenuRecord();
        cacheBookJson(this.bookInfo);
    }

    private void parseBookFile()
    {
        BookInfoAndCollectionLoader bookInfoAndCollectionLoader = new BookInfoAndCollectionLoader();
        bookInfo = bookInfoAndCollectionLoader.readLocalBookInfo(context);

    }

    @SuppressLint("SimpleDateFormat")
    private void saveBookRecord(){
        String totalggid = "";
        // A null or empty ggid falls back to "tourist" as the owner of the collection entry.
        if (ggid == null || ggid.equals("")) {
            totalggid = "tourist";
        } else {
            totalggid = ggid;
        }

        if (bookInfo != null) {
            List<BookDetail> list = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = dateFormat.format(new java.util.Date());
            // Stamps the current local time in yyyy-MM-dd HH:mm:ss form and clears isDelete before
            // the book is merged into the collection.
            bookInfo.CollectTime = date;
            bookInfo.isDelete = false;
            list.add(bookInfo);

            BookCollectionTask bookCollectionTask = new BookCollectionTask(this.context, list, totalggid);
            bookCollectionTask.mergeAndSave(list);

        } else {
            Log.i("single", "单本打包的书assert文件可能不存在");
        }
    }

    //阅读记录
    private void saveMenuRecord()
    {
        if(bookInfo!=null)
        {
            MenuItem bookMenu = findMenu(bookInfo.BookId);
            ReadRecord recode=BookHistory.getHistoryById(bookInfo.BookId);
            // A history entry is written only when none exists for this book and a menu was found,
            // so importing again keeps existing reading progress.
            if(recode==null&&bookMenu!=null)
            {
                // The new record points at the first menu item with zero positions and "0" and ""
                // for the remaining values.
                BookHistory history = new BookHistory(
                        this.bookInfo, bookMenu.MenuId, bookMenu.MenuName, 0, 0, "0", "");
                history.saveCurrent();
            }
        }
    }

    private MenuItem findMenu(int bookId) {
        // Book id 0 yields null. Otherwise the first menu entry is returned, and an empty menu
        // list makes get(0) throw.
        if (bookId != 0) {

            List<MenuItem> listMenu = BookRepository.readBookMenu(
                    context, bookId);

            return listMenu.get(0);
        }

        return null;
    }

    private void cacheBookJson(BookDetail bookInfo){
        try {
            if(bookInfo==null||bookInfo.BookId==0)
                return;

            String cacheKey ="BookInfo_"+bookInfo.BookId;
            String cache = this.cache.get("BookInfo_"+bookInfo.BookId);

            // JSON is written only when nothing is cached under "BookInfo_<id>", so an existing
            // entry is left untouched.
            if("".equals(cache)||cache==null){
                Gson gson = new Gson();
                String jsonStr = gson.toJson(bookInfo);
                this.cache.put(cacheKey,jsonStr);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
