package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 书架本地存储：每个用户（未登录为tourist）一个 "用户_文件名" 的JSON文件，
 * 内容是以书ID为key的 LinkedHashMap<String, BookDetail>
 */
public class BookRackDb {

	private static BookRackDb instance;
	private Context context;
	private Gson gson = new Gson();

	private BookRackDb(Context context) {
		this.context = context;
	}

	public static synchronized BookRackDb getInstance(Context context) {
		if (instance == null) {
			instance = new BookRackDb(context.getApplicationContext());
		}
		return instance;
	}

	private String userFile(String dir, String fileName) {
		String ggid = SharedPrefsHelper.getString2(context, "ggid");
		return dir + (DateTextUtils.isBlank(ggid) ? "tourist" : ggid) + "_" + fileName;
	}

	public LinkedHashMap<String, BookDetail> loadBookMap(String dir, String fileName) {
		String json = FileUtils.readFileLines(userFile(dir, fileName));
		if (DateTextUtils.isBlank(json)) {
			return null;
		}
		return gson.fromJson(json, new TypeToken<LinkedHashMap<String, BookDetail>>() {}.getType());
	}

	public List<BookDetail> loadBookList(String dir, String fileName) {
		LinkedHashMap<String, BookDetail> map = loadBookMap(dir, fileName);
		return map == null ? null : new ArrayList<BookDetail>(map.values());
	}

	public void saveBookList(String dir, String fileName, List<BookDetail> books) {
		LinkedHashMap<String, BookDetail> map = new LinkedHashMap<String, BookDetail>();
		for (BookDetail book : books) {
			map.put(Integer.toString(book.BookId), book);
		}
		File file = new File(userFile(dir, fileName));
		FileUtils.writeFile(file.getParent() + "/", file.getName(),
				gson.toJson(map, new TypeToken<LinkedHashMap<String, BookDetail>>() {}.getType()), false);
	}

	/**
	 * 章节更新时间是否晚于书架最后一次保存（之后的更新还没显示过）
	 */
	public boolean isDeletedAfter(String maxMenuTime) {
		Date updateTime = DateTextUtils.parseDateTime(maxMenuTime);
		File file = new File(userFile(BookRackLoader.userDir, BookRackLoader.bookCollectFile));
		return updateTime == null || !file.exists() || updateTime.getTime() > file.lastModified();
	}

	/**
	 * 按加入书架的时间排序，最近加入的在前
	 */
	public List<BookDetail> sortBooks(List<BookDetail> books) {
		Collections.sort(books, new AddTimeComparator());
		return books;
	}
}
