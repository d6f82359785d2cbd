/*
 * Holds two AreaInfo lists, otherMonth and thisMonth.
 */
package unnamed;

import java.util.List;

public class Profile {
	public List<AreaInfo> otherMonth;
	public List<AreaInfo> thisMonth;

}
