/*
 * Opens the SQLite database named by ReaderConfig.PACKAGE_NAME at version DB_VERSION. A fresh
 * database gets the search-key table. Any version upgrade drops that table and rebuilds it from
 * the SearchKeyItem class, so stored search keys are lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	public DbHelper(Context context) {
		super(context, ReaderConfig.PACKAGE_NAME, null, ReaderConfig.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// keyId is the text primary key, so each key id can appear only once in the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ReaderConfig.SEARCH_KEY_TABLE
				+ "(keyDate LONG ,keyId TEXT PRIMARY KEY NOT NULL,keyStr TEXT ,rankId INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("3data", "oldVersion-->" + oldVersion + ",newVersion-->" + newVersion);
		db.execSQL(SqlBuilder.dropTableSql(ReaderConfig.SEARCH_KEY_TABLE));
		db.execSQL(SqlBuilder.createTableSql(ReaderConfig.SEARCH_KEY_TABLE, SearchKeyItem.class));
	}
}
