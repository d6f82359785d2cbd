package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * 按实体类字段生成建表、删表语句（与DbMapper的映射一致：@FieldAnnotation字段不入库，@FieldTag字段为主键）
 */
public final class SqlBuilder {

	public static String createTableSql(String tableName, Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(");
		String sep = "";
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getAnnotation(FieldAnnotation.class) != null || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Class<?> f = field.getType();
			String type;
			if (f.equals(int.class) || f.equals(Integer.class)) {
				type = "INTEGER";
			} else if (f.equals(long.class) || f.equals(Long.class) || f.equals(Date.class)) {
				type = "LONG";
			} else if (f.equals(double.class) || f.equals(Double.class)) {
				type = "DOUBLE";
			} else {
				type = "TEXT";
			}
			sql.append(sep).append(field.getName()).append(' ').append(type);
			if (field.getAnnotation(FieldTag.class) != null) {
				sql.append(" PRIMARY KEY NOT NULL");
			}
			sep = ",";
		}
		return sql.append(")").toString();
	}

	public static String dropTableSql(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
