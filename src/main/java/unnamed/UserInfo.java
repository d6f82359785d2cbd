/*
 * Account data: name and password, phone binding flag and number, ggid and its code, level,
 * balance and money ints, grade texts, profile flag, face picture and nickname.
 */
package unnamed;

public class UserInfo {
	public String userName;
	public String password;
	public int isBindMobile;// 是否已绑定手机
	public int level;
	public String tel;// 如果绑定了这个是数字串
	public String ggid_code;
	public String ggid; // 这个就是用户登录名；
	public String has_user_info;// 是否已填写资料
	public int balance;
	public int userRecommendNum;// 剩余推荐次数

	public int doudou; // 用户卡路里总数
	public String all_grade; // 总等级描述
	public String next_grade; // 下一等级描述
	public int charge_money;
	public int gift_money;
	public String face_pic;
	public String site_nick_name;// qq用户昵称

}
