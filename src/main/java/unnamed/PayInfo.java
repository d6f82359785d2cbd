/*
 * Payment details where most amounts are Strings; save_money, guli, ticket_num and hasPay are ints
 * and so default to 0 when unset.
 */
package unnamed;

public class PayInfo {
	public String type;
	public String discount_type;
	public String discount_str;
	public String old_sale_str;
	public String data;
	public String menu_id;
	public String word_count;
	public String no_money;
	public String old_money;
	public String gift_money;
	public String pay_money;
	public int save_money;
	public int guli;
	public int ticket_num;
	
	public int hasPay;
}
