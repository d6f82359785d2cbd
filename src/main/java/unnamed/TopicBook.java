/*
 * Serializable book summary with int book_id and menumaxid, plus name, author and image URL.
 */
package unnamed;

import java.io.Serializable;

public class TopicBook  implements Serializable{
	
		private static final long serialVersionUID = 1L;
		public int book_id;
		public int menumaxid;
		public String book_name;
		public String author_name;
		public String image_url;
	
}
