/*
 * Plays a playlist of MusicInfo tracks through a single MediaPlayer, which it creates in onCreate
 * and publishes through PlayerHolder so other components can use it. onStartCommand merges or
 * replaces the playlist, handlePlayCommand picks the track and start offset, and playMusic chooses
 * between a fresh load and a pause/resume toggle. MusicLoadTask resets the player and prepares it
 * asynchronously; onPrepared then calls resumePlayback, which starts the player and seeks to the
 * offset. Each state change is announced on the "com.music.UPDATE_UI_ACTION" broadcast, and the
 * integer intent flag tells receivers which kind of update it is. Pausing saves the position
 * through PlayProgressDao, and completion moves to the next track.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import unnamed.MusicInfo;
import unnamed.SharedPrefsHelper;
import unnamed.PlayProgressDao;
import unnamed.PlayerHolder;
import unnamed.PlayProgressTracker;
import unnamed.ZipUtil;
import unnamed.NetworkUtils;

public class PlayService extends Service {
  private static final String TAG = "PlayService";
  /**
   * isPlaying and isPaused both false means idle, which makes playMusic load a track instead of
   * toggling.
   */
  private boolean isPlaying = false;
  private boolean isPaused = false;
  /**
   * Stays -1 until a play command supplies an index.
   */
  private int currentIndex = -1;
  private MediaPlayer mediaPlayer;
  private PlayProgressTracker progressTracker = null;
  private MusicInfo currentMusic = null;
  ArrayList<MusicInfo> playlist = null;
  /**
   * Offset passed to seekTo when playback starts; it comes from the intent and is reset to 0 when
   * advancing to the next track.
   */
  private int currentPosition = 0;

  /**
   * 17 lets playNextTrack wrap from the last track to the first; 18 makes it pause on the last
   * track instead.
   */
  int playMode = 17;
  private LocalBinder binder = new LocalBinder();

  @Override
  public IBinder onBind(Intent arg0) {
    return binder;
  }

  @Override
  public void onDestroy() {
    // The shared player is released and the holder cleared, so nothing keeps using a released
    // player after the service ends.
    if (PlayerHolder.getPlayer() != null){
      progressTracker.stop();
      PlayerHolder.getPlayer().stop();
      PlayerHolder.getPlayer().release();
      PlayerHolder.setPlayer(null);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
    mediaPlayer.setOnErrorListener(new PlaybackErrorListener());
    // prepareAsync finishes here, so audio starts only once the player is prepared.
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        Log.e(TAG, "onPrepared*******:" );
        resumePlayback();
      }
    });
  }

  public ArrayList<MusicInfo> getPlaylist() {
    return playlist;
  }

  public void setPlaylist(ArrayList<MusicInfo> playlist) {
    this.playlist = playlist;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public MusicInfo getCurrentMusic() {
    return currentMusic;
  }


  class PlaybackErrorListener implements MediaPlayer.OnErrorListener {


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      Log.e(TAG, "what--------:" + what);
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener, and an error does not advance to the next track.
      return true;
    }
  }
  class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
      //进行下一个切换
      playNextTrack();
    }
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent or a missing extra gives 17, which means "no action", so the playlist is left
    // untouched.
    int action = intent == null ? 17 : intent.getIntExtra("com.music.PLAY_STATE", 17);
    if (action == 17) {
      return super.onStartCommand(intent, flags, startId);
    }
    Serializable serializable = intent.getSerializableExtra("com.music.MUSICS");

    ArrayList<MusicInfo> musics = (ArrayList<MusicInfo>) serializable;
    // An empty playlist simply takes the incoming list; otherwise intent flag 17 appends, 18
    // replaces, and any other flag keeps the current list.
    if(playlist==null||playlist.size()<1) {
      if (musics == null) {
        return super.onStartCommand(intent, flags, startId);
      }
      playlist = musics;
    }else {
      switch (intent.getFlags()){
        case 17:
          playlist.addAll(musics);
          break;
        case 18:
          playlist = musics;
          break;
      }
    }
    handlePlayCommand(intent, action);
    return super.onStartCommand(intent, flags, startId);
  }

  private void handlePlayCommand(Intent intent, int action) {
    // Only action 18 starts playback; other actions only update the playlist.
    if (action == 18) {
      currentIndex = intent.getIntExtra("com.music.CURRENT_MUSIC_INDEX", 0);
      currentPosition = intent.getIntExtra("currentPosition", 0);
      final MusicInfo music = playlist.get(currentIndex);
      playMusic(music);
    }
  }

  private void playMusic(MusicInfo music) {
    // A fresh load happens when idle or when PlayerHolder.active is set; configureLooping clears
    // active after each load. Otherwise a repeated request pauses a playing track or resumes a
    // paused one.
    if (!isPlaying&&!isPaused ||
            PlayerHolder.active ) {

      if (PlayerHolder.getPlayer() != null) {
        pausePlayback();
        stopPlayback();
      }

      currentMusic = music;
      // A URL without "http" is treated as local and loaded with no network checks. The strings
      // passed to execute are ignored by prepareTrack.
      if (music.getMp3URL()!=null&&!music.getMp3URL().contains("http")){
        new MusicLoadTask().execute("本地mp3文件");
      }else {
        if (NetworkUtils.isNetworkConnected(this)){
          if ("wifi".equals(NetworkUtils.getNetworkType(this))){
            new MusicLoadTask().execute("在线mp3文件");
          }else {
            // On a non-Wi-Fi connection, either stored preference allows the online load; if
            // neither is set, showPlayDialog notifies the UI instead.
            boolean isCheck = SharedPrefsHelper.getBoolean2(getApplicationContext(),"check","listen_check");
            Log.e(TAG, "isCheck:"+isCheck );
            if (isCheck){
              new MusicLoadTask().execute("在线mp3文件");
            }else {
              boolean flag = SharedPrefsHelper.getBoolean2(getApplicationContext(), "check", "listen_flag");
              Log.e(TAG, "flag:"+flag );
              if (!flag){
                showPlayDialog();
              }else {
                new MusicLoadTask().execute("在线mp3文件");
              }
            }
          }
        }else {
          // Without a network only a toast is shown, and the state flags stay unchanged.
          Toast.makeText(this,R.string.listen_net_error_tip,Toast.LENGTH_SHORT).show();
        }
      }


    } else if (isPlaying) {
      pausePlayback();
    } else if (isPaused) {
      resumePlayback();
    }
  }

  public boolean isPlaying() {
    return isPlaying;
  }
