/*
 * Central table of request endpoints and parameter names, all public static strings read directly
 * by other classes; ApiUtil, for example, takes its parameter keys and statistics URLs from here.
 * Three kinds of value sit side by side: short "Module/action" paths with no scheme or host,
 * "index.php?m=...&a=..." query-style paths, and full http URLs. Most fields are not final, so any
 * code can reassign them at run time and every later reader sees the new value, while the few
 * final ones are fixed at compile time. Several fields hold identical text but stay independent of
 * each other.
 */
package unnamed;

public class ApiPaths
{
	/**
	 * Unlike hadBookPath below, this path has no leading slash, so the two forms give different
	 * strings when appended to the same prefix.
	 */
	public static String searchBookPath = "BookInf/search";
	/**
	 * Carries a fixed ps=8 in its query string; hadBookPathNoPs is the same request without that
	 * pair and without the leading slash.
	 */
	public static String hadBookPath = "/book_interface/index.php?m=Hand&a=getHad&ps=8";
	public static String updateVersionPath = "BookInf/updateVersion";
	public static String hadBookPathNoPs = "book_interface/index.php?m=Hand&a=getHad";
	/**
	 * Query-string form: module and action travel as the m and a parameters instead of path
	 * segments, and since "?" is already present, further parameters have to be joined with "&".
	 */
	public static String syncCollectPath = "index.php?m=BookCollect&a=syncCollect";
	public static String collectListPath = "index.php?m=BookCollect&a=getCollectList";
	
	
	public static String vipRewardPath = "VipInf/reward";
	/**
	 * Full URL ending in "?", so its query string is appended straight after it; it carries its
	 * own host instead of relying on a base address.
	 */
	public static String alipayReqUrl = "http://api.example/apkinfo/PayNew/alipayReq?";
	public static String loginPath = "UserInf/login";
	public static String loginNewPath = "UserInf/loginNew";
	public static String qqLoginPath = "UserInf/qqlogin";
	public static String registerPath = "UserInf/register";
	public static String registerNewPath = "UserInf/registerNew";
	public static String userInfoPath = "UserInf/getUserInfo";
	public static String userOrderMoneyPath = "VipInf/userOrderMoney";
	public static String userOrderListPath = "VipInf/userOrderList";
	public static String myRechargeSumPath = "UserInf/myRechargeSum";
	public static String myRechargePath = "UserInf/myRecharge";
	public static String myGiftPath = "UserInf/myGift";
	/**
	 * Declared final, unlike most neighbours, so it is a compile-time constant that the compiler
	 * inlines into callers and that cannot be reassigned.
	 */
	public static final String userDollListPath = "ActivityInf/userDollList";
	public static String buyDollPath = "ActivityInf/buyDoll";
	
	/**
	 * Also final, with the same consequences as userDollListPath.
	 */
	public static final String monthSignInfoPath = "ActivityInf/monthSignInfo";
	public static String addSignPath = "ActivityInf/addSign";
	public static String suggestionPath = "UserInf/suggestion";
	
	public static String topPictureRecomPath="BookRecommend/topPictureRecomNew";
	public static String discountRecomPath="BookRecommend/discountRecomNew3_2";
	
	/**
	 * Holds a parameter name, not a path; the same name appears literally at the end of
	 * huaweiPayUrl, which does not read this field.
	 */
	public static String ggidKey = "ggid";

	
	/**
	 * The trailing "?" means a query string is concatenated directly onto the path; orderNew2Path
	 * and orderPayPath end the same way, while orderPayPath2 holds the same path without it.
	 */
	public static String indexNewStylePath="BookStype/indexNew?";
	
    //未有接口
	public static String unimplementedUrlA="未有接口";
	public static String unimplementedUrlB="未有接口";
	public static String bookStyleListPath = "BookStype/BookStyleList";
	  
	public static String qifuPath="PayNew/qifu";
	public static String qifuReqPath="PayNew/qifuReq";
	public static String orderStatusPath="PayNew/order_status";
	
	public static String bookHistorySetPath="BookInf/BookHistorySet";
	public static String relatedBookPath="RankInf/getRelatedBook";
	public static String qqLoginWebPath="UserInf/qqloginWeb";
	public static String sinaWeiboLoginWebPath="UserInf/sinaWeiboLoginWeb";
	
	public static String collectList32Path = "BookCollect/collectList3_2";
	public static String updateCollectPath = "BookCollect/updateCollect";
	
	public static String userOrderBookPath = "VipInf/getUserOrderBook";
	public static String bookInfoMorePath = "BookInf/getBookInfoMore";
	public static String userReadPath = "UserInf/getUserRead";
	public static String imgSizeWifiPath ="BookInf/ImgSizeWifi";
	public static String guessYouLikeNewPath="BookRecommend/guessYouLikeNew";
	public static String bookStyleListNewPath="BookStype/BookStyleListNew";
	
