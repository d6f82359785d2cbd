/*
 * Stores and queries search-keyword rows in the SQLite table t_search_key. Each method opens its
 * own database through a new DbHelper, works inside a transaction and closes the database in
 * finally. keyDate is compared in seconds against a seven-day window. saveSearchKeys replaces the
 * given rows and then prunes rows a week older than the first item's date. hasExpiredKeys tells
 * callers whether the table is empty or holds week-old rows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

public class SearchKeyDao {
	private Context context;

	public SearchKeyDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only when an exception is thrown. A null or empty list commits nothing and
	 * returns true.
	 */
	public boolean saveSearchKeys(List<SearchKeyItem> searchKeys) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			if (searchKeys != null && !searchKeys.isEmpty()) {
				for (SearchKeyItem key : searchKeys) {
					db.replace("t_search_key", null, DbMapper.toContentValues(key));
				}
				db.setTransactionSuccessful();
				// The transaction is ended and the database closed here, before deleteExpiredKeys
				// opens its own. The isOpen check in finally then skips a second endTransaction.
				db.endTransaction();
				db.close();
				// Pruning is relative to the first item's keyDate, not to the current time.
				deleteExpiredKeys(searchKeys.get(0).keyDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	public List<SearchKeyItem> querySearchKeys(String keyword) {

		SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
		try {
			db.beginTransaction();
			String sql = "select * from t_search_key where keyStr like ? order by rankId limit 20";
			// The keyword is bound as a LIKE substring pattern, and a null keyword becomes
			// "%null%" through string concatenation. At most 20 rows come back in rankId order.
			Cursor c = db.rawQuery(sql, new String[] { "%" + keyword + "%" });
			return DbMapper.fromCursor(c, SearchKeyItem.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception returns null instead of a list.
			return null;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public boolean deleteExpiredKeys(long keyDate) {
		// Subtracts seven days in seconds (604800). A keyDate of 1000000 becomes 395200, and rows
		// at or below that are deleted.
		keyDate = keyDate - 7 * 24 * 3600;
		SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
		try {
			db.beginTransaction();
			int sCount = db.delete("t_search_key", "keyDate<=?", new String[] { String.valueOf(keyDate) });
			db.setTransactionSuccessful();
			// True is returned whether or not rows were deleted; only an exception gives false.
			if (sCount > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	public boolean hasExpiredKeys() {
		long now = new Date().getTime();
		SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
		try {
			db.beginTransaction();
			// The cutoff is the current time in seconds minus seven days, written directly into
			// the SQL.
			String sql = "select * from t_search_key where keyDate<=" + (now / 1000 - 7 * 24 * 3600)
					+ " limit 1";
			Cursor c = db.rawQuery(sql, null);
			List<SearchKeyItem> skList = DbMapper.fromCursor(c, SearchKeyItem.class);
			Cursor c1 = db.query("t_search_key", null, null, null, null, null, null);
			int count = c1.getCount();
			db.setTransactionSuccessful();
			// True when the table is empty or at least one row is a week old. The catch also
			// returns true, so an error reads as "refresh needed".
			return count <= 0 || skList != null && !skList.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
