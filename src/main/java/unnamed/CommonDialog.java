/*
 * Builds one Android dialog whose layout and behaviour are chosen by an integer type code given at
 * construction. The constructors only store arguments. When the dialog is shown, onCreate inflates
 * the layout for that type and initUI wires its views to the stored text and to one of several
 * listener interfaces. Some types start a background task that is handed the dialog's Handler.
 * handleMessage then fills fields and views that initUI saved, such as the coupon, the book info
 * and the attendance tip. Overriding dismiss clears the Handler's queue, which stops the repeating
 * loading animation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class CommonDialog extends Dialog {

    /**
     * Type codes pick the layout in onCreate and the wiring in initUI. Several types share a
     * layout: 2, 10, 12 and 15 all inflate dialog_content_one_button, and 3 and 4 both inflate
     * dialog_content_two_button.
     */
    public static final int DIALOG_LOADING = 1; // 正在获取
    public static final int DIALOG_TEXT_ONE_BUTTON = 2; // 带标题，文字，确定
    public static final int DIALOG_TEXT_TWO_BUTTON = 3;// 带标题，文字，确定取消
    public static final int DIALOG_TEXT_TWO_TEXT_BUTTON = 4;// 带标题，文字，两按钮自定义文字
    public static final int DIALOG_TEXT_TWO_TEXT_BUTTON_AD = 22;// 带标题，两按钮自定义文字,自定义可点击显示图片
    public static final int DIALOG_LOADING_APK = 5;
    public static final int DIALOG_CAMERA_GALLERY = 6;
    public static final int DIALOG_TITLE_CONTENT_TIP = 7;
    public static final int DIALOG_VIP_TIP = 8;
    public static final int DIALOG_GIFT_LIST = 9;// 礼物展示
    public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK = 10; // 带标题，文字，确定
    public static final int DIALOG_ATTEND_TIP = 11;
    public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT = 12;
    public static final int DIALOG_CANCEL_RECORD = 13;// 取消录音
    public static final int DIALOG_RECORD = 14;// 录音弹框
    public static final int DIALOG_TEXT_ONE_BUTTON_LISTENER = 15; //带标题，文字，确定,按钮添加监听的弹框
    public static final int DIALOG_IMAGE_REWARD = 16;
    public static final int DIALOG_BG_DIY = 17;//个性DIY
    public static final int DIALOG_RULE_TIP = 18; //规则提示
    public static final int DIALOG_BUY_DOLL = 19;//购买豆粒
    public static final int DIALOG_SIGN_SUCCESS = 20;//签到成功
    public static final int DIALOG_UPDATE_NEW = 21;//升级提醒
    /**
     * These are click codes passed to listeners, not dialog types. Their values, 10001 to 10003,
     * do not overlap the type codes, which run from 1 to 22.
     */
    public static final int DIALOG_AD = 10003;
    public static final int DIALOG_CONFIRM = 10001;
    public static final int DIALOG_CANCEL = 10002;
    /**
     * Passed back unchanged to the download or record listener, together with download_pb, when
     * the confirm button of type 10 or 12 is pressed.
     */
    private int which;
    /**
     * Set by message 305 to the first book of the list. It stays null until that message arrives
     * and is handed as is to OnBookClickListener.
     */
    private BookDetail bookInfo;
    private TextView tv_index_name;
    private TextView tv_index_type;
    private TextView tv_index_intro;
    private TextView tv_title;
    private ImageView iv_book;
    /**
     * Set by message 289. It is null until then, and the buy button passes it to OnBuyDollListener
     * either way.
     */
    private Coupon coupon;
    private View couponLayout;
    /**
     * Read only in onCreate and initUI, so it has no effect if changed after the dialog is first
     * shown.
     */
    private int type;

    // 图标资源 id，0 表示不设置
    private int icon = 0;
    private Context context;
    /**
     * Each type calls at most one of these listeners. The download, record, book and buy listeners
     * are each used by a single type (10, 12, 20 and 19); the plain listener serves most other
     * types.
     */
    private OnDialogClickListener listener;
    private OnDownloadDialogListener listenerTwo;
    private OnRecordDialogListener listenerTwo2;
    private OnBookClickListener clickBook;
    private OnBuyDollListener buyDoll;
    private String content;
    private String title;
    /**
     * Secondary heading, used only by DIALOG_TITLE_CONTENT_TIP when tipType is not 1.
     */
    private String title1;
    /**
     * Custom button labels. bt1 goes on the confirm-style button and bt2 on the cancel button in
     * the two-button types.
     */
    private String bt1;
    private String bt2;
    private FeedbackParam feedbackParam;
    private ProgressBar download_pb;
    private AttendTipTask attendTipUtil;
    /**
     * Stored as fields rather than locals because handleMessage updates them after the attendance
     * task finishes.
     */
    private TextView content_tv;
    private ProgressBar pb_attendance;
    /**
     * Image shown in the clickable ad view of DIALOG_TEXT_TWO_TEXT_BUTTON_AD.
     */
    private Drawable ivContent;
    /**
     * Handed to GiftAdapter for DIALOG_GIFT_LIST, together with the plain listener.
     */
    List<ActivityItem> giftList;

    /**
     * Each constructor only copies its arguments into fields. No view exists until show() makes
     * the framework call onCreate, so later setters that touch views must wait until then.
     */
    public CommonDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    public CommonDialog(Context context, int theme, int type, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public CommonDialog(Context context, int theme, int type, String title, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
    }

    public CommonDialog(Context context, int theme, int type, String title, String content, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.listener = listener;
    }

    public CommonDialog(Context context, int theme, int type, String title, String title1, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.title1 = title1;
    }

    public CommonDialog(Context context, int theme, int type, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
    }

    public CommonDialog(Context context, int theme, int type, String content, OnBookClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.clickBook = listener;
    }

    public CommonDialog(Context context, int theme, int type, String title, String content, String bt1, String bt2, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.content = content;
        this.title = title;
        this.bt1 = bt1;
        this.bt2 = bt2;
    }

    /**
     * The int argument becomes tipType, and tipType == 1 switches DIALOG_TITLE_CONTENT_TIP to its
     * fixed resource-string layout.
     */
    public CommonDialog(Context context, int theme, int type, String title, int test) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.tipType = test;
        this.title = title;
    }

    public CommonDialog(Context context, int theme, int type, String title, int icon, String content, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.content = content;
        this.title = title;
        this.icon = icon;
    }

    /**
     * Used with DIALOG_BUY_DOLL. buyDoll is the only listener that type calls, and content is not
     * read there.
     */
    public CommonDialog(Context context, int theme, int type, String title, String content, String bt1, String bt2, OnBuyDollListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.bt1 = bt1;
        this.bt2 = bt2;
        this.buyDoll = listener;
    }

    /**
     * Used with DIALOG_GIFT_LIST. The list and listener are passed straight to the list adapter in
     * initUI.
     */
    public CommonDialog(Context context, int theme, int type, String title, List<ActivityItem> giftList, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.giftList = giftList;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Used with the ad type. The drawable is shown in iv_ad, and a click on it reports DIALOG_AD.
     */
    public CommonDialog(Context context, int theme, int type, String title, Drawable drawable, String bt1, String bt2, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.ivContent = drawable;
        this.title = title;
        this.bt1 = bt1;
        this.bt2 = bt2;
    }

    /**
     * Pairs with DIALOG_TEXT_ONE_BUTTON_ONCLICK. Note that icon comes before title here, unlike
     * the constructor above it.
     */
    public CommonDialog(Context context, int theme, int type, int icon, String title, String content, String bt1, OnDownloadDialogListener listener, int which, ProgressBar pb) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.listenerTwo = listener;
        this.bt1 = bt1;
        this.icon = icon;
        this.which = which;
        this.download_pb = pb;
    }

    /**
     * Pairs with DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT. feedbackParam is returned
     * untouched to onDialogClick2 on confirm.
     */
    public CommonDialog(Context context, int theme, int type, int icon, String title, String content, String bt1, OnRecordDialogListener listener, int which, ProgressBar pb, FeedbackParam feedbackParam) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.listenerTwo2 = listener;
        this.bt1 = bt1;
        this.icon = icon;
        this.which = which;
        this.download_pb = pb;
        this.feedbackParam = feedbackParam;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the layout is chosen here. This switch must run before initUI, because every
        // findViewById there searches this content view. A type with no case gets no content view.
        switch (type) {
            case DIALOG_LOADING:
                setContentView(R.layout.dialog_content_waiting);
                break;
            case DIALOG_TEXT_ONE_BUTTON:
                setContentView(R.layout.dialog_content_one_button);
                break;
            case DIALOG_TEXT_TWO_BUTTON:
                setContentView(R.layout.dialog_content_two_button);
                break;
            case DIALOG_TEXT_TWO_TEXT_BUTTON:
                setContentView(R.layout.dialog_content_two_button);
                break;
            case DIALOG_TEXT_TWO_TEXT_BUTTON_AD:
                setContentView(R.layout.dialog_content_two_button_ad);
                break;
            case DIALOG_LOADING_APK:
                setContentView(R.layout.view_down_app_progress);
                break;
            case DIALOG_CAMERA_GALLERY:
                setContentView(R.layout.dialog_capture_pop);
                break;
            case DIALOG_TITLE_CONTENT_TIP:
                setContentView(R.layout.dialog_guli_tip);
                break;
            case DIALOG_VIP_TIP:
                setContentView(R.layout.dialog_vip_tip);
                break;
            case DIALOG_GIFT_LIST:
                setContentView(R.layout.dialog_gift_list);
                break;
            case DIALOG_TEXT_ONE_BUTTON_ONCLICK:
                setContentView(R.layout.dialog_content_one_button);
                break;
            case DIALOG_ATTEND_TIP:
                setContentView(R.layout.dialog_attend_tip);
                break;
            case DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT:
                setContentView(R.layout.dialog_content_one_button);
                break;

            case DIALOG_CANCEL_RECORD:
                setContentView(R.layout.dialog_record_cancel);
                break;
            case DIALOG_RECORD:
                setContentView(R.layout.dialog_record);
                break;
            case DIALOG_TEXT_ONE_BUTTON_LISTENER:
                setContentView(R.layout.dialog_content_one_button);
                break;
            case DIALOG_IMAGE_REWARD:
                setContentView(R.layout.dialog_image_reward);
                break;
            case DIALOG_BG_DIY:
                setContentView(R.layout.dialog_bg_diy);
                break;
            case DIALOG_RULE_TIP:
                setContentView(R.layout.dialog_rule_tip);
                break;
            case DIALOG_BUY_DOLL:
                setContentView(R.layout.dialog_buy_doll);
                break;

            case DIALOG_SIGN_SUCCESS:
                setContentView(R.layout.dialog_sign_success);
                break;
            case DIALOG_UPDATE_NEW:
                setContentView(R.layout.dialog_update_new);
                break;
            default:
                break;
        }
        initUI();
    }

    /**
     * Keeps the task in attendTipUtil and gives it this dialog's handler. Case 1013 in
     * handleMessage is where the tip text and progress bar are updated.
     */
    private void getAttendTip() {
        attendTipUtil = new AttendTipTask(context, handler);
        attendTipUtil.execute();
    }

    /**
     * Started only for DIALOG_BUY_DOLL. Case 289 in handleMessage stores the coupon and reveals
     * couponLayout.
     */
    private void getCoupon() {
        new ItemDetailTask(context, handler).execute();
    }

    /**
     * Started only for DIALOG_SIGN_SUCCESS. Case 305 in handleMessage fills the book views saved
     * by initUI.
     */
    private void getBookInfo() {
        new CollectListTask(context, handler).execute();
    }

    @Override
    public void dismiss() {
        // Passing null removes every pending runnable and message. This ends the self-reposting
        // dots loop and drops queued results that would otherwise touch views after dismissal.
        // Messages sent later are still delivered.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * Dispatches on type in an if-else chain. Each branch finds views in the layout chosen by
     * onCreate, so a branch's IDs must exist in that layout. Types with no branch stay as
     * inflated.
     */
    private void initUI() {
        if (type == DIALOG_LOADING) {
            final TextView tv = (TextView) findViewById(R.id.tv_loading);

            // 每秒刷新一次末尾的省略点
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // dotIndex cycles through 0 to 3. With content "Loading" the text goes
                    // "Loading", "Loading.", "Loading..", "Loading..." and then wraps to
                    // "Loading".
                    if (dotIndex == 4) {
                        dotIndex = 0;
                    }
                    tv.setText(content + dot[dotIndex]);
                    dotIndex++;
                    // Reposts itself every 1000 ms with no end condition. Only dismiss, by
                    // clearing the handler, stops it.
                    handler.postDelayed(this, 1000);
                }
            });
        } else if (type == DIALOG_TEXT_ONE_BUTTON) {
            ((TextView) findViewById(R.id.tv_dialog2_content)).setText(content);
            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            ((Button) findViewById(R.id.bt_dialog2_submit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses before notifying and reports 0 rather than DIALOG_CONFIRM. The
                    // exit icon and an outside touch close the dialog with no callback.
                    dismiss();
                    if (listener != null) {
                        listener.onDialogClick(0);
                    }
                }
            });

            setCanceledOnTouchOutside(true);

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        } else if (type == DIALOG_TEXT_ONE_BUTTON_LISTENER) {
            ((TextView) findViewById(R.id.tv_dialog2_content)).setText(content);
            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            ((Button) findViewById(R.id.bt_dialog2_submit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both buttons call listener without a null check, so this type needs the
                    // listener-taking constructor.
                    listener.onDialogClick(DIALOG_CONFIRM);
                    dismiss();
                }
            });

            setCanceledOnTouchOutside(true);

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike most types, the exit icon here reports DIALOG_CANCEL before
                    // dismissing. An outside touch still closes silently.
                    listener.onDialogClick(DIALOG_CANCEL);
                    dismiss();
                }
            });

        } else if (type == DIALOG_TEXT_TWO_BUTTON) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);

            ((Button) findViewById(R.id.bt_dialog3_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm and cancel report their codes and then dismiss. The exit icon
                    // dismisses without calling the listener.
                    listener.onDialogClick(DIALOG_CONFIRM);
                    dismiss();
                }
            });

            ((Button) findViewById(R.id.bt_dialog3_canel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CANCEL);
                    dismiss();
                }
            });
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_TEXT_TWO_TEXT_BUTTON) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);

            // Same layout and codes as DIALOG_TEXT_TWO_BUTTON. The only difference is that both
            // button labels come from bt1 and bt2.
            Button bt_confirm = (Button) findViewById(R.id.bt_dialog3_confirm);
            bt_confirm.setText(bt1);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CONFIRM);
                    dismiss();
                }
            });

            Button bt_canel = (Button) findViewById(R.id.bt_dialog3_canel);
            bt_canel.setText(bt2);
            bt_canel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CANCEL);
                    dismiss();
                }
            });
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_CAMERA_GALLERY) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            Button camera = (Button) findViewById(R.id.camera);
            Button garrely = (Button) findViewById(R.id.garrely);
            // Camera reports DIALOG_CONFIRM and gallery reports DIALOG_CANCEL. Neither dismisses,
            // so the caller decides when to close; only the exit icon closes here.
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CONFIRM);
                }
            });
            garrely.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CANCEL);
                }
            });
            // An icon value of 0 leaves whatever image the layout defines.
            if (icon != 0) {
                ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(icon);
            }

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_TITLE_CONTENT_TIP) {
            // tipType 1 fills two title and content pairs from string resources and ignores title1
            // and content. Any other value, including the default 0, fills one pair from title1
            // and content.
            if (tipType == 1) {
                ((LinearLayout) findViewById(R.id.doudou_lo)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.dialog_content_title1)).setText(context.getResources().getString(R.string.dialog_doudou_tv_tip));
                ((TextView) findViewById(R.id.dialog_content1)).setText(context.getResources().getString(R.string.dialog_doudou_tv_content));
                ((TextView) findViewById(R.id.dialog_content_title)).setText(context.getResources().getString(R.string.dialog_guli_tv_tip));
                ((TextView) findViewById(R.id.dialog_content)).setText(context.getResources().getString(R.string.dialog_guli_tv_content));
                ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            } else {
                ((TextView) findViewById(R.id.dialog_content_title)).setText(title1);
                ((TextView) findViewById(R.id.dialog_content)).setText(content);
                ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            }

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_VIP_TIP) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_GIFT_LIST) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);

            ListView gift_lv = (ListView) findViewById(R.id.lv_gift_List);
            // Clicks inside list rows are handled by the adapter through the listener passed here.
            // This branch wires only the title and exit icon.
            gift_lv.setAdapter(new GiftAdapter(context, giftList, listener));
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_TEXT_ONE_BUTTON_ONCLICK) {
            // Left gravity is applied after setting the text, overriding the layout's alignment.
            TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_content);
            tv2.setText(content);
            // 左对齐
            tv2.setGravity(Gravity.LEFT);

            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            if (icon != 0) {
                ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(icon);
            }
            Button update = (Button) findViewById(R.id.bt_dialog2_submit);
            update.setText(bt1);
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // which and download_pb are the values given to the constructor, returned
                    // unchanged. The listener is called before dismiss.
                    listenerTwo.onDialogClick(DIALOG_CONFIRM, which, download_pb);
                    dismiss();
                }
            });

            setCanceledOnTouchOutside(true);

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_ATTEND_TIP) {
            // content_tv starts with whatever text the layout holds until message 1013 arrives.
            content_tv = (TextView) findViewById(R.id.dialog_content);
            content_tv.setGravity(Gravity.LEFT);

            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
            setCanceledOnTouchOutside(true);

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
            // The bar stays visible until message 1013 hides it.
            pb_attendance.setVisibility(View.VISIBLE);

            // Must run after content_tv and pb_attendance are assigned, since handleMessage writes
            // to both when the tip arrives.
            getAttendTip();
        }
        else if (type == DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT) {
            TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_content);
            tv2.setText(content);
            // 左对齐
            tv2.setGravity(Gravity.LEFT);
            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            if (icon != 0) {
                ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(icon);
            }

            Button update = (Button) findViewById(R.id.bt_dialog2_submit);
            update.setText(bt1);
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like type 10, but it calls the record listener and also hands back
                    // feedbackParam.
                    listenerTwo2.onDialogClick2(DIALOG_CONFIRM, which, download_pb, feedbackParam);
                    dismiss();
                }
            });

            setCanceledOnTouchOutside(true);

            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_IMAGE_REWARD) {
            ((ImageView) findViewById(R.id.close_iv)).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The close icon reports 0 and then dismisses.
                            listener.onDialogClick(0);
                            dismiss();
                        }
                    }
            );
            // Outside touches are ignored here, so only the close icon or the back key closes this
            // dialog.
            setCanceledOnTouchOutside(false);
        } else if (type == DIALOG_BG_DIY) {
            final ImageView icon1 = ((ImageView) findViewById(R.id.close_iv));
            ((TextView) findViewById(R.id.title)).setText(title);
            ((TextView) findViewById(R.id.content)).setText(content);
            Button bt_buy = (Button) findViewById(R.id.bt_buy);
            bt_buy.setText(bt1);
            bt_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buy button reports DIALOG_CONFIRM, while the close icon below reports 0.
                    // Both dismiss after notifying.
                    listener.onDialogClick(DIALOG_CONFIRM);
                    dismiss();
                }
            });
            icon1.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onDialogClick(0);
                            dismiss();
                        }
                    }
            );
            setCanceledOnTouchOutside(true);
        } else if (type == DIALOG_RULE_TIP) {
            setCanceledOnTouchOutside(true);
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (type == DIALOG_BUY_DOLL) {
            setCanceledOnTouchOutside(true);
            // Saved in a field so that case 289 can make it visible once a coupon is delivered.
            couponLayout = findViewById(R.id.coupon_layout);
            ImageView icon1 = ((ImageView) findViewById(R.id.close_iv));
            final TextView tipIv = (TextView) findViewById(R.id.text_tip2);
            icon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            final ImageView btSelected = (ImageView) findViewById(R.id.bt_select);
            Button bt_buy1 = (Button) findViewById(R.id.bt_buy);
            btSelected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selection state is the view's own selected flag. Each tap flips it and swaps
                    // tipIv between two fixed strings, and the buy button reads the flag at click
                    // time.
                    if (btSelected.isSelected()) {
                        btSelected.setSelected(false);
                        tipIv.setText("500充值谷粒");
                    } else {
                        btSelected.setSelected(true);
                        tipIv.setText("450充值谷粒");
                    }
                }
            });
            bt_buy1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // coupon is still null if message 289 has not arrived yet. The listener gets
                    // the toggle state whether or not a coupon is present.
                    buyDoll.onDialogClick(coupon, btSelected.isSelected());
                    dismiss();
                }
            });
            // Called last so couponLayout is already set when the coupon message is handled.
            getCoupon();
        } else if (type == DIALOG_SIGN_SUCCESS) {
            setCanceledOnTouchOutside(true);
            View iv_close = findViewById(R.id.iv_close);
            View lo_layout = findViewById(R.id.lo_layout);

            tv_title = (TextView) findViewById(R.id.tv_title);
            // content fills the placeholder of the sign_text format string.
            tv_title.setText(context.getString(R.string.sign_text, content));
            tv_index_name = (TextView) findViewById(R.id.tv_index_name);
            tv_index_type = (TextView) findViewById(R.id.tv_index_type);
            tv_index_intro = (TextView) findViewById(R.id.tv_index_intro);
            iv_book = (ImageView) findViewById(R.id.iv_book);

            // This sizes the cover to a quarter of the screen width at roughly 3:4, using integer
            // division. For a 1080 px width, width = 270 and h = 270 / 3 * 4 = 360. For 1081 px,
            // width = 270 as well.
            int width = DisplayHelper.getInstance(context).getScreenWidth() / 4;
            int h = width / 3 * 4;
            ViewGroup.LayoutParams params = iv_book.getLayoutParams();
            params.width = width;
            params.height = h;
            iv_book.setLayoutParams(params);

            iv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            lo_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses first and then passes bookInfo, which is null if message 305 has
                    // not filled it yet.
                    dismiss();
                    clickBook.onDialogClick(bookInfo);
                }
            });
            // Called after the book views are stored in fields, because case 305 writes into them.
            getBookInfo();
        } else if (type == DIALOG_UPDATE_NEW) {
            setCanceledOnTouchOutside(true);
            View closeIv = findViewById(R.id.iv_close);
            View updateIv = findViewById(R.id.iv_update);
            TextView titleTv = (TextView) findViewById(R.id.tv_title);
            TextView contentTv = (TextView) findViewById(R.id.tv_content);
            titleTv.setText(title);
            contentTv.setText(content);
            closeIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            updateIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The update view dismisses and then reports DIALOG_CONFIRM. The close view
                    // dismisses silently.
                    dismiss();
                    listener.onDialogClick(DIALOG_CONFIRM);
                }
            });
        } else if (type == DIALOG_TEXT_TWO_TEXT_BUTTON_AD) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ImageView adIv = ((ImageView) findViewById(R.id.iv_ad));
            // Shows ivContent as given. If it is null, the view shows no image.
            adIv.setImageDrawable(ivContent);
            Button bt_confirm = (Button) findViewById(R.id.bt_dialog3_confirm);
            bt_confirm.setText(bt1);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CONFIRM);
                    dismiss();
                }
            });

            Button bt_canel = (Button) findViewById(R.id.bt_dialog3_canel);
            bt_canel.setText(bt2);
            bt_canel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CANCEL);
                    dismiss();
                }
            });
            adIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the ad image reports DIALOG_AD, a third code besides confirm and
                    // cancel.
                    listener.onDialogClick(DIALOG_AD);
                    dismiss();
                }
            });
            ((ImageView) findViewById(R.id.dialog_exit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog. That
     * thread needs a Looper, normally the main thread, and every update below runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Routes on msg.what. Each case writes to views or fields that only the matching
            // initUI branch sets up.
            switch (msg.what) {
                case 1013: // 签到提示内容
                    if (msg.obj != null) {
                        // Concatenating with "" turns any object into its string form for the
                        // TextView.
                        content_tv.setText(msg.obj + "");
                    }
                    // Hidden even when msg.obj is null, so the spinner stops whether or not tip
                    // text came back.
                    pb_attendance.setVisibility(View.GONE);
                    break;
                case 289: // 优惠券
                    if (msg.obj != null) {
                        // Stores the coupon for the buy button and reveals the coupon section.
                        // couponLayout exists only in the buy-doll branch.
                        coupon = (Coupon) msg.obj;
                        if (coupon != null) {
                            couponLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 305: // 书籍信息
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<BookDetail> books = (List<BookDetail>) msg.obj;
                        // Only the first book of the list is used. An empty list leaves bookInfo
                        // null and the views unchanged.
                        if (books != null && books.size() > 0) {
                            try {
                                bookInfo = books.get(0);
                                Glide.with(context).load(bookInfo.Webface).into(iv_book);
                                tv_index_name.setText(bookInfo.BookName);
                                tv_index_intro.setText(bookInfo.Detail);
                                tv_index_type.setText(bookInfo.Author);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Suffixes cycled by the loading animation. dotIndex indexes into this array and is reset at
     * 4.
     */
    private String[] dot = { "", ".", "..", "..." };
    private int dotIndex = 0;
    /**
     * Stays 0 unless set by the (title, int) constructor, which sends DIALOG_TITLE_CONTENT_TIP
     * down its title1/content path.
     */
    private int tipType = 0;

    /**
     * 自定义设置字体大小
     */
    public void setTextSize(int id, float textSize) {

        ((TextView) findViewById(id)).setTextSize(textSize);

    }

    /**
     * Receives 0, DIALOG_CONFIRM, DIALOG_CANCEL or DIALOG_AD depending on the type and the view
     * clicked. Each branch above decides which.
     */
    public interface OnDialogClickListener {
        public abstract void onDialogClick(int clickWhich);
    }

    /**
     * Called by type 10 on confirm, with DIALOG_CONFIRM and the constructor's which and
     * ProgressBar.
     */
    public interface OnDownloadDialogListener {
        public abstract void onDialogClick(int clickWhich, int which, ProgressBar pb);
    }

    /**
     * Called by type 20 when lo_layout is tapped, after the dialog is dismissed.
     */
    public interface OnBookClickListener {
        public abstract void onDialogClick(BookDetail book);
    }

    /**
     * Called by type 19's buy button with the stored coupon and the toggle's selected state.
     */
    public interface OnBuyDollListener {
        public abstract void onDialogClick(Coupon copoin, boolean canCoupon);
    }

    /**
     * Called by type 12 on confirm, with DIALOG_CONFIRM plus the constructor's which, ProgressBar
     * and feedbackParam.
     */
    public interface OnRecordDialogListener {
        public abstract void onDialogClick2(int clickWhich, int which, ProgressBar pb, FeedbackParam feedbackParam);
    }

}