	public static String vipRecommendPath = "VipInf/recommend";
	public static String hotTopicPath = "BookComment/getHotTopic";
	public static String bookTopicListPath = "BookComment/getBookTopicList";
	public static String topicCommentListPath = "BookComment/getTopicCommentList";
	public static String supportTopicPath = "BookComment/supportTopic";
	
	public static String addTopicPath = "BookComment/addTopic";
	public static String addCommentPath = "BookComment/addComment";
	
	/**
	 * The "3_2" suffix is part of the endpoint name itself; discountRecomPath, collectList32Path
	 * and pushActPath carry the same suffix.
	 */
	public static String boyRecomPath = "BookRecommend/boyRecommendNew3_2";
	public static String girlRecomPath = "BookRecommend/girlRecommendNew3_2";
	public static String sellRecomPath = "BookRecommend/sellRecommendNew3_2";
	public static String publishBookPath = "BookRecommend/getPublishBook";
	public static String bookStorePath="RankInf/getBookStore";
	public static String adRecomPath = "BookRecommend/adRecom";

	public static String guessYouLikePath = "BookRecommend/guessYouLike";
	public static String collectListPath2 = "BookCollect/collectList";
	/**
	 * Same text as bookStorePath but a separate field, so reassigning one leaves the other
	 * unchanged; bookStoreGetPath names a different module.
	 */
	public static String bookStorePath2="RankInf/getBookStore";
	
	public static String bookDetailPath = "BookInf/bookDetail";
	public static String rewardInfoPath = "BookInf/getRewardInfoNew";
	public static String addCollectPath = "BookCollect/addCollect";
	
	public static String cancelCollectPath = "BookCollect/cancelCollect";
	public static String bookFansListPath = "BookFans/BookFansList";
	public static String downRecomPath = "BookRecommend/downRecommend";
	public static String aboutDetailPath="About/detailBytid";
	public static String pushActPath="ActivityInf/getPushAct3_2";

	public static String receivePushActPath="ActivityInf/receivePushAct";
	public static String orderNew2Path="BookOrder/orderNew2?";
	public static String orderNewByDownPath="BookOrder/orderNewByDown";
	public static String orderPayPath="BookOrder/orderpay?";
	
	/**
	 * Query path with a fixed id; aboutDetail686Url and aboutDetail4016Url differ from it only in
	 * that id.
	 */
	public static String aboutDetail696Url = "index.php?m=About&a=detail&id=696";
	public static String aboutDetail686Url = "index.php?m=About&a=detail&id=686";
	/**
	 * Ends with "ggid=", so the value is concatenated directly onto this string to complete the
	 * request.
	 */
	public static String huaweiPayUrl = "index.php?m=PayNew&a=huaweipay&ggid=";

	public static String menuContentByDownPath = "MenuInf/menuContentByDown";
	public static String apkDomainListUrl = "http://portal.example/xuan/index.php?m=ApkDomain&a=getList";
	
	public static String midKey = "mid";

	public static String hotTopicPath2 = "Topic/getHotTopic";
	public static String guessYouLikeTopicPath="Topic/getGessYouLikeTopic";
	public static String joinTopicPath="Topic/getJoinTopic";
	public static String topicReviewPath="Topic/getTopicReview";
	public static String saveReviewPath="Topic/saveReview";
	public static String lastTopicPath="Topic/getLastTopic";
	public static String unReadMsgCountPath = "Message/getUnReadMsgCount";
	public static String readbookHistoryPath="Topic/getReadbookHistory";
	
	public static String updatePwdPath = "UserInf/updatePwd";
	public static String searchKeywordPath = "BookRecommend/getsearchKeyword";
	public static String recommendPicturePath = "BookRecommend/getRecommendPicture";
	public static String recommendDataPath = "BookRecommend/getRecommendData";

	public static String channelHotPath = "BookRecommend/getChannelHot";
	public static String hotNovelPath = "BookRecommend/getHotnovel";
	public static String newUpdatePath = "BookRecommend/getNewUpdate";
	
	public static String  bookStoreGetPath = "BookStore/getBookStore";
	public static String bookRankPath="RankInf/getBookRank";
	public static String positionPicturePath = "BookRecommend/getPositionPicture";
	public static String monthPicPath = "Area/getMonthPic";
	public static String categoryPath ="Area/getCategory";
	public static String vipareaPath = "Area/getViparea";
	
