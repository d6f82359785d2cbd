package unnamed;

/**
 * 微信预支付订单（服务端下单返回，拿来发起微信支付）
 */
public class PrepayResult {
    public String clientReqSign;
    public String nonce_str;
    public String prepay_id;
    public String timestamp;
}
