/*
 * Menu entry with two int ids, a name and four boolean flags defaulting to false.
 */
package unnamed;

public class MenuItem {
	public int MenuId;
	public String MenuName;
	public int ID;
	public boolean IsAdv;
	public boolean IsVip;
	public boolean HasOrder;
	public boolean isCache;
}
