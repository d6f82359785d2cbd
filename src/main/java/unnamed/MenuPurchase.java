/*
 * Holds menu and book names as Strings and every price, money, count and balance value as an int.
 */
package unnamed;

public class MenuPurchase {
	public int menu_id;
	public String menu_name;
	public String book_name;
	public int price;
	public int money;
	public int word_count;
	public int money10;
	public int moneyall;
	public int type10_count;
	public int typeall_count;
	public int priceall;
	public int user_doudou_balance;
	public int user_balance;
}
