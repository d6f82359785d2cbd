/*
 * Slide entry with title, img, info, an int id, is_hide, type, link, update time and type name.
 */
package unnamed;

public class SlideCategory {

	
	public String title ;
	public String img;
	public String info;
	public int  id;
	public String is_hide ; 
	public String  type;
	public String  link;
	public String new_uptime ; 
	public String  typename;

	
}
