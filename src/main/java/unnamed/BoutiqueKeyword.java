/*
 * Serializable keyword entry linking a keyword to a book id, url, title and type.
 */
package unnamed;

import java.io.Serializable;

public class BoutiqueKeyword implements Serializable {

	public String keyword;
	public String book_id;
	public String url;
	public String title;
	public String type;
	 
}
