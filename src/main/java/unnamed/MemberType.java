/*
 * Pairs a name string with an int imgUrl.
 */
package unnamed;

public class MemberType {

	public String name;
	public int imgUrl;

}
