/*
 * Serializable item that mixes topic, user, review and book fields. It holds ids, the user's name,
 * level and image, time and content, a count, image URLs, author and book name, period and people
 * strings, and a nested BookDetail in bookInfo.
 */
package unnamed;

import java.io.Serializable;

public class TopicItem  implements Serializable{

	private static final long serialVersionUID = 8666561754786625537L;
		public String id;
		public int user_level;
		public String ftype_id; // 大标签id
		public String user_name;
	    public String userImage; // 用户图片
		public String add_time; // 增加时间
		public String content; // 内容
		public String  topic_id ; // 话题id
		public String description;
	    public String type_id ;
	    public int count ;
	    
	    public String img;
        /**
         * book_id is an int here, while topic_id and ftype_id are strings.
         */
        public int book_id; // 书籍id
        public String image_url ; // 图文列表的
        public BookDetail bookInfo ;  // 本周点评的
        public String author;  
        public String book_name; 
        public String period;
        public String people;
	

}
