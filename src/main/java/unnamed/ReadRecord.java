/*
 * Serializable reading record with the same fields as ReadHistory plus nativeFilePath, ggid and
 * dependType. It reuses the serialVersionUID of BookDetail and AreaInfo.
 */
package unnamed;

import java.io.Serializable;

public class ReadRecord implements Serializable{
	private static final long serialVersionUID = 8666561754786625537L;
	public int book_id;
	public int menu_id;
	public String book_name;
	public String author_name;
	public String menu_name;
	public String read_content;
	public String read_time;
	public String percent;
	public int buf_begin;
	public int buf_end;
	public String nativeFilePath;
	public String ggid;
	public String image_url;
	public int dependType;
	
}
