/*
 * Serializable app entry: title, id, logo, link, name, version, size and other display strings,
 * plus a long addtime.
 */
package unnamed;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public long addtime;
	public String id;
	public String logo;
	public String count;
	public String guli;
	public String link;
	public String sort;
	public String name;
	public String versionname;
	public String size;

}
