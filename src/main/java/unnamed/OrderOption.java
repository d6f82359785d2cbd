package unnamed;

/**
 * 排序
 */
public class OrderOption {

	public String name; // 名称
	/**
	 * isCheck defaults to false.
	 */
	public boolean isCheck; // 是否选中
}
