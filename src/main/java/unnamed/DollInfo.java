/*
 * Four strings: money, doll_pic, has_doll and month.
 */
package unnamed;

public class DollInfo {

	public String money ;
	public String doll_pic ;
	public String has_doll ;
	public String month ;
 
}
