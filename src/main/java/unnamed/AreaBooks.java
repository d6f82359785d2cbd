/*
 * Pairs one AreaInfo with a list of BookItem entries.
 */
package unnamed;

import java.util.List;

public class AreaBooks {
	public AreaInfo area;
	public List<BookItem> booklist;
}
