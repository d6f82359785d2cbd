/*
 * Holds a topRecommend BookDetail list and a main BookDetail list.
 */
package unnamed;

import java.util.List;

public class RecommendList {

	public List<BookDetail> topRecommend;
	public List<BookDetail> list;

}
