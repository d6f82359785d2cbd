/*
 * Launch image window given as a long start_time and end_time, with title, img, url and int ids.
 */
package unnamed;

/**
 * 开机启动页解析类
 */
public class LaunchImageInfo {

	public long end_time;
	public long start_time;
	public String title;
	public long add_time;
	public String img;
	public String url;
	public int id;
	public int type_id;// 用于统计

}
