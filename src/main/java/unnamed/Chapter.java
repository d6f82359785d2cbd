/*
 * Identifies a chapter by int MenuId and BookId, with a long UpdateTime.
 */
package unnamed;

public class Chapter {
	public int MenuId;
	public long UpdateTime;
	public int BookId;
}
