package unnamed;

import android.media.MediaPlayer;

/**
 * 听书共用的播放器，以及页面选了新章节的标志
 */
public class PlayerHolder {
    private static MediaPlayer player;

    public static boolean active = false;

    public static MediaPlayer getPlayer() {
        return player;
    }

    public static void setPlayer(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
    }
}
