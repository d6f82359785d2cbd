/*
 * Tag option with name, typeId, a num count string and an isCheck flag.
 */
package unnamed;

public class SellWellItem {

	public String  name ; // 标签名
	public String  typeId ;
	public String  num; // 这个就是数量
	public boolean isCheck;// 是否选择
	 
	
}
