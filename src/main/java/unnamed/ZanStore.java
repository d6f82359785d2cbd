package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地记下的已点赞话题ID：刷新话题列表时这些话题标为已赞
 */
public class ZanStore {

	private static Set<String> topicIds = Collections.synchronizedSet(new HashSet<String>());

	public static boolean contains(String topicId) {
		return topicIds.contains(topicId);
	}

	public static void remove(String topicId) {
		topicIds.remove(topicId);
	}
}
