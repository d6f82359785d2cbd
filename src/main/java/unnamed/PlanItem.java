/*
 * Pairs an id with a domain_name string.
 */
package unnamed;

public class PlanItem {
	public String domain_name;// 域名
	public String id;
	 
}
