package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放中每秒广播一次进度（flags 22：processRate 与 currentMusicTime）
 */
public class PlayProgressTracker implements Runnable {
    private final Context context;
    private final MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PlayProgressTracker(Context context, MediaPlayer player) {
        this.context = context;
        this.player = player;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void pause() {
        handler.removeCallbacks(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (player.isPlaying()) {
            int duration = player.getDuration();
            int position = player.getCurrentPosition();
            Intent intent = new Intent("com.music.UPDATE_UI_ACTION");
            intent.setFlags(22);
            intent.putExtra("processRate", duration > 0 ? (float) position / duration : 0f);
            intent.putExtra("currentMusicTime", ZipUtil.formatDuration(position));
            context.sendBroadcast(intent);
        }
        handler.postDelayed(this, 1000);
    }
}
