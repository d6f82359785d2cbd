package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 阅读笔记Dao，一条笔记以 书ID、章节ID、起止位置 区分
 */
public class NoteDao extends BaseDao<BookNote> {

	private static final String tableName = "book_note";

	private static NoteDao instance;

	private NoteDao(Context context) {
		super(context);
	}

	public static synchronized NoteDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoteDao(context);
		}
		return instance;
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + tableName + "(_id integer primary key autoincrement, bookId text, chapterId integer,"
				+ " baseOffset integer, startPos integer, endPos integer, bufBegin integer, bufEnd integer, color integer,"
				+ " content text, remark text, createTime long, updateTime long)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + tableName);
	}

	public void insertNote(BookNote note) {
		getWritableDb().execSQL("insert into " + tableName + "(bookId, chapterId, baseOffset, startPos, endPos, bufBegin, bufEnd,"
				+ " color, content, remark, createTime, updateTime) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { note.getBookId(), note.getChapterId(), note.getBaseOffset(), note.getStartPos(), note.getEndPos(),
						note.bufBegin, note.bufEnd, note.getColor(), note.getContent(), note.getRemark(),
						note.getCreateTime().getTime(), note.getUpdateTime().getTime() });
	}

	public void updateNote(BookNote note) {
		getWritableDb().execSQL("update " + tableName + " set color = ?, content = ?, remark = ?, updateTime = ?"
				+ " where bookId = ? and chapterId = ? and startPos = ? and endPos = ?",
				new Object[] { note.getColor(), note.getContent(), note.getRemark(), note.getUpdateTime().getTime(),
						note.getBookId(), note.getChapterId(), note.getStartPos(), note.getEndPos() });
	}

	public void deleteNote(String bookId, int chapterId, int startPos, int endPos) {
		getWritableDb().execSQL("delete from " + tableName + " where bookId = ? and chapterId = ? and startPos = ? and endPos = ?",
				new Object[] { bookId, chapterId, startPos, endPos });
	}

	/**
	 * 
	 * 查询一本书某章的笔记，chapterId为-1时查询全书
	 */
	public List<BookNote> queryNotes(String bookId, int chapterId) {
		List<BookNote> list = new ArrayList<BookNote>();
		Cursor cursor = chapterId == -1
				? getReadableDb().rawQuery("select * from " + tableName + " where bookId = ? order by chapterId, startPos",
						new String[] { bookId })
				: getReadableDb().rawQuery("select * from " + tableName + " where bookId = ? and chapterId = ? order by startPos",
						new String[] { bookId, "" + chapterId });
		while (cursor.moveToNext()) {
			BookNote note = new BookNote(cursor.getString(cursor.getColumnIndex("bookId")));
			note.setNote(cursor.getInt(cursor.getColumnIndex("chapterId")), cursor.getInt(cursor.getColumnIndex("baseOffset")),
					cursor.getInt(cursor.getColumnIndex("startPos")), cursor.getInt(cursor.getColumnIndex("endPos")),
					cursor.getInt(cursor.getColumnIndex("color")), cursor.getString(cursor.getColumnIndex("content")));
			note.bufBegin = cursor.getInt(cursor.getColumnIndex("bufBegin"));
			note.bufEnd = cursor.getInt(cursor.getColumnIndex("bufEnd"));
			note.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			note.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndex("createTime"))));
			note.setUpdateTime(new Date(cursor.getLong(cursor.getColumnIndex("updateTime"))));
			list.add(note);
		}
		cursor.close();
		return list;
	}

	public List<BookNote> getNotes(String bookId, int chapterId) {
		return queryNotes(bookId, chapterId);
	}
}
