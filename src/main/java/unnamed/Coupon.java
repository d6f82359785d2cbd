package unnamed;

import java.io.Serializable;

/**
 * 代金券对象
 */
public class Coupon implements Serializable {

	/**
	 * Changing serialVersionUID breaks reading coupons that were serialized earlier.
	 */
	private static final long serialVersionUID = 8666561754786625537L;
	public int ticketid;
	public String id;		//   代金券id
	public String date;		//   日期 added_date
	public int status;		//   状态
	public String name;		//   名称
	public String title;	// 描述
	/**
	 * is_use is an int flag, not a boolean.
	 */
	public int is_use;		//   是否已使用
	public String starttime;//   生效时间
	public String endtime;	//   失效时间
	public int money;		//   金额
	public String content;	//   描述
	public int type;		//   类型
	public String instructions; // 使用说明
	public String rule;		// 细则

}
