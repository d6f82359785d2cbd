/*
 * Maps string keys to Boolean values in zanHistory.
 */
package unnamed;

import java.util.Map;

/**
 * 赞过的点评的记录
 */
public class ZanHistory {

	public Map<String, Boolean> zanHistory;
}
