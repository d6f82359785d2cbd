/*
 * Serializable list entry with id, title, image_url and content strings, and its BookDetail
 * booklist.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍列表
 */
public class MemberBookList implements Serializable{

	private static final long serialVersionUID = 8666561754786625537L;
	public String id; 
	public String title;
	public String image_url;
	public String content;
	public List<BookDetail> booklist; 

}
