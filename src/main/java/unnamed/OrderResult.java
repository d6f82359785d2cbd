/*
 * Order reply with order_id, money, ggid, status and guli strings.
 */
package unnamed;

public class OrderResult {
    public String order_id;
    public String money;
    public String ggid;
    public String status;
    public String guli;
}
