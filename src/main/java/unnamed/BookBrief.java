/*
 * Short book summary: BookId and dependType are ints, and all other values are Strings.
 */
package unnamed;

public class BookBrief {
	public  int BookId;
	public  String Webface;
	public  String BookName;
	public  String Author;
	public  String PublishName;
	public  String NewMenu;
	public  String Detail;
	public  String Wapallhit;
	public  String UpTime;
	public  int dependType;
}
