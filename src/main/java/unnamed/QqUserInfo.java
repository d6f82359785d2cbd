/*
 * Holds openid, unionid and client_id strings.
 */
package unnamed;

public class QqUserInfo {
	public String openid ; // 关联的openid
	public String unionid ;
	public String client_id ;
}
