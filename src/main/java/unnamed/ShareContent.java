/*
 * Five String fields: type, title, content, imgurl and url.
 */
package unnamed;

public class ShareContent {
	public String type;
	public String title;
	public String content;
	public String imgurl;
	public String url;
}
