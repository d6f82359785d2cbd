/*
 * One titled section with an int type and a list of BookDetail.
 */
package unnamed;

import java.util.List;

public class BookIndexItem {

	public String title;
	public int type;
	public List<BookDetail> list;

}
