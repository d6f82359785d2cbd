/*
 * Reading-history entry with book and menu ids, names, read time, the ints buf_begin and buf_end,
 * and a percent string.
 */
package unnamed;

public class ReadHistory {
	public int book_id;
	public int menu_id;
	public String book_name;
	public String author_name;
	public String menu_name;
	public String read_content;
	public String read_time;
	public int buf_begin;
	public int buf_end;
	public String image_url;
	public String percent;
}
