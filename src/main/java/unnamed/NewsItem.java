/*
 * News entry: an int type plus five String fields for text and link.
 */
package unnamed;

public class NewsItem {
	public int type;
    public String info;
    public String typename;
    public String new_uptime;
    public String link;
    public String title;
}
