/*
 * Serializable pair of AppInfo lists, list and top_item, plus an explain string.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class AppList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<AppInfo> list;
	public List<AppInfo> top_item;
	public String explain;
}
