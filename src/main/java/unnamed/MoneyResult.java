/*
 * Holds merchant, trade, product, notify URL, signature and key fields, all as strings, plus
 * rec_amount.
 */
package unnamed;

public class MoneyResult {
    public String sec_key;
    public String notify_url;
    public String product_name;
    public String mer_trade_code;
    public String sign_type;
    public String ret_params;
    public String sign;
    public String rec_amount; // 充值的数量   如果是0的话 代表不是充值；
    public String mer_code;
}
