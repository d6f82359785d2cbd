/*
 * Serializable comment: author name, image and level, comment id, date and text, the reply text,
 * and ggid.
 */
package unnamed;

import java.io.Serializable;

public class BookComment implements Serializable {
private static final long serialVersionUID = 1L;
public String userName; 
public String userImage; 
public String commentId;
public int userLevel;
public String commentDate;
public String commentContent;
public String replyUserString; // 回复的内容
public String ggid;

}
