/*
 * Pairs an image URL string with a list of MusicInfo entries in AudioList.
 */
package unnamed;

import java.util.List;

public class AudioAlbum {
	public String OldimgUrl;
	public List<MusicInfo> AudioList;
}
