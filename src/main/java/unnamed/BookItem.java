/*
 * Book entry used in AreaBooks lists; ids, area_id, ftype and word_sum are ints, while ogprice is
 * a String.
 */
package unnamed;

public class BookItem {
	public int id;
	public int book_id;
	public int author_id;
	public String book_name;
	public String author_name;
	public String description;
	public String imgUrl;
	public int area_id;
	public String ogprice;
	public int ftype;
	public String ftype_name;
	public int word_sum;
}