	public static String areaListPath = "Area/getAreaList";
	public static String otherListPath = "Area/getOtherList";;
	public static String orderAreaPath="Area/orderArea";
	public static String mymonthPath="Area/getMymonth";
	public static String alertOrderPath="Area/alertOrder";
	public static String checkCollectUpdatePath="BookCollect/checkCollectUpdate";
	public static String payStatusPath="PayNew/pay_status";
	public static String searchRecomPath ="BookSearch/searchRecom";
	
	public static String sendCodeSmsPath="UserInf/sendCodeSMS";
	public static String orderPayPath2="BookOrder/orderpay";
	
	public static String bindScMobilePath = "UserInf/bindSCMobile";
	public static String pluginIndexPath = "Plugin/index";
	public static String updateNickNamePath = "UserInf/updateNickName";
	public static String updateUserImgPath = "UserInf/updateUserImg";
	public static String bookAudioListPath = "BookAudio/getBookAudioList";
	public static String hotTopicAllPath = "BookComment/getHotTopicAll";
	public static String userTopicListPath = "BookComment/getUserTopicList";
	public static String userCardPath = "BookAudio/userCard";
	public static String addMessagePath = "Message/addMessage";
	/**
	 * Identical text to unReadMsgCountPath, held in its own field, so the two can diverge if
	 * either is reassigned.
	 */
	public static String unReadMsgCountPath2 = "Message/getUnReadMsgCount";
	public static String messageListPath = "Message/getMessageList";
	public static String delMessagePath = "Message/delMessage";
	public static String signNoticePath = "ActivityInf/signNotice";
	public static String bookselfListPath = "Bookself/getBookselfList";
	public static String activityListUrlPath = "ActivityInf/getActivityListUrl";
	public static String startDisplayPath = "Start/getStartDisplay";
	public static String sidPath = "BookRecommend/getSid";
	public static String applicationListPath = "Application/getApplicationList";
	
	public static String downApplicationGiftPath = "Application/downApplicationAddGift";
	public static String allTopicAllPath = "BookComment/getALLTopicAll";
	public static String weekTopicPath = "Topic/getWeekTopic";

	public static String pidKey = "pid";
	public static String discountListPath = "BookDiscount/discountList";
	public static String channelDiscountListPath = "BookDiscount/channelDiscountList";
	
	public static String priceListPath = "BookDiscount/priceList";
	/**
	 * Receives the reference held by priceListPath during class initialisation; reassigning
	 * priceListPath afterwards does not change this field, and reassigning this one does not
	 * change priceListPath.
	 */
	public static String DISCOUNT_BOOKS = priceListPath;
	public static String activityAlertPath = "BookDiscount/activityAlert";
	public static String typefacePath = "Plugin/typeface";
	public static String menuUpdateListPath = "MenuInf/menuUpdateList";

	public static String ticketListPath = "Ticket/getTicketList";
	public static String orderTicketPath = "Ticket/getOrderTicket";
	public static String moneyTicketPath = "Ticket/getMoneyTicket";
	
	public static String useTicketPath = "Ticket/useTicket";
	public static String addsignBookPath = "BookRecommend/getAddsignBook";
	/**
	 * The four share URLs hold identical text ending in "book_id=", so a book id is appended
	 * directly; each is its own field and can be changed without touching the others.
	 */
	public static String shareSinaUrl = "http://api.example/apkinfo/Share/download?book_id=";
	public static String shareWechatUrl = "http://api.example/apkinfo/Share/download?book_id=";
	public static String shareMomentsUrl = "http://api.example/apkinfo/Share/download?book_id=";
	public static String shareQqUrl = "http://api.example/apkinfo/Share/download?book_id=";
	
	public static String horrorSuspenseUrl = "http://portal.example/index.php?m=ApkHorrorSuspense&a=index";
	/**
	 * Read by ApiUtil.reportCountStat for type 0, which appends the book id, "/t/" and the current
	 * time in milliseconds; countBookUrlC below is used for every other type.
	 */
	public static String countBookUrlI = "http://stats.example/Book/index.html?s=/apkandroid/b/i/";
	public static String countBookUrlC = "http://stats.example/Book/index.html?s=/apkandroid/b/c/";
	public static String bookApkLibsUrl = "http://files.example/0/libs";

	
	public static String memberDiscountListPath = "Member/memberDiscountList";
	public static String memberRecomBoyPath = "Member/memberRecommendBoy";
	public static String memberRecomGirlPath = "Member/memberRecommendGirl";
	public static String memberBookListPath = "Member/memberBookList";
	
