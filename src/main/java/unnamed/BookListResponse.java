/*
 * Bundles three BookDetail recommendation lists, an int isNew flag and a single hot BookDetail.
 */
package unnamed;

import java.util.List;

/**
 * 书籍推荐列表
 */
public class BookListResponse {

	public List<BookDetail> record_like; // 阅读过的人也喜欢
	public List<BookDetail> collect_like; // 收藏过的人也喜欢
	public List<BookDetail> like; // 你可能也喜欢
	public int isNew; // 是否是最新
	public BookDetail hot;
	 
}
