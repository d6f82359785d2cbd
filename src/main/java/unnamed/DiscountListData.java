/*
 * Holds four BookDetail lists, one per listing named in the field comments.
 */
package unnamed;

import java.util.List;

public class DiscountListData {

	public List<BookDetail> listzb;   //周榜
	public List<BookDetail> listxs; //新书
	public List<BookDetail> listmf  ; //免费
	public List<BookDetail> listth ; //退换
 
}