	public static String memberTypePath = "Member/getMembertype";
	public static String buyMemberPath = "Member/buyMember";
	public static String memberInfoPath = "Member/getMemberInfo";
	public static String pastMonthPath = "Area/getPastmonth";
	public static String updateMonthcatchPath = "Area/updateMonthcatch";
	public static String boutiqueAreaPath = "BookRecommend/getBoutiqueArea";
	public static String monthPicturePath = "BookRecommend/getMonthPicture";
	public static String bookrackTopPath = "BookRecommend/getBookrackTop";
	public static String bookrackBottomPath = "BookRecommend/getBookrackBottom";
	
	public static String freeRecomPath = "BookRecommend/getfreeRecommend";
	public static String audioRecomPath = "BookRecommend/getaudioRecommend";
	public static String audioListPath = "BookRecommend/getaudioList";
	public static String editorRecomPath = "BookRecommend/geteditorRecommend";
	public static String audioBookDetailPath = "BookAudio/getaudioBookDetail";
	  
	public static String iconRecomPath = "BookRecommend/geticonRecommend";
	public static String topicListPath = "Topic/getTopiclist";
	public static String topicDetailPath = "Topic/getTopicdetail";
	public static String reviewListPath = "Topic/getReviewlist";
	public static String topicPraisePath = "Topic/topicPraise";
	
	public static String addReviewPath = "Topic/addReview";
	public static String apkAdvTypePath = "BookRecommend/apkadvType";
	public static String newRankPath = "RankInf/getNewRank";
	public static String firstBookPath="RankInf/getFirstBook";
	  
	public static String syncBookHistoryPath = "BookInf/syncBookHistory";
	public static String userHistoryPath = "BookInf/getUserHistory";
	public static String activityTopicPath = "Topic/getActivity";

	public static String taskListPath = "Task/getTaskListnew";
	public static String updateTaskStatusPath = "Task/updateTaskStatusnew";
	public static String taskPrizePath = "Task/getTaskPrize";
	  

	/**
	 * Map key for the value of AppConfig.getImei() in both ApiUtil parameter builders.
	 */
	public static String imeiKey = "imei";
	
	public static String memberBookListInfoPath = "Member/memberBookListInfo";
	public static String aboutDetail4016Url = "index.php?m=About&a=detail&id=4016";
	
	public static String hotNewBookPath="BookRecommend/getHotNewBook";
	public static String guessYouLikeNew2Path="BookRecommend/guessYouLikeNew2";
	
	public static String originalRecomPath="BookRecommend/get3Goriginal";
	public static String weekHotBookPath="BookRecommend/getWeekHotBook";
	public static String bookIndexPath="BookRecommend/bookIndex";
	/**
	 * Final, and a different endpoint from searchKeywordPath despite the similar name: the two
	 * strings differ in both the "get" prefix and letter case.
	 */
	public static final String searchKeywordConst = "BookRecommend/searchkeyword";

	
	/**
	 * Request parameter names start here; ApiUtil.buildCommonParams and createParams both use
	 * mVerKey, sVerKey, versionNameKey, versionCodeKey, passKey, pidKey, midKey and imeiKey as map
	 * keys, and buildCommonParams also uses packageNameKey and channelKey.
	 */
	public static String mVerKey="m_ver";
	public static String sVerKey="s_ver";
	public static String bookIdKey="bookid";
	public static String menuIdKey="menuid";
	public static String maxMenuIdKey="maxmenuid";
	
	/**
	 * Map key under which ApiUtil stores the value signed from mid, pid, imei and m_ver.
	 */
	public static String passKey="pass";
	/**
	 * ApiUtil builds its signature input with an inline literal of the same text rather than
	 * reading this field, so reassigning the field alone does not change the signature.
	 */
	public static String hashSalt="SALT_PLACEHOLDER";
	public static String salt3gbook="3gbook";
	public static String versionNameKey="versionname";
	public static String versionCodeKey="versioncode";
	public static String packageNameKey="packagename";
	/**
	 * pnKey and psKey are bare parameter names; ps also appears with a fixed value inside
	 * hadBookPath.
	 */
	public static String pnKey="pn";
	public static String psKey="ps";
	public static String signSecret="KEY_PLACEHOLDER";
	
	public static String lidKey="lid";
	public static String channelKey="channel";
	public static String attributionKey="attribution";
	
	/**
	 * Final full URL ending in "/", so a file or path name is appended directly after it.
	 */
	public static final String pluginBaseUrl="http://files.example/00/plugin/";
	public static final String xuanBaseUrl="http://portal.example/xuan/index.php";
	/**
	 * Same text as the final apkInfoUrl2 below but reassignable, so the two can differ at run time
	 * once this one is assigned.
	 */
	public static String apkInfoUrl="http://api.example/apkinfo/";

	public static final String apkInfoUrl2="http://api.example/apkinfo/";

	public static String newMenuListPath = "MenuInf/newMenuList";
	public static String contentPath = "VipInf/getContent";
}
