/*
 * Serializable review with its id, reply and praise counts, time, content, review_obj and level
 * strings, int user and topic ids, nick name, image, int is_praise and is_hide values, and a
 * TopicBook list.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * 精彩点评列表
 */
public class TopicReview  implements Serializable{

		private static final long serialVersionUID = 8666561754786625537L;
		public String review_id;
		public int review_count;
		public int praise_count;
	    public String add_time; // 增加时间
		public String content; // 内容 
	    public String review_obj ;
	    public String level; // 级别
	    public int user_id ;
	    public String nick_name ;
	    public int topic_id ;
	    public int is_praise ;
	    public int is_hide ;
	    public List<TopicBook>  booklist ; // 相关书籍
	    public String userImage;
	 
		
	
}
