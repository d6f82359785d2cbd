/*
 * Font entry with id, title, size and isHide strings, a DownUrl, a boolean hasOccur and an int
 * type.
 */
package unnamed;

public class FontItem {
	public String Id;			// 字体id
	public String Title;		// 字体名
	public String Size;		// 字体大小
	public String isHide;
	public boolean hasOccur;
	public String DownUrl;
	public int type;//是否显示分割标注
}
