package unnamed;

import java.util.List;

public class AreaBooks {
	public MonthAreaParams area;
	public List<BookItem> booklist;
}
