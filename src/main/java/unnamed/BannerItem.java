/*
 * Holds one banner entry; every field, start and end times included, is a String.
 */
package unnamed;

public class BannerItem {
	public String id;
	public String type;
	public String typeSort;
	public String name;
	public String img;
	public String url;
	public String start_time;
	public String end_time;
	public String weekstr;
}
