/*
 * Serializable reply carrying the same ten fields as PagedItem: ids, time, user name and image,
 * content, topic and review ids, Uid, desggid and an int IsSys.
 */
package unnamed;

import java.io.Serializable;

public class TopicReply implements Serializable{
	private static final long serialVersionUID = 1L;
public String id;
public String AddTime ;
public String userName;
public String userImage;
public String Content;
public String TopicId;
public String desggid;
public String ReviewId;
public String Uid ;
public int IsSys ;
}
