/*
 * Pairs a description string with the collect list of BookDetail.
 */
package unnamed;

import java.util.List;

public class CollectionDescription {

	public String description;// 书籍描述
	public List<BookDetail> collect;//书籍下的书籍列表
	 
}
