/*
 * Runs a user center screen that shows the signed-in user's name, balances, VIP level and avatar,
 * and routes taps to login, nickname editing, avatar change and other screens. When showData is
 * called it hides the content, binds the views and starts two loads, user info and the gift
 * activity list; content is revealed only after both have reported through count and hasShow.
 * Screens are started through getTargetFragment(), and onActivityResult handles the same request
 * codes to chain camera or gallery, crop, upload and reload. User data lives in the app-wide
 * readerApplication.appConfig, while ggid, cacheRefresh and the shared handler tie the async tasks
 * back to this screen.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.GiftActivity;
import com.evrotia.bookv4.ui.ImageViewZoomActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.VIPActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ActivityGiftLoadTask;
import unnamed.ActivityItem;
import unnamed.ApiResponse;
import unnamed.AvatarUploadTask;
import unnamed.CacheStore;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CommonDialog;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import unnamed.Logger;
import unnamed.NicknameTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

@Deprecated
public class FragmentUserCenterTwo extends BaseFragment implements View.OnClickListener {

    private final String TAG = FragmentUserCenterTwo.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; the gift-list callback checks it so a result that
     * arrives after detach is dropped.
     */
    private Activity activity;

    private TextView userNameTv,doudouTv,guliTv, modify_name;
    private LinearLayout bt_msg_center,giftBt;
    private EditText usernameET;
    private ReaderApplication readerApplication;

    /**
     * Last list delivered by ActivityGiftLoadTask; whether it is empty decides whether the gift
     * button is enabled.
     */
    private List<ActivityItem> activityGiftList;

    /**
     * User id read from the "ggid" preference; used as the prefix of the avatar path key (ggid +
     * "avtar") and passed to the nickname and avatar uploads.
     */
    private String ggid;

    private ImageView userIcon,modifyNameIv, iv_gift;

    /**
     * Second argument to UserInfoTask; set to "cacheRefresh" after a nickname or avatar change and
     * reset to "" when user info arrives, so only the next fetch carries the marker.
     */
    private String cacheRefresh = "";

    /**
     * True while the nickname edit row is open; cleared on submit and in setModifyGone.
     */
    public boolean isModifyName = false;

    /**
     * Inflated in onCreateView, passed to setContentView in onViewCreated, and the root for every
     * findViewById in init.
     */
    private View mainView = null;

    /**
     * When true, tapping the avatar or the name goes to login even if appConfig holds a user.
     */
    private boolean isExit;

    /**
     * Request codes are distinct so onActivityResult can tell each returning screen apart.
     */
    public final static int USER_CAMERA = 40, USER_GALLERY = 41, ATTEND_MONEY = 48,
            IMAGECROP = 49,RESULT_LOGIN=50,GIFT_RESULT=51;

    /**
     * Kept as a field so the dialog's own click listener can dismiss it.
     */
    private CommonDialog imageDialog;
    private TextView tv_VIP,tv_gift;
    //rename
    private RelativeLayout modifyNamerl,modifyNameDef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is not returned; the view from BaseFragment is returned, and mainView
        // is handed to it later through setContentView.
        mainView = inflater.inflate(R.layout.usercenter_two, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(mainView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the statistics page time covers only the visible
        // period.
        StatisticsAgent.onPageStart("userCenterTwo");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("userCenterTwo");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    /**
     * Must run before requestData, because the load callbacks and refreshUI write into the views
     * bound here.
     */
    private void init() {

        readerApplication = ReaderApplication.getApplicationInstance();

        userIcon = (ImageView) mainView.findViewById(R.id.user_icon_iv);
        modifyNameIv = (ImageView) mainView.findViewById(R.id.modify_name_iv);

        userNameTv = (TextView) mainView.findViewById(R.id.tv_username);
        guliTv = (TextView) mainView.findViewById(R.id.guli_count);
        doudouTv = (TextView) mainView.findViewById(R.id.doudou_count);
        modify_name = (TextView) mainView.findViewById(R.id.modify_name);
        usernameET = (EditText) mainView.findViewById(R.id.et_username);
        LinearLayout btRecharge = (LinearLayout) mainView.findViewById(R.id.bt_recharge);
        LinearLayout bt_attendence = (LinearLayout) mainView.findViewById(R.id.bt_user_attendence);
        bt_msg_center = (LinearLayout) mainView.findViewById(R.id.bt_msg_center);
        LinearLayout bt_consumer = (LinearLayout) mainView.findViewById(R.id.bt_consumer);
        LinearLayout bt_setting = (LinearLayout) mainView.findViewById(R.id.bt_setting);
        giftBt = (LinearLayout) mainView.findViewById(R.id.bt_gift);

        tv_VIP = (TextView) mainView.findViewById(R.id.level_count);
        modifyNamerl = (RelativeLayout) mainView.findViewById(R.id.modify_name_rl);
        modifyNameDef = (RelativeLayout) mainView.findViewById(R.id.modify_name_def);

        tv_gift = (TextView) mainView.findViewById(R.id.tv_gift);
        iv_gift = (ImageView) mainView.findViewById(R.id.iv_gift);

        userIcon.setOnClickListener(this);
        modifyNameIv.setOnClickListener(this);
        modify_name.setOnClickListener(this);
        btRecharge.setOnClickListener(this);
        bt_attendence.setOnClickListener(this);
        bt_msg_center.setOnClickListener(this);
        bt_consumer.setOnClickListener(this);
        bt_setting.setOnClickListener(this);
        giftBt.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        tv_VIP.setOnClickListener(this);
    }

    /**
     * Both loads started here count once each toward the first reveal in hasShow.
     */
    private void requestData() {
        setLogining();
        getUserInfo();
        getActivityList();
    }

    public void setLogining(){
        // Placeholder text shown until the user-info result replaces it; the rename link stays
        // hidden until refreshUI shows it.
        userNameTv.setText(getResources().getString(R.string.logining));
        modify_name.setVisibility(View.GONE);
    }

    /**
     * Number of loads finished during the first display; 2 means both user info and the gift list
     * have reported.
     */
    private volatile int count = 0;
    /**
     * True until the first reveal; after that, later reloads such as the one after login no longer
     * touch count.
     */
    private boolean hasInit = true;

    /**
     * Example: user info arrives, count becomes 1 and nothing happens; the gift list arrives,
     * count becomes 2, the content is shown, count returns to 0 and hasInit becomes false.
     */
    private synchronized void hasShow() {
        if(count == 2){
            setContentShown(true);
            count = 0;
            hasInit = false;
        }
    }

    /**
     * With a stored ggid, the gift list is fetched asynchronously; without one, the button is set
     * active at once and the load counts as finished immediately.
     */
    public void getActivityList() {
        String gid = SharedPrefsHelper.getString2(getActivity(), "ggid");
        if (gid != null && !gid.equals("")) {
            new ActivityGiftLoadTask(activity, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only message 1003 received while attached is handled, and only that message
                    // counts toward the reveal.
                    if (msg.what == 1003 && activity != null) {
                        activityGiftList = (List<ActivityItem>) msg.obj;
                        // A non-empty list gives dark text, the package icon and an enabled
                        // button; a null or empty list gives grey text, the alternate icon and a
                        // disabled button.
                        if (activityGiftList != null && !activityGiftList.isEmpty()) {
                            tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
                            iv_gift.setBackgroundResource(R.drawable.user_package);
                            giftBt.setEnabled(true);
                        } else {
                            tv_gift.setTextColor(activity.getResources().getColor(R.color._b2b2b2));
                            iv_gift.setBackgroundResource(R.drawable.user_package_);
                            giftBt.setEnabled(false);
                        }

                        if (hasInit) {
                            count++;
                            hasShow();
                        }
                    }
                    // Returning false passes the message on to the Handler's own handleMessage,
                    // which a plain Handler leaves empty.
                    return false;
                }
            })).execute(gid);
        } else {
            // A guest gets the active gift button; the tap handler then sends them to login.
            tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
            iv_gift.setBackgroundResource(R.drawable.user_package);
            giftBt.setEnabled(true);
            if (hasInit) {
                count++;
                hasShow();
            }
        }
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo() {
        // Refreshes the shared ggid field, which refreshUI and the uploads read afterwards.
        ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
        Logger.d(TAG, "ggid:" + ggid);
        if (ggid != null && !ggid.equals("")) {
            new UserInfoTask(activity, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A non-null result replaces the app-wide appConfig and redraws; a null result
                    // still counts toward the reveal, so the screen is not left hidden.
                    if (msg.what == 1001) {
                        if (msg.obj != null) {
                            cacheRefresh = "";
                            readerApplication.appConfig = (UserInfo) msg.obj;
                            refreshUI();
                        }

                        if (hasInit) {
                            count++;
                            hasShow();
                        }
                    }
                    return false;
                }
            }), false).execute(ggid, cacheRefresh);

        } else {
            // Guest display: tourist label, zero balances and the default head, with the rename
            // link and VIP label hidden.
            userNameTv.setText(getResources().getString(R.string.user_tourist));
            modify_name.setVisibility(View.GONE);
            tv_VIP.setVisibility(View.GONE);

            guliTv.setText("0");
            doudouTv.setText("0");
            userIcon.setImageResource(R.drawable.user_head_rect);

            if (hasInit) {
                count++;
                hasShow();
            }
        }
    }

    /**
     * Redraws from appConfig. Example: with site_nick_name empty and ggid "123", the name shown is
     * the user_book_friend string followed by "123".
     */
    public void refreshUI() {
        if (readerApplication.appConfig != null) {
            String userBookFriend = getResources().getString(R.string.user_book_friend);
            if (!TextUtils.isEmpty(readerApplication.appConfig.site_nick_name) &&
                    !readerApplication.appConfig.site_nick_name.equals(readerApplication.appConfig.ggid)) {
                userNameTv.setText(readerApplication.appConfig.site_nick_name);
            } else {
                userNameTv.setText(userBookFriend + readerApplication.appConfig.ggid);
            }

            guliTv.setText(readerApplication.appConfig.balance+"");
            doudouTv.setText(readerApplication.appConfig.doudou+"");

            // The local avatar path is stored under ggid + "avtar"; when isExpired reports it
            // stale for the argument 1440, the file and the stored key are removed.
            String avtar_path = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");
            if(CacheStore.getInstance().isExpired(avtar_path, 1440)){
                File file = new File(avtar_path);
                if(file.exists()){
                    file.delete();
                }
                DisplayHelper.getInstance(activity).remove(ggid + "avtar");
            }
            // The expiry check runs again after the cleanup; while not expired, an existing local
            // file is shown in a circle, and if the file is missing the icon is left as it was.
            if(!CacheStore.getInstance().isExpired(avtar_path, 1440)){
                File file = new File(avtar_path);
                if(file.exists()){
                    Glide.with(activity)
                            .load(avtar_path)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.user_head)
                            .error(R.drawable.user_head)
                            .transform(new GlideCircleTransform(activity))
                            .into(userIcon);
                }
            }else{
                // The server picture is used only on the expired path; an empty face_pic falls
                // back to the default head.
                if (readerApplication.appConfig.face_pic.equals("")) {
                    userIcon.setImageResource(R.drawable.user_head_rect);
                } else {
                    Glide.with(activity)
                            .load(readerApplication.appConfig.face_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.user_head)
                            .error(R.drawable.user_head)
                            .transform(new GlideCircleTransform(activity))
                            .into(userIcon);
                }
            }

            // Level 0 or below hides the label; level 3 shows the VIP string followed by "3".
            if ( readerApplication.appConfig.level > 0) {
                tv_VIP.setText(getResources().getString(R.string.VIP) + readerApplication.appConfig.level);
                tv_VIP.setVisibility(View.VISIBLE);
            }else{
                tv_VIP.setVisibility(View.GONE);
            }

            // This is the only place the rename link is made visible, and only when appConfig is
            // non-null.
            modify_name.setVisibility(View.VISIBLE);

        } else {

            // Unlike the guest branch in getUserInfo, the balances here are blanked rather than
            // set to "0".
            userNameTv.setText(getString(R.string.user_tourist));
            modify_name.setVisibility(View.GONE);
            tv_VIP.setVisibility(View.GONE);

            guliTv.setText("");
            doudouTv.setText("");
            userIcon.setImageResource(R.drawable.user_head_rect);
        }
    }

    @Override
    public void onClick(View v) {
        // With no user (null appConfig, null or empty ggid) or isExit set, the tap goes to login;
        // otherwise it opens the avatar source dialog.
        if (R.id.user_icon_iv == v.getId()) {
            if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null ||
                    readerApplication.appConfig.ggid.equals("") || isExit) {
                StatisticsAgent.onEvent(activity, "login_center");
                skipLogin();
            } else {
                btnUploadPicture(userIcon);
            }
        } else if (R.id.modify_name == v.getId()) {
            // appConfig is read without a null check; the link is visible only after refreshUI has
            // found appConfig non-null.
            isModifyName = true;
            // The edit box is prefilled with the same name rule refreshUI uses, and the cursor is
            // placed at the end of the text.
            if (!TextUtils.isEmpty(readerApplication.appConfig.site_nick_name) &&
                    !readerApplication.appConfig.site_nick_name.equals(readerApplication.appConfig.ggid)) {
                usernameET.setText(readerApplication.appConfig.site_nick_name);
                usernameET.setSelection(readerApplication.appConfig.site_nick_name.length());
            } else {
                String userBookFriend = getResources().getString(R.string.user_book_friend);
                String mUserBookFriend = userBookFriend + readerApplication.appConfig.ggid;
                usernameET.setText(mUserBookFriend);
                usernameET.setSelection(mUserBookFriend.length());
            }
            modifyNameDef.setVisibility(View.GONE);
            modifyNamerl.setVisibility(View.VISIBLE);
            usernameET.requestFocus();

        } else if (R.id.tv_username == v.getId()) {
            // The name is tappable only as a login shortcut; a logged-in user's tap does nothing
            // here.
            if (readerApplication.appConfig == null || isExit) {
                StatisticsAgent.onEvent(activity, "login_center");
                skipLogin();
            }
        } else if (R.id.modify_name_iv == v.getId()) {
            // A blank name shows tip0 and one longer than 10 characters shows tip1. Example:
            // "abcdefghijk" has 11 characters and is rejected.
            if (DateTextUtils.isBlank(usernameET.getText().toString())) {
                Toast.makeText(activity, getResources().getString(R.string.modify_name_tip0), Toast.LENGTH_SHORT).show();
            } else if(usernameET.getText().toString().length() > 10){
                Toast.makeText(activity, getResources().getString(R.string.modify_name_tip1), Toast.LENGTH_SHORT).show();
            } else {
                // The button is enabled again in case 10001 of the handler, whatever the outcome.
                modifyNameIv.setEnabled(false);//防重复提交
                isModifyName = false;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the request so the restored default row is not
                // covered.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The result comes back to the shared handler.
                new NicknameTask(activity, handler).execute(ggid, usernameET.getText().toString());
            }
        } else if (R.id.bt_recharge == v.getId()) {
            StatisticsAgent.onEvent(activity, "recharge_center");
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle b = new Bundle();
            // WebActivity is opened with page id 4 and a source tag so it can tell which page to
            // show.
            b.putInt("pageid", 4);
            b.putString("from", "usercenter_activity");
            intent.putExtras(b);
            getTargetFragment().startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_user_attendence == v.getId()) {
            if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null ||
                    readerApplication.appConfig.ggid.equals("")) {
                StatisticsAgent.onEvent(activity, "login_center");
                skipLogin();
            } else {
                StatisticsAgent.onEvent(activity, "sign_center");
                // Opened for a result so a reward earned there can be added to the shown balances
                // in onActivityResult.
                getTargetFragment().startActivityForResult(new Intent(activity, UserAttendanceActivity.class), ATTEND_MONEY);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }

        } else if (R.id.bt_msg_center == v.getId()) {
            System.out.println("iv_notice");
            Intent intent = new Intent(activity, MessageActivity.class);
            getTargetFragment().startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_consumer == v.getId()) {
            if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null ||
                    readerApplication.appConfig.ggid.equals("")) {
                StatisticsAgent.onEvent(activity, "login_center");
                skipLogin();
            } else {
                StatisticsAgent.onEvent(activity, "record_consumer_center");
                getTargetFragment().startActivity(new Intent(activity, ConsumerRechargeActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_setting == v.getId()) {
            getTargetFragment().startActivity(new Intent(activity, ReadSettingActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_gift == v.getId()) {
            if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null ||
                    readerApplication.appConfig.ggid.equals("")) {
                StatisticsAgent.onEvent(activity, "login_center");
                skipLogin();
            }else {
                // GiftActivity reports through the "result" extra whether the gift list should be
                // reloaded.
                getTargetFragment().startActivityForResult(new Intent(activity, GiftActivity.class), GIFT_RESULT);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }else if (R.id.level_count==v.getId()){
            getTargetFragment().startActivity(new Intent(activity, VIPActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Opened for RESULT_LOGIN, so returning from login triggers a full reload of user info and
     * gifts.
     */
    private void skipLogin(){
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("frompage", "usercenter_activity");
        getTargetFragment().startActivityForResult(intent,RESULT_LOGIN);

        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    /**
     * 隐藏修改昵称的输入栏
     */
    public void setModifyGone(){
        modifyNamerl.setVisibility(View.GONE);
        modifyNameDef.setVisibility(View.VISIBLE);
        isModifyName = false;
    }
    //设置头像
    public void btnUploadPicture(View v) {
        // Without external storage no dialog is shown, only a toast.
        boolean isSDCardReady = PhotoUtil.isSDCardReady();
        if (true == isSDCardReady) {
            try {
                ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mkdir creates only the last path segment, so /3GBOOK, /3GBOOK/user and
            // /3GBOOK/user/images are created one level at a time.
            String bookv3Directory = Environment.getExternalStorageDirectory().getPath() +
                    "/3GBOOK";
            File bookDirFile = new File(bookv3Directory);
            if (true != bookDirFile.exists()) {
                bookDirFile.mkdir();
            }
            String userDirecotry = Environment.getExternalStorageDirectory().getPath() +
                    "/3GBOOK/user";
            File userDirFile = new File(userDirecotry);
            if (true != userDirFile.exists()) {
                userDirFile.mkdir();
            }
            String imagesDirecotry = Environment.getExternalStorageDirectory().getPath() +
                    "/3GBOOK/user/images";
            File imagesDirFile = new File(imagesDirecotry);
            if (true != imagesDirFile.exists()) {
                imagesDirFile.mkdir();
            }
            // Each choice builds a new timestamp-named .jpg path and saves it under "avtarO"
            // before branching; the camera writes straight to it, and the gallery branch copies
            // the image there later in onActivityResult.
            CommonDialog.OnDialogClickListener onDialogClickListener = new CommonDialog.OnDialogClickListener() {

                @Override
                public void onDialogClick(int action) {
                    String imagesDirecotry = Environment.getExternalStorageDirectory().getPath() +
                            "/3GBOOK/user/images/";
                    String fileName
                            = System.currentTimeMillis() + ".jpg";
                    String path = imagesDirecotry + fileName;
                    DisplayHelper.getInstance(activity).putString("avtarO", path);

                    // 10001: take a photo, 10002: pick from gallery
                    if (10001 == action) {
                        imageDialog.dismiss();
                        // Without a camera feature only a toast is shown and the dialog is already
                        // closed.
                        if (activity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                            getTargetFragment().startActivityForResult(intent, USER_CAMERA);
                        } else {
                            Toast.makeText(activity,
                                    getResources().getString(R.string.selectcameraapp_none),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (10002 == action) {
                        imageDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        getTargetFragment().startActivityForResult(
                                intent, USER_GALLERY);
                    }
                }
            };
            // The dialog is built with this listener and closes when touched outside.
            imageDialog = new CommonDialog(activity, com.evrotia.bookv4.R.style.select_dialog,
                    6, getResources().getString(
                    R.string.dialog_change_avtar_title),
                    R.drawable.dialog_tip_icon, "", onDialogClickListener);
            imageDialog.setCanceledOnTouchOutside(true);
            imageDialog.show();

        } else {
            Toast.makeText(activity, getResources().getString(R.string.selectsdkapp_none),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传头像到服务器
     */
    public void setAvatar(){
        String avtar_path = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");
        File photo = new File(avtar_path);
        if(photo.exists()){
            new AvatarUploadTask(activity, handler, ggid, photo).execute();
        }

        refreshUI();
    }

    /**
     * Shared by NicknameTask and AvatarUploadTask, each message is dispatched by its what code.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:

                    // A null result is treated as a failed rename and shows tip3.
                    if (msg.obj == null) {
                        Toast.makeText(activity, getResources().getString(R.string.modify_name_tip3),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ApiResponse response = (ApiResponse) msg.obj;
                        if (response.Success) {
                            Toast.makeText(activity, response.Content,
                                    Toast.LENGTH_LONG).show();
                            // On success the new name is written into appConfig and the label, and
                            // appConfig is serialized with Gson into the user-info cache key so
                            // cached data matches before the re-fetch.
                            cacheRefresh = "cacheRefresh";
                            if (usernameET.getText() != null &&
                                    !DateTextUtils.isBlank(usernameET.getText().toString())) {
                                readerApplication.appConfig.site_nick_name = usernameET.getText().
                                        toString();
                                userNameTv.setText(usernameET.getText().toString());

                                String yam = new GsonBuilder().create().toJson(readerApplication.appConfig);
                                try {
                                    CacheStore.getInstance().put(UserInfoTask.CACHE_KEY_USER_INFO, yam);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Re-fetches user info; cacheRefresh is now the marker, so this
                            // request differs from a normal load.
                            getUserInfo();

                        } else {
                            Toast.makeText(activity, response.ErrorMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    // Runs on every outcome of case 10001, closing the edit row and letting the
                    // user submit again.
                    modifyNamerl.setVisibility(View.GONE);
                    modifyNameDef.setVisibility(View.VISIBLE);
                    modifyNameIv.setEnabled(true);
                    break;

                case 10004:

                    if (msg.obj != null) {
                        ApiResponse mApiResponse = (ApiResponse) msg.obj;
                        if (mApiResponse.Success) {
                            Toast.makeText(activity, mApiResponse.ErrorMsg,
                                    Toast.LENGTH_LONG).show();
                            // A successful change marks cacheRefresh and reloads, which redraws
                            // the avatar through refreshUI.
                            cacheRefresh = "cacheRefresh";
                            getUserInfo();
                        } else {
                            Toast.makeText(activity, mApiResponse.ErrorMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGECROP:
                // 11000 is the result code from the crop screen when the crop succeeded; only then
                // is the avatar uploaded.
                if (resultCode == 11000) {
                    setAvatar();
                }
                break;
            case USER_CAMERA:
                String pathImage = DisplayHelper.getInstance(activity).getString("avtarO", "");
                // -1 is Activity.RESULT_OK; the photo at the saved "avtarO" path is compressed in
                // place for the display size and then sent to the crop screen.
                if (resultCode == -1 && pathImage != null) {
                    Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
                    PhotoUtil.compressImage(pathImage, 100, currentDisplay);

                    Intent cropIntent = new Intent();
                    cropIntent.setClass(activity, ImageViewZoomActivity.class);
                    cropIntent.putExtra("imagePath", pathImage);
                    getTargetFragment().startActivityForResult(cropIntent, IMAGECROP);

                }
                break;
            case USER_GALLERY:
                String pathImage2 = DisplayHelper.getInstance(activity).getString("avtarO", "");
                // The picked image is resolved to a file path and decoded for the display; a null
                // bitmap ends the flow without cropping.
                if (resultCode == -1) {
                    if (null != data) {

                        Uri targerUri = data.getData();
                        Display currentDisplay2 = activity.getWindowManager().getDefaultDisplay();
                        String realPathFromUri = PhotoUtil.getPath(activity, targerUri);
                        Bitmap upload = PhotoUtil.getBitpMap(activity, realPathFromUri,
                                currentDisplay2);
                        if (null == upload) {
                            return;
                        }
                        Matrix m = new Matrix();
                        // The bitmap is rotated by the degree read from the source file. Example:
                        // a 90 degree reading on a 400x300 bitmap yields a 300x400 bitmap.
                        float degree = PhotoUtil.readPictureDegree(realPathFromUri);
                        m.setRotate(degree);
                        int slopW = upload.getWidth();
                        int slopH = upload.getHeight();
                        Bitmap mBitmap = Bitmap.createBitmap(upload, 0, 0, slopW, slopH, m, true);

                        String uploadPathFromUri = pathImage2;
                        // The rotated copy is written to the "avtarO" path, so the crop screen
                        // receives the same kind of path as in the camera flow.
                        PhotoUtil.writeToFile(uploadPathFromUri, mBitmap, 100);
                        upload.recycle();
                        Intent cropIntent = new Intent(activity, ImageViewZoomActivity.class);
                        cropIntent.putExtra("imagePath", uploadPathFromUri);
                        getTargetFragment().startActivityForResult(cropIntent, IMAGECROP);

                    }
                }
                break;
            case ATTEND_MONEY:
                // Result 1000 carries a reward: kind 1 adds to balance and kind 2 to doudou.
                // Example: balance 50 plus money_count 10 shows 60.
                if (resultCode == 1000) {
                    Bundle bundle = data.getExtras();
                    int money_kind = bundle.getInt("money_kind");
                    int money_getCount = bundle.getInt("money_count");
                    if (money_kind == 1) {
                        ReaderApplication.getApplicationInstance().appConfig.balance += money_getCount;
                        guliTv.setText(ReaderApplication.getApplicationInstance().appConfig.balance + "");

                    } else if (money_kind == 2) {
                        ReaderApplication.getApplicationInstance().appConfig.doudou += money_getCount;
                        doudouTv.setText(ReaderApplication.getApplicationInstance().appConfig.doudou + "");
                    }
                }
                break;
            case RESULT_LOGIN:
                // Same sequence as requestData; once the first reveal has happened, these reloads
                // no longer change count.
                setLogining();
                getUserInfo();
                getActivityList();
                break;
            case GIFT_RESULT:
                // Missing data counts as false, so the gift list is reloaded only when the gift
                // screen reports a change.
                boolean result = data != null && data.getBooleanExtra("result",false);
                if (result){
                    getActivityList();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void showData() {
        setContentShown(false);
        init();
        requestData();
    }
}
