/*
 * Shows the member area: a fixed grid of member benefits built from resource arrays, the signed-in
 * user's avatar and name, and up to three recommended book sections that are inflated and appended
 * as their messages arrive. onCreate builds the views and reads the stored "ggid" user id before
 * loadMemberStatus, which depends on it. Network replies are handled as Handler messages in
 * messageHandler, which dispatches by message code to update the member badge and tip or to add a
 * book section. The submit button leads to login or to MemberInfoActivity for a result, and
 * onActivityResult refreshes the header from what those screens return.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.BoutiqueHotBookAdapter;
import unnamed.BookDetail;
import unnamed.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.Member;
import unnamed.MemberRecommendResult;
import unnamed.MemberType;
import unnamed.MemberRecommendLoader;
import unnamed.RawRequestTask;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.UserInfo;
import unnamed.UserInfoTask;
import unnamed.ViewHolder;
import unnamed.StatisticsAgent;

/**
 * 会员区
 *
 */
public class MemberAreaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parses the Content string of a successful member-status reply into a Member.
     */
    private Gson gson = new GsonBuilder().create();

    private ImageView avatarImage;
    private ImageView memberBadge;
    private TextView userNameText;
    private TextView memberTipText;

    private RecyclerView bookList;
    private List<MemberType> imageItems;
    private BaseRecyclerAdapter<MemberType> typeAdapter;

    private TextView introText;
    private Button submitButton;
    private LinearLayout bookContainer;

    /**
     * Stored "ggid" value. A blank value means nobody is signed in, and it decides whether status
     * is requested and where the submit button and the name lead.
     */
    private String userId;
    /**
     * Member parsed from the status reply or returned by MemberInfoActivity. It stays null for a
     * user who is not a member and is passed on as is when MemberInfoActivity is opened.
     */
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_area);
        initViews();

        // Must run after initViews, because it reads userId, which initViews sets.
        loadMemberStatus();
    }

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}
	
    /**
     * The status request goes out only for a signed-in user, but message 110 is sent every time,
     * so the recommended sections load whether or not anyone is signed in.
     */
    private void loadMemberStatus() {
        if (!DateTextUtils.isBlank(userId)) {
            // The task is given messageHandler and code 0. The 10020 case below is where an
            // ApiResponse for member status is handled.
            new RawRequestTask(this, messageHandler, 0).execute();
        }
        messageHandler.sendEmptyMessage(110);
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.member_area);
        titleBar.setTitleBg(getResources().getColor(R.color.member_title_color));
        titleBar.bindLeftBtn(this);

        // The items must exist before the adapter below is created, because the adapter is given
        // the imageItems list.
        initImageItems();

        bookList = (RecyclerView) findViewById(R.id.my_grid);
        avatarImage = (ImageView) findViewById(R.id.user_iv);
        memberBadge = (ImageView) findViewById(R.id.member_iv);
        userNameText = (TextView) findViewById(R.id.user_name);
        memberTipText = (TextView) findViewById(R.id.user_name_tip);
        introText = (TextView) findViewById(R.id.tv_member_intro);
        submitButton = (Button) findViewById(R.id.bt_submit);
        bookContainer = (LinearLayout) findViewById(R.id.my_linearlayout);

        bookList.setLayoutManager(new FullyGridLayoutManager(this, 6));
        typeAdapter = new BaseRecyclerAdapter<MemberType>(this, R.layout.item_member_type, imageItems) {

            @Override
            protected void convert(ViewHolder holder, MemberType data, int position) {
                bindItem(holder, data, position);
            }

            protected void bindItem(ViewHolder holder, MemberType bean, int position) {
                // imgUrl holds a drawable resource id taken from member_img, not a URL, so it goes
                // to setImageResource.
                holder.setImageResource(R.id.image, bean.imgUrl);
                holder.setText(R.id.text, bean.name);
            }
        };
        bookList.setAdapter(typeAdapter);

        submitButton.setOnClickListener(this);
        introText.setOnClickListener(this);
        userNameText.setOnClickListener(this);

        // Signed-in users get the avatar and nickname from the app's cached UserInfo, and
        // signed-out users see two prompt strings instead. The cached config must be non-null
        // whenever an id is stored, because it is dereferenced without a check.
        userId = SharedPrefsHelper.getString2(this, "ggid");
        if (!DateTextUtils.isBlank(userId)) {
            UserInfo user = ReaderApplication.getInstance().appConfig;
            // 从网络加载用户头像
            Glide.with(this).load(user.face_pic).transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).into(avatarImage);
            userNameText.setText(user.site_nick_name);
        } else {
            userNameText.setText(R.string.member_tip1);
            memberTipText.setText(R.string.member_tip2);
        }
    }

    /**
     * Builds exactly six items from the first six member_img entries, and a missing entry yields
     * resource id 0. Names are then copied from member_txt by position, so member_txt must hold no
     * more than six strings, or get(i) throws. With fewer strings, the trailing items keep a null
     * name.
     */
    private void initImageItems() {
        imageItems = new ArrayList<>();
        TypedArray ta = getResources().obtainTypedArray(R.array.member_img);
        for (int i = 0; i < 6; i++) {
            MemberType bean = new MemberType();
            int id = ta.getResourceId(i, 0);
            bean.imgUrl = id;
            imageItems.add(bean);
        }
        // Releases the TypedArray once the ids are copied out. It must not be read after this.
        ta.recycle();

        String[] texts = getResources().getStringArray(R.array.member_txt);
        List<String> list = Arrays.asList(texts);
        for (int i = 0; i < list.size(); i++) {
            imageItems.get(i).name = list.get(i);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so each message is handled on
     * the main thread, where touching views is allowed.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    // The three recommendation loads run one after another on a new thread, which
                    // keeps them off the main thread. Codes 1002, 1010 and 1020 below are then
                    // treated as sections 1, 2 and 3.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new MemberRecommendLoader(MemberAreaActivity.this, messageHandler, 1).load();
                            new MemberRecommendLoader(MemberAreaActivity.this, messageHandler, 2).load();
                            new MemberRecommendLoader(MemberAreaActivity.this, messageHandler, 3).load();
                        }
                    }).start();
                    break;
                case 1002:
                    // A null payload for a section code is ignored, so that section is simply not
                    // shown.
                    if (null != msg.obj) {
                        MemberRecommendResult result = (MemberRecommendResult) msg.obj;
                        addBookSection(result, 1);
                    }
                    break;

                case 1010:
                    if (null != msg.obj) {
                        MemberRecommendResult result = (MemberRecommendResult) msg.obj;
                        addBookSection(result, 2);
                    }
                    break;

                case 1020:
                    if (null != msg.obj) {
                        MemberRecommendResult result = (MemberRecommendResult) msg.obj;
                        addBookSection(result, 3);
                    }
                    break;

                // On success, Content is parsed as a Member and the header switches to the member
                // badge, a renew label and the expiry date. A failed reply or a missing payload
                // shows the not-a-member tip. A parse error is only printed, which leaves the
                // header as it was.
                case 10020:
                    if (null != msg.obj) {
                        ApiResponse result = (ApiResponse) msg.obj;
                        if (result.Success) {
                            try {
                                Type type = new TypeToken<Member>() {
                                }.getType();
                                member = (Member) gson.fromJson(result.Content, type);
                                memberBadge.setImageResource(R.drawable.icon_member_iv);
                                submitButton.setText("优惠续费");
                                memberTipText.setText(member.endtime + "到期");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            memberTipText.setText(R.string.member_tip2);
                        }
                    } else {
                        memberTipText.setText(R.string.member_tip2);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });


    /**
     * Inflates one section view and appends it to bookContainer with a spacer, so sections appear
     * in the order their messages are handled. Section 1 shows the date label, and each section
     * logs its own statistics event when a book is clicked. Example: type 3 adds three views in
     * turn: the section, a 20-pixel spacer and the centred link to the member book list.
     */
    private void addBookSection(MemberRecommendResult result, int type) {
        LayoutInflater inflater = LayoutInflater.from(MemberAreaActivity.this);
        // Inflated with no parent, so the root's layout params from the XML are not applied. The
        // view is added to bookContainer further down.
        View view = inflater.inflate(R.layout.member_list_item, null);

        TextView labelType = (TextView) view.findViewById(R.id.label_type);
        TextView labelDate = (TextView) view.findViewById(R.id.label_date);
        if (type == 1) {
            labelDate.setVisibility(View.VISIBLE);
        }
        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        labelType.setText(result.LidName);

        final List<BookDetail> books = result.Book;
        // The free-until date comes from the first book only and is set for every section, but
        // only section 1 makes the label visible.
        if (books != null && books.size() > 0) {
            BookDetail book = books.get(0);
            labelDate.setText("限免至"+book.EndTime);
        }

        recycleView.setLayoutManager(new FullyGridLayoutManager(MemberAreaActivity.this, 3));
        BoutiqueHotBookAdapter adapter = new BoutiqueHotBookAdapter(MemberAreaActivity.this, books);

        adapter.setOnItemClickListener(new BoutiqueHotBookAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // type is a parameter captured by the listener. Java allows this because it is
                // never reassigned.
                if(type == 1) {
                    StatisticsAgent.onEvent(MemberAreaActivity.this,"click_vip_limitfree");
                } else if(type == 2) {
                	StatisticsAgent.onEvent(MemberAreaActivity.this,"click_vip_male");
                } else if(type == 3) {
                	StatisticsAgent.onEvent(MemberAreaActivity.this,"click_vip_female");
                }
                Intent intent = new Intent();
                intent.setClass(MemberAreaActivity.this, BookDetailActivity.class);
                // Passes the clicked BookDetail as a Serializable extra, so the cast needs
                // BookDetail to be Serializable at runtime.
                intent.putExtra("bookInfo", (Serializable) books.get(position));
                startActivity(intent);
                MemberAreaActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

        recycleView.setAdapter(adapter);
        bookContainer.addView(view);

        View empty = new TextView(this);
        empty.setBackgroundResource(R.color.login_bg);
        // The height of 20 is in pixels, not dp.
        LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
        bookContainer.addView(empty, elp);

        if (type == 3) {
            TextView tip = new TextView(this);
            tip.setText("会员专属书单>>");
            tip.setTextColor(getResources().getColor(R.color.member_title_color));
            // setTextSize with a single argument is in scaled pixels (sp).
            tip.setTextSize(14);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = 20;
            lp.bottomMargin = 20;
            bookContainer.addView(tip, lp);

            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	StatisticsAgent.onEvent(MemberAreaActivity.this,"click_vip_booklist");
					Intent intent = new Intent(MemberAreaActivity.this, MemberListActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Request 110 returns from MemberInfoActivity with the bought or renewed Member under "bean".
     * Request 111 returns from login, after which the user id is re-read, the header is reloaded
     * and member status is requested again. Any other result, including a cancellation, changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                // data is dereferenced directly, so a RESULT_OK reply for 110 must carry an
                // Intent.
                member = (Member) data.getSerializableExtra("bean");
                memberBadge.setImageResource(R.drawable.icon_member_iv);
                memberTipText.setText(member.endtime + "到期");
            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                userId = SharedPrefsHelper.getString2(this, "ggid");
                loadUserInfo();
                if (!DateTextUtils.isBlank(userId)) {
                    new RawRequestTask(this, messageHandler, 0).execute();
                }
            }
        }
    }

    /**
     * Fetches fresh user info for the stored id. On message 1001 with a non-null UserInfo, it
     * stores that as the app-wide config and redraws the avatar and nickname. It does nothing when
     * no id is stored.
     */
    public void loadUserInfo() {
        userId = SharedPrefsHelper.getString2(this, "ggid");
        if (userId != null && !userId.equals("")) {
            UserInfoTask task = new UserInfoTask(this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1001://登录数据
                            if (msg.obj != null) {
                                ReaderApplication.getInstance().appConfig = (UserInfo) msg.obj;
                                UserInfo user = ReaderApplication.getInstance().appConfig;
                                if (user != null) {
                                    // 从网络加载用户头像
                                    Glide.with(MemberAreaActivity.this).load(user.face_pic).transform(new BitmapTransformation[]{new GlideCircleTransform(MemberAreaActivity.this)}).into(avatarImage);
                                    userNameText.setText(user.site_nick_name);
                                }
                            }
                            break;
                    }
                    return false;
                }
            }), false);
            task.execute(new String[]{userId, ""});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                break;

            // Signed-out users are sent to login with request 111. Signed-in users open
            // MemberInfoActivity with the current member, which is null for non-members, under
            // request 110. Both codes are handled in onActivityResult.
            case R.id.bt_submit:
                if (DateTextUtils.isBlank(userId)) {
                    Intent intentcircle = new Intent(this, UserLoginActivity.class);
                    intentcircle.putExtra("frompage", "memberarea");
                    startActivityForResult(intentcircle, 111);
                } else {
                	StatisticsAgent.onEvent(MemberAreaActivity.this,"open_vip");
                    Intent intent = new Intent(this, MemberInfoActivity.class);
                    intent.putExtra("bean", member);
                    startActivityForResult(intent, 110);
                }
                break;

            // Tapping the name acts only while signed out, and it opens the same login flow as the
            // submit button.
            case R.id.user_name:
                if (DateTextUtils.isBlank(userId)) {
                    Intent intentcircle = new Intent(this, UserLoginActivity.class);
                    intentcircle.putExtra("frompage", "memberarea");
                    startActivityForResult(intentcircle, 111);
                }
                break;
            case R.id.tv_member_intro:
                Intent intent = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                // Page id 12 is also what MemberInfoActivity uses for its own intro link.
                bundle.putInt("pageid", 12);
                intent.putExtras(bundle);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }


}
