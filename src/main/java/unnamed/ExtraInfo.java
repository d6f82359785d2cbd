package unnamed;

public class ExtraInfo {
	public String charge_money;
	public String gift_money;
	public String data;
	public String price;
	public String status;
	
}
