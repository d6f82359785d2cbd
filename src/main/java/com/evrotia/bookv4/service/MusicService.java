/*
 * Plays one audio source at a time through a static MediaPlayer and reports progress by broadcast.
 * Each start intent with extras resets the player and prepares the given path asynchronously. When
 * preparation finishes, the player starts and a background thread runs run(), which sends the
 * duration once and then the position every second. All updates go out as sendPlay broadcasts
 * whose message extra carries one of the codes below.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class MusicService extends Service implements Runnable {
  public static final int MSG_COMPLETED = 1001;
  public static final int MSG_PREPARED = 1003;
  public static final int MSG_PROGRESS = 1004;
  public static final int MSG_DURATION = 1005;

  /**
   * Static so stopPlayback can reach it without an instance; onCreate releases any leftover player
   * before making a new one.
   */
  public static MediaPlayer player = null;

  public static boolean isPlaying = false;

  /**
   * Index supplied by the caller in the start intent; it is echoed in prepared and completed
   * broadcasts so receivers know which item it was.
   */
  private int position;

  public IBinder onBind(Intent arg0) {
    return null;
  }

  public void onCreate() {
    super.onCreate();
    if (player != null) {
      player.reset();
      player.release();
      player = null;
    }
    player = new MediaPlayer();
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer paramMediaPlayer) {
        // Completion is reported only while the flag is set, and the flag is cleared in every
        // case, which also ends the progress loop.
        if (isPlaying) {
          //发送完成消息
          Intent intent = new Intent("sendPlay");
          intent.putExtra("message", MSG_COMPLETED);
          intent.putExtra("position", position);
          sendBroadcast(intent);
        }
        isPlaying = false;
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer go on to call the completion listener after an error.
        return false;
      }
    });
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        player.start();
        Intent intent = new Intent("sendPlay");
        intent.putExtra("message", MSG_PREPARED);
        intent.putExtra("position", position);
        sendBroadcast(intent);
        // The flag must be true before the thread starts, because run() returns at once when it is
        // false.
        isPlaying = true;
        new Thread(MusicService.this).start();
      }
    });
  }

  public void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.stop();
      // Nulling the static field ends the progress loop at its next check and turns stopPlayback
      // into a no-op.
      player = null;
    }
  }

  /**
   * Reached through the base onStartCommand. The intent needs an int position and a String path
   * extra. reset() is needed to return the stopped player to the idle state before setDataSource;
   * a bad path is printed and leads to no broadcast.
   */
  public void onStart(Intent intent, int startId) {
    if (intent != null && intent.getExtras() != null) {
      if (player == null) {
        return;
      }
      try {
        player.stop();
        isPlaying = false;
        position = intent.getExtras().getInt("position");
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(this, Uri.parse(intent.getExtras().getString("path")));
        player.prepareAsync();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public static void stopPlayback() {
    if (player != null) {
      // The flag is cleared first so the progress thread leaves its loop.
      isPlaying = false;
      player.stop();
    }
  }

  @Override
  public void run() {
    if (isPlaying) {
      int duration = 0;
      int position = 0;

      if (player != null) {
        duration = player.getDuration();

        Intent intent = new Intent("sendPlay");
        intent.putExtra("message", MSG_DURATION);
        intent.putExtra("total", duration);
        sendBroadcast(intent);
      }

      while (player != null && isPlaying && position < duration) {
        try {
          Thread.sleep(1000);
          // Reads the static field once into a local, since another thread may null it during the
          // sleep.
          MediaPlayer mp = player;
          if (mp == null) {
            break;
          }
          position = mp.getCurrentPosition();

          Intent intent = new Intent("sendPlay");
          intent.putExtra("message", MSG_PROGRESS);
          intent.putExtra("current", position);
          sendBroadcast(intent);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
