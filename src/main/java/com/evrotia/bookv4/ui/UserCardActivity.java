/*
 * Profile card for another user, opened with a CommentItem under "Topic". A header view with
 * avatar, name, level, counts and the book being read sits above a list of that user's audio
 * clips. initViews fills the header from the topic at once and starts UserCardTask with the
 * topic's ggid; message 36 then binds the full UserCardInfo. Clip playback goes through
 * MusicService. A list tap marks the clip as loading and starts the service, and a receiver,
 * registered only between onResume and onPause, turns "sendPlay" broadcasts into handler messages.
 * Those messages switch the per-item isLoading, isPop and isPlay flags. Pausing stops the shared
 * MusicService.player and clears every flag.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.widget.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.AudioListAdapter;
import unnamed.BookDetail;
import unnamed.CommentItem;
import unnamed.UserCardInfo;
import unnamed.VoiceInformal;
import unnamed.UserCardTask;
import unnamed.StatisticsAgent;

/**
 * Acts as its own Handler.Callback, so results from UserCardTask and messages forwarded by the
 * receiver all arrive in handleMessage on the main thread.
 */
public class UserCardActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private CollapsibleTextView honourText;
    private UserCardTask userInfoTask;
    /**
     * Created in initViews. In onDestroy its pending work is removed and the field is set to null.
     */
    private Handler handler;

    private ImageView backButton;
    private ImageView sendMsgButton;
    private ImageView userIcon;
    private ImageView readingCover;

    private TextView userNameText;
    private TextView vipText;
    private TextView collectNumText;
    private TextView orderNumText;
    private TextView audioNumText;
    private TextView readingBookNameText;
    private TextView readingAuthorText;
    private TextView readingReaderNumText;

    private RelativeLayout readingContainer;
    private View readingLayout;
    private ListView listView;
    private RelativeLayout voiceLayout;

    /**
     * The book shown in the header's reading row, which opens in BookDetailActivity when tapped.
     * It stays null until message 36 brings a history, so taps before that do nothing.
     */
    private BookDetail readHistory;
    private List<BookDetail> bookList;
    /**
     * Starts empty and is replaced by userInfo.AudioList on message 36. The playback flags are
     * toggled on its items and redrawn through notifyDataSetChanged.
     */
    private List<VoiceInformal> audioList;

    private AudioListAdapter adapter = null;
    /**
     * The user a private message is addressed to. It stays "" when no topic was passed.
     */
    private String desGgid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercard);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);

        // Registered here and unregistered in onPause, so "sendPlay" broadcasts sent while the
        // screen is paused are never seen.
        this.registerReceiver(messageReceiver, new IntentFilter("sendPlay"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
        unregisterReceiver(messageReceiver);

        //stop music and change current play state
        stopMusic();
    }

    /**
     * Stops and resets the static MusicService.player only when it exists, but always clears the
     * item flags, so the list shows nothing playing afterwards.
     */
    private void stopMusic() {
        if (MusicService.player != null) {
            MusicService.player.stop();

            MusicService.player.reset();
        }
        resetPlayState();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending message and runnable, including the one-second
            // canPlay reset posted by playCurrent.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Gate that ignores list taps while a clip is starting. playCurrent clears it, and it is set
     * back either by message 1003 or by the delayed runnable one second later.
     */
    private boolean canPlay = true;
    /**
     * Index into audioList, which is the list position minus one for the header. resetPlayState
     * sets it back to 0.
     */
    private int currentIndex = 0;

    private void initViews() {
        audioList = new ArrayList<VoiceInformal>();
        handler = new Handler(this);
        desGgid = "";

        CommentItem topic = (CommentItem) getIntent().getSerializableExtra("Topic");
        LayoutInflater mInflater = LayoutInflater.from(this);
        View listTop = mInflater.inflate(R.layout.top_usercard_list, null);
        readingLayout = listTop.findViewById(R.id.reading_layout);

        backButton = (ImageView) findViewById(R.id.bt_back_about);
        sendMsgButton = (ImageView) findViewById(R.id.send_private_msg);
        userIcon = (ImageView) listTop.findViewById(R.id.user_icon_iv);
        readingCover = (ImageView) readingLayout.findViewById(R.id.reading_surface_iv);
        userNameText = (TextView) listTop.findViewById(R.id.user_name_tv);
        vipText = (TextView) listTop.findViewById(R.id.vip_tv);
        collectNumText = (TextView) listTop.findViewById(R.id.collect_num_tv);
        orderNumText = (TextView) listTop.findViewById(R.id.order_num_tv);
        audioNumText = (TextView) listTop.findViewById(R.id.audio_num_tv);
        readingBookNameText = (TextView) readingLayout.findViewById(R.id.reading_book_name_tv);
        readingAuthorText = (TextView) readingLayout.findViewById(R.id.reading_author_tv);
        readingReaderNumText = (TextView) readingLayout.findViewById(R.id.reading_reader_num_tv);
        honourText = (CollapsibleTextView) listTop.findViewById(R.id.honour_tv);
        listView = (ListView) findViewById(R.id.lv_voice_list);
        voiceLayout = (RelativeLayout) listTop.findViewById(R.id.voice_rl_parent);
        readingContainer = (RelativeLayout) listTop.findViewById(R.id.reading_rl_parent);

        // The header occupies list position 0, which is why onItemClick subtracts 1. Passing false
        // for isSelectable keeps taps on the header from reaching onItemClick.
        listView.addHeaderView(listTop, null, false);

        backButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
        readingLayout.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // Without a topic no request is made, and the header keeps its layout defaults with an
        // empty desGgid.
        if (topic != null) {
            userIcon.setImageResource(R.drawable.comment_user_default);
            userNameText.setText(topic.userName);
            vipText.setText(getResources().getString(R.string.VIP)+topic.userLevel);
            userInfoTask = new UserCardTask(this, handler);
            userInfoTask.execute(topic.ggid);
            desGgid = topic.ggid;
        }

        // The adapter starts with an empty list of its own, so later results reach it through
        // setItems in bindAudioList.
        adapter = new AudioListAdapter(this, new ArrayList<VoiceInformal>());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back_about) {
            onBackPressed();
        } else if (v.getId() == R.id.send_private_msg) {
            Intent intent = new Intent(this, TopicPublishActivity.class);
            intent.putExtra("flag",3);
            intent.putExtra("commentName", getString(R.string.usercard_message_reply_hint));
            intent.putExtra("reply", getString(R.string.usercard_message_reply));
            intent.putExtra("desggid", desGgid);
            // Request code 34 is matched in onActivityResult to show the sent toast.
            startActivityForResult(intent, 34);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (v.getId() == R.id.reading_layout) {
            readingLayout.requestFocus();

            if (readHistory != null) {
                Intent intent = new Intent(UserCardActivity.this, BookDetailActivity.class);
                intent.putExtra("bookInfo", readHistory);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only when the publish screen returns a non-empty "usercard" extra;
        // resultCode is not checked.
        if (requestCode == 34 && data != null && data.getStringExtra("usercard") != null && !"".equals(data.getStringExtra("usercard"))) {
            Toast.makeText(this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A null result hides both the reading row and the audio section, leaving only the
            // header data taken from the topic.
            case 36:
                if (msg.obj != null) {
                    UserCardInfo userInfo = (UserCardInfo) msg.obj;
                    audioList = userInfo.AudioList;
                    readHistory = userInfo.readHistory;
                    bindUserInfo(userInfo);
                } else {
                    readingContainer.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                }
                break;
            case 1001:
                resetPlayState();
                break;
            case 1002:
                Toast.makeText(UserCardActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                break;

            // Marks the reported position as playing only if it is still the selected clip. A late
            // 1003 for a clip the user has since left re-enables taps but leaves the flags alone.
            case 1003:
                canPlay = true;

                if (currentIndex == playPosition && audioList != null && !audioList.isEmpty()) {
                    audioList.get(currentIndex).isLoading = false;
                    for (int i = 0; i < audioList.size(); i++) {
                        audioList.get(i).isPlay = false;
                    }
                    audioList.get(currentIndex).isPlay = true;
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }


        return false;
    }

    private void bindUserInfo(UserCardInfo info) {

        // Any exception while binding is printed, and the fields after the failing one keep their
        // previous values.
        if (info != null) {
            try {
                if (info.userImage != null && !"".equals(info.userImage)) {
                    Glide.with(this).load(info.userImage)
                            .placeholder(R.drawable.comment_user_default)
                            .error(R.drawable.comment_user_default)
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(this)})
                            .into(userIcon);
                } else {
                    userIcon.setImageResource(R.drawable.comment_user_default);
                }

                userNameText.setText(info.userName);
                // The level is shown appended to the VIP string, in the same way initViews does it
                // from the topic.
                vipText.setText(getResources().getString(R.string.VIP) + info.level);
                honourText.setDesc(getResources().getString(R.string.fans_honor) + info.Fans);
                collectNumText.setText("" + info.CollectCount);
                orderNumText.setText("" + info.OrderCount);
                audioNumText.setText("" + info.AudioCount);

                if (info.readHistory != null && !"".equals(info.readHistory)) {
                    readingContainer.setVisibility(View.VISIBLE);
                    readingBookNameText.setText(info.readHistory.BookName);
                    readingAuthorText.setText(info.readHistory.Author);
                    // The reader count Wapallhit is placed between the reading_left and
                    // reading_right strings.
                    readingReaderNumText.setText(getString(R.string.reading_left)  + info.readHistory.Wapallhit + getString(R.string.reading_right));

                    if (info.readHistory.Webface != null && !"".equals(info.readHistory.Webface)) {
                        Glide.with(this).load(info.readHistory.Webface).centerCrop()
                                .placeholder(R.drawable.img_default)
                                .error(R.drawable.img_default_failed)
                                .into(readingCover);
                    } else {
                        readingCover.setImageResource(R.drawable.comment_user_default);
                    }
                } else {
                    readingContainer.setVisibility(View.GONE);
                }

                // The audio section is shown only for a non-empty list; otherwise it is hidden and
                // the adapter keeps its old items.
                if (info.AudioList != null && !info.AudioList.isEmpty()) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    bindAudioList(info.AudioList);
                } else {
                    voiceLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindAudioList(List<VoiceInformal> list) {
        if (adapter == null) {
            adapter = new AudioListAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
        }
    }

    /**
     * position counts the header, so audio item n sits at position n+1. Example: tapping the first
     * clip gives position 1 and index 0. At start currentIndex is 0, so this takes the else
     * branch: if the player is playing it stops, otherwise the clip is selected and played.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (canPlay) {
            if (currentIndex != position - 1) {
                selectAudio(position - 1);
                playCurrent();
            } else {
                if (MusicService.player != null && MusicService.player.isPlaying()) {
                    MusicService.player.stop();

                    resetPlayState();
                } else {

                    selectAudio(position - 1);
                    playCurrent();
                }
            }
        }
    }

    private int playPosition;
    private int totalProgress;
    private int currentProgress;
    /**
     * Reads the int "message" from the intent's extras, which must be present. 1001 resets the
     * list, 1002 reports a load failure, 1003 carries "position", and 1004 carries "current" and
     * "total".
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getExtras().getInt("message") == 1001) {
                handler.sendEmptyMessage(1001);
            }
            if (intent.getExtras().getInt("message") == 1002) {//播放失败
                handler.sendEmptyMessage(1002);
            }
            if (intent.getExtras().getInt("message") == 1003) {//音乐可以播放
                handler.sendEmptyMessage(1003);
                // Assigning playPosition after sendEmptyMessage still works. onReceive and
                // handleMessage both run on the main thread, so message 1003 is only handled after
                // onReceive returns.
                playPosition = intent.getExtras().getInt("position");
            }

            if (intent.getExtras().getInt("message") == 1004) {
                handler.sendEmptyMessage(1004);
                currentProgress = intent.getExtras().getInt("current");
                totalProgress = intent.getExtras().getInt("total");
            }
        }
    };

    /**
     * Clears the flags on every item, marks the chosen one as loading and popped, and records it
     * as currentIndex. position must lie within audioList.
     */
    private void selectAudio(int position) {

        if (audioList != null && !audioList.isEmpty()) {

            for (int i = 0; i < audioList.size(); i++) {
                audioList.get(i).isLoading = false;
                audioList.get(i).isPop = false;
                audioList.get(i).isPlay = false;
            }
            audioList.get(position).isLoading = true;
            audioList.get(position).isPop = true;
            adapter.notifyDataSetChanged();
            currentIndex = position;
        }
    }


    /**
     * Clears every item's flags and sets currentIndex back to 0. With an empty or null list it
     * leaves currentIndex unchanged.
     */
    private void resetPlayState() {
        if (audioList != null && !audioList.isEmpty()) {

            for (int i = 0; i < audioList.size(); i++) {
                audioList.get(i).isLoading = false;
                audioList.get(i).isPop = false;
                audioList.get(i).isPlay = false;
            }
            adapter.notifyDataSetChanged();
            currentIndex = 0;
        }
    }

    /**
     * Sends the clip's index and AudioUrl to MusicService through startService. canPlay stays
     * false until message 1003 arrives or the delayed runnable runs, whichever happens first.
     */
    private void playCurrent() {
        if (audioList != null && !audioList.isEmpty()) {
            canPlay = false;
            Intent intent = new Intent(UserCardActivity.this, MusicService.class);
            intent.putExtra("position", currentIndex);
            intent.putExtra("path", audioList.get(currentIndex).AudioUrl);

            startService(intent);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    canPlay = true;
                }
            }, 1000);
        }
    }
}
