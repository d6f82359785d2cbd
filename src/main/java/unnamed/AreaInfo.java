/*
 * Serializable record of an area's String fields, with is_overdue the only int. Its
 * serialVersionUID equals the one in BookDetail and ReadRecord.
 */
package unnamed;

import java.io.Serializable;

public class AreaInfo  implements Serializable{
	private static final long serialVersionUID = 8666561754786625537L;
	public String area_id;
	public String title;
	public String wap_pic;
	public String price;
	public String is_buy;
	public int is_overdue;
	public String order_end_time;
	public String ogprice;
	public String apknotes;
	public String apk_list_pic;
}
