/*
 * Names one category by Lid and LidName and holds its BookDetail list.
 */
package unnamed;

import java.util.List;

public class BookCategory {

	public String   Lid;  
	public String   LidName;  
	public List<BookDetail> Book;//书籍列表

	
	 
}
