/*
 * Describes one collection with id, book and pack strings, a platform, a BookDetail list, and
 * is_create_apk and type strings.
 */
package unnamed;

import java.util.List;

public class BookCollection {

	public String collection_id ;
	public String collection_book_name ;
	public String collection_book_id ;
	public String collection_book_image ;
	public String pack_name ;
	public String platform ;
	public String pack_version_zh ;
	public List<BookDetail> booklist ;// 收藏列表
	public String is_create_apk ;
	public String  type ;
}
