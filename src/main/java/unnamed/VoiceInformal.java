/*
 * Audio entry tying book, menu and audio ids to a user, with the audio URL and title, images, and
 * isPop, isPlay and isLoading flags.
 */
package unnamed;

public class VoiceInformal {
	public int BookId;
	
	public int MenuId;
	public String BookName;
	public int BookAudioId;
	public String userName;
	public String GGId;
	public String AudioUrl;
	public String AudioTitle;
	public String userImage;
	public boolean isPop;
	public boolean isPlay;
	public boolean isLoading;
	public int UserAudioId;
	public String Webface;	// qq头像
}
