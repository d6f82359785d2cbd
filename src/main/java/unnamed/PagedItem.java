/*
 * Message entry with ids, content, user name and image, time, target topic and review ids, and an
 * int IsSys kind.
 */
package unnamed;

/**
 * 消息列表（Message/getMessageList）的一条消息
 */
public class PagedItem {
	public String id;
	public int IsSys; // 0 私信 1 系统消息 2 评论回复 3 点评回复
	public String Content;
	public String userName;
	public String userImage;
	public String AddTime;
	public String TopicId;
	public String ReviewId;
	public String Uid;
	public String desggid;
}
