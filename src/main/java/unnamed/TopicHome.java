/*
 * Holds one hotTopic CommentItem and a list of CommentItem in myTopicList.
 */
package unnamed;

import java.util.List;

public class TopicHome {

	public CommentItem hotTopic;
	public List<CommentItem> myTopicList;


}
