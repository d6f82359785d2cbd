/*
 * Serializable topic with an int id, a name, two description strings, an image URL, review and
 * praise counts, and lists of TopicBook and TopicUser entries.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

// 热门话题详情
public class TopicDetail implements Serializable {


	private static final long serialVersionUID = 1L;
       public int  id;
       public String topic_name;
       public String topic_description;
       public String topimage_url ;
       public String topic_description1;
       public int review_num ;
       public int praise_num ;
       public List<TopicBook>  book_list ; // 相关书籍
       public List<TopicUser>  userlist ; // 相关书友


}
