/*
 * Helpers for SQLiteStatement and Cursor that bind SQL NULL for null strings and dates. Dates are
 * stored as epoch milliseconds, so readDate reverses bindDate, and a NULL column reads back as
 * null.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class SqlHelper {
	
	public static void bindString(SQLiteStatement stmt, int index, String s) {
		if (s != null) {
			stmt.bindString(index, s);
		}
		else {
			stmt.bindNull(index);
		}
	}

	public static void bindDate(SQLiteStatement stmt, int index, Date d) {
		if (d != null) {
			stmt.bindLong(index, d.getTime());
		}
		else {
			stmt.bindNull(index);
		}
	}

	public static Date readDate(Cursor c, int index) {
		return c.isNull(index) ? null : new Date(c.getLong(index));
	}
}
