/*
 * Shared constants for the database layer. PACKAGE_NAME is used by DbHelper as the SQLite database
 * name, and raising DB_VERSION makes DbHelper drop and rebuild the search-key table.
 */
package unnamed;

public class ReaderConfig {
	public static final String PACKAGE_NAME = "com.evrotia.reader";
	public static final int DB_VERSION = 2;
	public static final String SEARCH_KEY_TABLE = "t_search_key";
}
