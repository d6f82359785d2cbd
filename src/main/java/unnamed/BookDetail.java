/*
 * Serializable, wide record of one book with listing, reading, purchase and discount fields, all
 * public and mutable. Java field names are case-sensitive, so type and Type, and Url and url, are
 * four separate fields that can hold different values. isDelete and isDeleteUpdate start false;
 * every other field starts at its Java default.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class BookDetail implements Serializable{
	
	/**
	 * Fixed UID, the same number used by AreaInfo and ReadRecord; keeping it unchanged lets
	 * previously serialized copies still load after compatible field edits.
	 */
	private static final long serialVersionUID = 8666561754786625537L;
	public boolean isDelete = false;
	public boolean isDeleteUpdate = false;
	public int BookId;
	public int type;
	public int order;
	public int Type;
	public int Status;
	public String BookName;
	public String Url;
	public String url;
	public String Time;
	public String currentMenu;
	public String imgUrl;
	public String Wordsum;
	public String PublishName;
	public String Author;
	public String Tags;
	public String Webface;
	public String hadread;
	public String Detail;
	public String NewMenu;
	public String Wapallhit;
	public String Wapallcollect;
	public String OldimgUrl;
	public String MenuPrice;
	public String MenuCount;
	public String unReadInfo;
	public int MaxMenuId;
	public String IsMemberBook;
	public String FtypeName;
	public String EndTime;
	public int IsOverdue;
	public int IsNewUpdate;
	public String CollectTime;
	public String addTime;
	public int IsNewMenuVip;
	public String MaxMenuTime;
	public String Attribution;
	public int free_web_max_menu_id;
	public List<String> Keyword;
	public List<BoutiqueKeyword> Keywords;
	public int AudioCount;
	public String SubmitTime;
	public String recommend;
	public String recommend2;
	public int Commend;
	public int dependType;
	public String nativeFilePath;
	public boolean IsNewMenuHasOrder;
	public int Selltype;
	public int ogprice;
	public String area_id;
	public String title;
	public String scsid;

	public int Discounttype;
	public int Discountprice;
	public String typeSort;
}
