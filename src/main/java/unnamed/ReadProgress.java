/*
 * Holds the ints m_mbBufBegin and m_mbBufEnd plus a percent String.
 */
package unnamed;

public class ReadProgress {
	public int m_mbBufBegin;
	public int m_mbBufEnd;
	public String percent;
}
