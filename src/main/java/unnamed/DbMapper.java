/*
 * Maps objects to and from SQLite rows by reflection, matching the fields a class declares to
 * column names. Fields that carry FieldAnnotation are skipped in both directions. Only int,
 * String, long, double and Date fields (and their boxed forms) are handled; fields of other types
 * are ignored.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 数据库映射类
 */
public final class DbMapper {

	public static final <T> ContentValues toContentValues(T t) {
		ContentValues values = new ContentValues();
		try {
			Class<?> cls = t.getClass();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				FieldAnnotation fa = field.getAnnotation(FieldAnnotation.class);
				// A FieldAnnotation marks the field as not stored.
				if (fa != null) {
					continue;
				}
				Class<?> f = field.getType();
				// A null Integer field is put as null.
				if (f.equals(int.class) || f.equals(Integer.class)) {
					values.put(field.getName(), (Integer) field.get(t));
				} else if (f.equals(String.class)) {
					values.put(field.getName(), (String) field.get(t));
				} else if (f.equals(long.class) || f.equals(Long.class)) {
					// getLong and getDouble unbox, so a null Long or Double field throws here and
					// ends the mapping.
					values.put(field.getName(), field.getLong(t));
				} else if (f.equals(double.class) || f.equals(Double.class)) {
					values.put(field.getName(), field.getDouble(t));
				} else if (f.equals(Date.class)) {
					// A Date is stored as epoch milliseconds; a null Date adds no key at all.
					Date d = (Date) field.get(t);
					if (d != null) {
						values.put(field.getName(), d.getTime());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	public static final <T> ArrayList<T> fromCursor(Cursor cursor, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		// A null class, a null cursor or a closed cursor yields an empty list. The cursor is never
		// closed here, so the caller owns it.
		if (clazz == null || cursor == null) {
			return list;
		}
		try {
			if (cursor.isClosed()) {
				return list;
			}
			String[] cols = cursor.getColumnNames();
			int count = cols.length;
			Field[] fields = clazz.getDeclaredFields();
			while (cursor.moveToNext()) {
				// Needs an accessible no-argument constructor for each row object.
				T t = clazz.newInstance();
				for (int j = 0; j < count; j++) {
					String col = cols[j];
					for (Field field : fields) {
						field.setAccessible(true);
						FieldAnnotation fa = field.getAnnotation(FieldAnnotation.class);
						if (fa != null) {
							continue;
						}

						// Column and field names must match exactly, including case.
						if (field.getName().equals(col)) {
							setField(cursor, j, t, field);
						}
					}
				}
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static final <T> void setField(Cursor cursor, int i, T t, Field field) throws IllegalArgumentException,
			IllegalAccessException {
		Class<?> f = field.getType();
		field.setAccessible(true);
		// The index is looked up again by field name. Because of the exact-name match above, it
		// equals the index that was passed in.
		int index = cursor.getColumnIndex(field.getName());
		if (f.equals(int.class) || f.equals(Integer.class)) {
			field.set(t, cursor.getInt(index));
		} else if (f.equals(String.class)) {
			field.set(t, cursor.getString(index));
		} else if (f.equals(long.class) || f.equals(Long.class)) {
			field.setLong(t, cursor.getLong(index));
		} else if (f.equals(double.class) || f.equals(Double.class)) {
			field.setDouble(t, cursor.getDouble(index));
		} else if (f.equals(Date.class)) {
			long time = cursor.getLong(index);
			// A time of 0 or less leaves the field at its default.
			if (time > 0) {
				field.set(t, new Date(time));
			}
		}
	}
}
