package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库Dao基类：阅读记录表(ReadRecordDao)与笔记表(NoteDao)所在的库
 */
public abstract class BaseDao<T> {

	private static final String DB_NAME = "book_record.db";
	private static final int DB_VERSION = 1;

	private SQLiteOpenHelper helper;

	public BaseDao(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				ReadRecordDao.createTable(db);
				NoteDao.createTable(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				ReadRecordDao.dropTable(db);
				NoteDao.dropTable(db);
				onCreate(db);
			}
		};
	}

	public SQLiteDatabase getWritableDb() {
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDb() {
		return helper.getReadableDatabase();
	}
}
