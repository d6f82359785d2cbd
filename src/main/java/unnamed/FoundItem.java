/*
 * Serializable entry with a title and two count strings, a BookDetail list in bookNames and a
 * boolean isAdd.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class FoundItem implements Serializable {

        private static final long serialVersionUID = 1L;
	public String title;
	public String contentNum;
	public String zanNum;
	public List<BookDetail> bookNames;
	public boolean isAdd;

}
