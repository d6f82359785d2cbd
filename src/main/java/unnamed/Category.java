/*
 * Ties a list of Integer book ids to one int area_id.
 */
package unnamed;

import java.util.List;

public class Category {
	public List<Integer> book_id;
	public int area_id;
}