//音乐处理异步任务

  class MusicLoadTask extends AsyncTask<String ,String,String > {

    private MusicLoadTask() {
    }

    @Override
    protected String doInBackground(String... params/*后台处理数据 */){
      // Runs on a background thread; onPostExecute then runs onTrackReady on the main thread.
      return MusicLoadTask.this.prepareTrack(params);
    }

    @Override
    protected void onPostExecute(String param/*前台更新回调*/) {
          MusicLoadTask.this.onTrackReady(param);
    }
    protected String prepareTrack(String... params) {
      // The track records its own playlist index so broadcast receivers can match it.
      currentMusic.setIndex(currentIndex);//设置当前musicinfo 的index;
      prepareMediaPlayer();//player准备
      configureLooping();
      return null;
    }
    protected void onTrackReady(String s) {
      super.onPostExecute(s);
      broadcastTrackInfo();//通知页面文本等对象修改
      attachProgressTracker();//播放进度
    }

    private void prepareMediaPlayer() {
      if (PlayerHolder.getPlayer() != null) {
        stopPlayback();
      }
      String mp3Path = currentMusic.getMp3URL();
      Uri uri = Uri.parse(mp3Path);
      System.out.println(currentMusic.getMp3URL());
      try {
        // reset returns the player to the idle state, which setDataSource requires before a new
        // source can be loaded.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(currentMusic.getMp3URL());
        mediaPlayer.prepareAsync();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      PlayerHolder.setPlayer(mediaPlayer);
    }
    private void configureLooping() {
      try {
        if (PlayerHolder.getPlayer() != null) {
          // Clearing active makes later playMusic calls toggle pause/resume for this track.
          // Disabling looping lets the completion listener fire and advance.
          PlayerHolder.active = false;
          PlayerHolder.getPlayer().setLooping(false);
        }
      } catch (Exception e) {
        System.err.println("mp3 init error" + e.getMessage());
      }
    }

    public void broadcastTrackInfo() {
      Intent intent = new Intent();
      intent.setAction("com.music.UPDATE_UI_ACTION");
      // Flag 19 marks a track-info update that carries the full MusicInfo.
      intent.setFlags(19);
      intent.putExtra("musicSimpleName", currentMusic.getMp3Name());
      intent.putExtra("singerBg", "null");
      intent.putExtra("com.music.MUSIC",  playlist.get(currentIndex));
      sendBroadcast(intent);
    }


    private void attachProgressTracker() {
      // The tracker is created only once and then reused for later tracks on the same player.
      if (PlayerHolder.getPlayer() != null && progressTracker == null) {

        progressTracker = new PlayProgressTracker(PlayService.this, PlayerHolder.getPlayer());


      }
    }

  }

  /**
   * Stopping first clears both state flags, so playMusic loads the given track instead of
   * toggling.
   */
  private void playSelected(MusicInfo music) {
    if (PlayerHolder.getPlayer() != null) {
      stopPlayback();
    }
    playMusic(music);
  }

  private void playRequested(MusicInfo music) {
    if (PlayerHolder.getPlayer() != null) {
      stopPlayback();
    }
    playMusic(music);
  }

  private void playNextTrack() {
    Log.i(TAG, "currentIndex1 : "+currentIndex+"");
    // Wraps around, for example size 5 and index 4 gives 0. In mode 18 that wrap means the list
    // has ended, so the index is set back to 4 and playback pauses.
    currentIndex = currentIndex + 1 < playlist.size() ? currentIndex + 1 : 0;
    Log.i(TAG, currentIndex+"-18");
    if (currentIndex==0&&playMode==18){
        Log.i(TAG, currentIndex+"--18");
            currentIndex = playlist.size()-1;
            Log.i(TAG, "currentIndex2 : "+currentIndex+"");
            pausePlayback();
    }else {
        Log.i(TAG, currentIndex+"---18");
      // stopPlayback clears the state flags so that playMusic takes its load branch.
      stopPlayback();
      currentPosition = 0;
      playMusic(playlist.get(currentIndex));
    }
  }

  private void resumePlayback() {
    if (PlayerHolder.getPlayer() != null) {
      PlayerHolder.getPlayer().start();
      Log.i(TAG,"currentPosition:"+currentPosition);
      // Seeks after starting to the stored offset, for example 0 after an automatic advance.
      PlayerHolder.getPlayer().seekTo(currentPosition);
      if (progressTracker == null) {
        progressTracker = new PlayProgressTracker(this, PlayerHolder.getPlayer());
      }
      progressTracker.start();
      isPlaying = true;
      isPaused = false;
      // Flag-18 and flag-20 broadcasts go out only after the state flags are updated.
      broadcastTrackChange();
      broadcastDuration();
      currentMusic.setIsPlay(true);
    }
  }

  private void pausePlayback() {
    if (PlayerHolder.getPlayer() != null ) {
      progressTracker.pause();
      currentMusic.setIsPlay(false);
      // The position is read before pause() and saved under the track and book ids so it can be
      // restored later.
      currentMusic.setCurrentPosition(PlayerHolder.getPlayer().getCurrentPosition());
      PlayProgressDao.getInstance(this).saveProgress(currentMusic.getId(),currentMusic.getBookId(),currentMusic.getCurrentPosition());
      PlayerHolder.getPlayer().pause();
      isPlaying = false;
      isPaused = true;
      broadcastPlayState();
    }
  }

  private void stopPlayback() {
    if (PlayerHolder.getPlayer() != null ) {
      // Does not stop the MediaPlayer itself; the reset in prepareMediaPlayer handles the player
      // when the next track loads.
      progressTracker.stop();
      isPlaying = false;
      isPaused = false;
      broadcastPlayState();
    }
  }
  public class LocalBinder extends Binder {
    public PlayService getService() {
      return PlayService.this;
    }
  }


  private void showPlayDialog(){
    Log.e(TAG, "showDialog:" );
    Intent intent = new Intent();
    intent.setAction("com.music.UPDATE_UI_ACTION");
    intent.putExtra("position", currentIndex);
    // Flag 24 carries the blocked track's index so the UI can react to the online load being held
    // back.
    intent.setFlags(24);
    sendBroadcast(intent);
  }

  private void broadcastDuration() {
    // getDuration returns milliseconds, which ZipUtil.formatDuration turns into the string that is
    // broadcast and stored on the track.
    String duration_s = ZipUtil.formatDuration(PlayerHolder.getPlayer().getDuration());
    Intent intent = new Intent();
    intent.setAction("com.music.UPDATE_UI_ACTION");
    intent.setFlags(20);
    intent.putExtra("duration", duration_s);
    sendBroadcast(intent);
    currentMusic.setDuration(duration_s);
  }

  private void broadcastPlayState() {
    Intent intent = new Intent();
    intent.setAction("com.music.UPDATE_UI_ACTION");
    intent.putExtra("index", currentIndex);
    intent.putExtra("currentPosition",currentMusic.getCurrentPosition() );
    intent.putExtra("bookId", currentMusic.getBookId());
    // Flag 17 reports the index, saved position and book id, and is sent on both pause and stop.
    intent.setFlags(17);
    sendBroadcast(intent);
  }

  private void broadcastTrackChange() {
    Intent intent = new Intent();
    intent.setAction("com.music.UPDATE_UI_ACTION");
    intent.putExtra("index", currentIndex);
    intent.putExtra("bookId",currentMusic.getBookId());
    // Flag 18 is sent each time playback starts or resumes.
    intent.setFlags(18);
    sendBroadcast(intent);
  }


}
