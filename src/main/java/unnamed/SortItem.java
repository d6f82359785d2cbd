/*
 * Option with an isCheck flag and two ints, first and last.
 */
package unnamed;

public class SortItem {

	public boolean isCheck;
	public int first;
	public int last;

}
