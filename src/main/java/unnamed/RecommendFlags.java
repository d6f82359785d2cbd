/*
 * Holds two int values, Type and Recommend, both 0 until assigned.
 */
package unnamed;

public class RecommendFlags {
	public int Type;
	public int Recommend;
}
