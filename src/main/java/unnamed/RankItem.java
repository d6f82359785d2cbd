/*
 * Option with name, money, id, tips, balance and discount strings and an isCheck flag.
 */
package unnamed;

public class RankItem {

	public String name;
	public String money;
	public String id;
	public String tips;
	public String tips0;
	public String balance;
	public String discount_money;
	public boolean isCheck;

}
