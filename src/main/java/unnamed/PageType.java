package unnamed;

/**页面类型**/
public class PageType {

    /**理由页面**/
    public static final int Introduction = 1;
    /**疑问页面**/
    public static final int Question = 2;
    /**意见建议**/
    public static final int ADVICE = 3;
    /**充值页面**/
    public static final int PAY = 4;

    /** qq登录 */
    public static final int QQLOGIN = 5;

    /** 新浪登录 */
    public static final int SINALOGIN = 6;

    /** 首页启动建议 */
    public static final int INDEX_ADVICE = 7;

    /** 天翼支付 */
    public static final int TCL_PAY = 8;

    /** banner头条推荐 */
    public static final int TOP_BANNER_RECOM = 9;

    /** 找回幽灵号活动公告 */
    public static final int GGID_ACTIVITY = 10;

    /** 找回幽灵账号 */
    public static final int INDEX_GHOST = 11;

    /** 会员制介绍 */
    public static final int MEMBER_INTRO = 12;

}
