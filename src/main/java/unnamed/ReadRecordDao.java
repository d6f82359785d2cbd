/*
 * Reads and writes reading records in the SQLite table "bbc", one row per book and menu, with its
 * last read time. Each row maps to Chapter's BookId, MenuId and UpdateTime. The static createTable
 * and dropTable are schema helpers for whoever builds the database; the instance methods get their
 * databases from BaseDao.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 阅读记录Dao
 */
public class ReadRecordDao extends BaseDao<Chapter> {

	private static final String videoType = "video";
	private static final String tableName = "bbc";

	public ReadRecordDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db) {
		// This has no "if not exists", so it fails when the table is already there. Call dropTable
		// first when recreating it.
		db.execSQL("create table " + tableName
				+ "(_id integer primary key autoincrement, bookId integer, menuId integer, time long)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + tableName);
	}

	/**
	 * 
	 * 插入数据
	 * 
	 * @param chap
	 */
	public void insert(Chapter chap) {
		// No uniqueness is enforced on (bookId, menuId), so inserting the same pair twice stores
		// two rows. ChapterDb.syncRecords looks up the pair before inserting.
		getWritableDb()
				.execSQL("insert into " + tableName + "(bookId, menuId, time) values(?, ?, ?)",
						new Object[] { chap.BookId, chap.MenuId, chap.UpdateTime });
	}

	public void deleteByBookId(int bookId) {
		getWritableDb().execSQL("delete from " + tableName + " where bookId = ?", new Object[] { bookId });
	}

	/**
	 * 
	 * 更新阅读时间
	 * 
	 * @param bookId
	 * @param menuId
	 * @param time
	 */
	public void updateTime(int bookId, int menuId, long time) {
		// Updates every row that matches the book/menu pair.
		getWritableDb().execSQL("update " + tableName + " set time = ? where bookId = ? and menuId = ? ",
				new Object[] { time, bookId, menuId });
	}

	/**
	 * 
	 * 根据书籍ID，查询阅读记录
	 * 
	 * @param bookId
	 * @return
	 */
	public List<Chapter> queryByBookId(int bookId) {
		List<Chapter> list = new ArrayList<Chapter>();
		// The id is passed as a string bound argument, and SQLite compares it against the integer
		// column.
		Cursor cursor = getReadableDb().rawQuery("select * from " + tableName + " where bookId = ?", new String[] { "" + bookId });
		while (cursor.moveToNext()) {
			Chapter chap = new Chapter();
			chap.BookId = cursor.getInt(cursor.getColumnIndex("bookId"));
			chap.MenuId = cursor.getInt(cursor.getColumnIndex("menuId"));
			chap.UpdateTime = cursor.getLong(cursor.getColumnIndex("time"));
			list.add(chap);
		}
		cursor.close();
		return list;
	}

	public Chapter queryByBookAndMenu(int bookId, int menuId) {
		Cursor cursor = getReadableDb().rawQuery("select * from " + tableName + " where bookId = ? and menuId = ?",
				new String[] { "" + bookId, "" + menuId });
		Chapter chap = null;
		// If several rows match, the last one read is returned. null means no row matched.
		while (cursor.moveToNext()) {
			chap = new Chapter();
			chap.BookId = cursor.getInt(cursor.getColumnIndex("bookId"));
			chap.MenuId = cursor.getInt(cursor.getColumnIndex("menuId"));
			chap.UpdateTime = cursor.getLong(cursor.getColumnIndex("time"));
		}
		cursor.close();
		return chap;
	}

	/**
	 * 
	 * 是否存在某条记录
	 * 
	 * @param tag
	 * @param id
	 * @return
	 */
	public boolean hasRecord(String tag, int id) {
		boolean result;
		Cursor cursor = getReadableDb().rawQuery("select * from " + tableName + " where tag = ? and id = ?",
				new String[] { tag, "" + id });
		result = cursor.moveToNext();
		cursor.close();
		return result;
	}

}
