/*
 * User summary with image, ggid and nick_name strings.
 */
package unnamed;

public class TopicUser  {
		public String userImage; // 用户图象路径
		public String ggid;
		public String nick_name;
}
