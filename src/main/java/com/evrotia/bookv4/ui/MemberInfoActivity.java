/*
 * Lets a user pick a membership price option and pay for it from their balance, then hands the
 * resulting Member back to the caller. The caller's Member arrives under "bean" and decides both
 * the header and which price each option shows. A 1002 message carrying the RankItem list fills
 * the options and selects the first one. Each selection recomputes the footer, canAfford and
 * selectedId. The buy button then either opens WebActivity page 4 or sends the purchase, whose
 * 10020 reply updates the header, sets RESULT_OK with the new Member and shows a dialog that
 * closes the screen after a success.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import unnamed.CommonDialog;
import unnamed.DividerDecoration;
import unnamed.FooterAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.Member;
import unnamed.MemberType;
import unnamed.RankItem;
import unnamed.MemberTypeTask;
import unnamed.RawRequestTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.UserInfo;
import unnamed.ViewHolder;

/**
 * 会员支付详情页面
 *
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener {
    private Gson gson = new GsonBuilder().create();

    private ImageView avatarImage;
    private ImageView memberBadge;
    private TextView userNameText;
    private TextView memberTipText;
    private TextView buyButton;

    private RecyclerView gridView;
    private List<MemberType> imageItems;
    private BaseRecyclerAdapter<MemberType> typeAdapter;

    /**
     * Price options from the 1002 message, null until it arrives. Each item's isCheck flag marks
     * the selected option.
     */
    private List<RankItem> memberTypes;
    private BaseRecyclerAdapter<RankItem> priceAdapter;
    private RecyclerView infoList;

    /**
     * Wraps priceAdapter so the balance footer shows after the options. The wrapper, not
     * priceAdapter, is attached to infoList and is the adapter that gets notified.
     */
    private FooterAdapter footerAdapter;
    private TextView grainsText;
    private TextView balanceText;


    private String userId;
    private Member member;
    /**
     * Parsed id of the selected option, which is sent with the purchase. It keeps its previous
     * value if parsing fails.
     */
    private int selectedId;
    /**
     * Stays false until an option's balance check passes, so before prices load the buy button
     * opens page 4 rather than buying.
     */
    private boolean canAfford;
    /**
     * Set only after a successful purchase. It makes the dialog's button leave the screen.
     */
    private boolean purchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        initViews();
        loadMemberInfo();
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
    private void initViews() {
        // Must be read before the adapters are created, because price binding reads member.
        member = (Member) getIntent().getSerializableExtra("bean");
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.member_info);
        titleBar.setTitleBg(getResources().getColor(R.color.member_title_color));
        titleBar.bindLeftBtn(this);

        initImageItems();

        avatarImage = (ImageView) findViewById(R.id.user_iv);
        memberBadge = (ImageView) findViewById(R.id.member_iv);
        userNameText = (TextView) findViewById(R.id.user_name);
        memberTipText = (TextView) findViewById(R.id.user_name_tip);
        TextView memberIntro = (TextView) findViewById(R.id.tv_member_intro);
        buyButton = (TextView) findViewById(R.id.bt_buy);
        gridView = (RecyclerView) findViewById(R.id.my_grid);
        infoList = (RecyclerView) findViewById(R.id.list_info);

        infoList.setLayoutManager(new FullyLinearLayoutManager(this));
        // memberTypes is still null here, and the data arrives later through setData.
        priceAdapter = new BaseRecyclerAdapter<RankItem>(this, R.layout.item_member_info, memberTypes) {
            @Override
            protected void convert(ViewHolder holder, RankItem data, int position) {
                bindPrice(holder, data, position);
            }

            protected void bindPrice(ViewHolder holder, RankItem bean, int position) {
                holder.setText(R.id.ori_price, bean.name);
                // Members see money in dis_price, discount_money as the current price, and tips.
                // Non-members see money as the current price, dis_price hidden, and tips0.
                if (member != null) {
                    holder.setPriceText(R.id.dis_price, getString(R.string.price_text, bean.money));
                    holder.setText(R.id.now_price, getString(R.string.price_text, bean.discount_money));
                    holder.setText(R.id.content, bean.tips);
                    holder.setVisible(R.id.dis_price, true);
                } else {
                    holder.setPriceText(R.id.dis_price, getString(R.string.price_text, bean.discount_money));
                    holder.setText(R.id.now_price, getString(R.string.price_text, bean.money));
                    holder.setVisible(R.id.dis_price, false);
                    holder.setText(R.id.content, bean.tips0);
                }
                if (bean.isCheck) {
                    holder.setBackgroundRes(R.id.item_member, R.drawable.bg_member_info_selected);
                } else {
                    holder.setBackgroundRes(R.id.item_member, R.drawable.bg_member_info_unselect);
                }
            }
        };

        gridView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        gridView.addItemDecoration(new DividerDecoration(this, 1));

        typeAdapter = new BaseRecyclerAdapter<MemberType>(this, R.layout.item_member_type, imageItems) {

            @Override
            protected void convert(ViewHolder holder, MemberType data, int position) {
                bindItem(holder, data, position);
            }

            protected void bindItem(ViewHolder holder, MemberType bean, int position) {
                holder.setImageResource(R.id.image, bean.imgUrl);
                holder.setText(R.id.text, bean.name);
            }
        };

        // Must run after priceAdapter exists, because the footer adapter wraps it.
        initFooter();

        gridView.setAdapter(typeAdapter);
        infoList.setAdapter(footerAdapter);
        buyButton.setOnClickListener(this);
        memberIntro.setOnClickListener(this);

        userId = SharedPrefsHelper.getString2(this, "ggid");
        // appConfig must be set before this screen opens, because its fields are read without a
        // null check.
        UserInfo userInfo = ReaderApplication.getApplicationInstance().appConfig;
        userNameText.setText(userInfo.site_nick_name);
        // 从网络加载用户头像
        Glide.with(this).load(userInfo.face_pic).transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).into(avatarImage);

        if (member != null) {
            memberBadge.setImageResource(R.drawable.icon_member_iv);
            memberTipText.setText(member.endtime + "到期");
            buyButton.setText("优惠续费");
        } else {
            memberBadge.setImageResource(R.drawable.icon_member_no);
            memberTipText.setText("暂未开通");
        }

        // A click refreshes the footer and button for that option, then moves the selection mark
        // to it.
        priceAdapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                RankItem item = memberTypes.get(position);
                updatePrice(item);
                selectItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initFooter() {
        footerAdapter = new FooterAdapter(priceAdapter);
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_item_member_info, infoList, false);
        grainsText = (TextView) footer.findViewById(R.id.text2);
        balanceText = (TextView) footer.findViewById(R.id.text3);
        footerAdapter.addFooterView(footer);
    }

    /**
     * Moves the check mark to the given position and clears it everywhere else. It reruns the
     * balance check for the chosen item, then redraws the list through the footer adapter.
     */
    private void selectItem(int position) {
        RankItem item = null;
        for (int i = 0; i < memberTypes.size(); i++) {
            item = memberTypes.get(i);
            if (position == i) {
                item.isCheck = true;
                checkBalance(item);
            } else {
                item.isCheck = false;
            }
        }
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * The footer cost uses discount_money for members and money otherwise, multiplied by 100, so
     * money "30" shows 3000 in the grains text. The balance line shows the item's balance string
     * unchanged. A non-numeric price is caught and printed, which leaves the footer and buy state
     * as they were.
     */
    private void updatePrice(RankItem item) {
        try {
            int money = 0;
            if (member != null) {
                money = Integer.parseInt(item.discount_money);
            } else {
                money = Integer.parseInt(item.money);
            }
            String grains = getResources().getString(R.string.grains_charge, money * 100 + "");
            grainsText.setText(grains);
            String balance = getString(R.string.member_foot_text3, item.balance);
            balanceText.setText(balance);

            checkBalance(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the balance with the item's money times 100, whatever the member state. Example:
     * money "30" and balance "2500" give 2500 < 3000, so canAfford is false and the button asks
     * for a top-up, while balance "3000" is enough. If money or balance fails to parse, nothing
     * changes. If only the id fails, canAfford is updated but selectedId and the button text keep
     * their old values.
     */
    private void checkBalance(RankItem item) {
        try {
            int money = Integer.parseInt(item.money);
            int balance = Integer.parseInt(item.balance);
            if (balance >= money * 100) {
                canAfford = true;
            } else {
                canAfford = false;
            }
            selectedId = Integer.parseInt(item.id);
            if (!canAfford) {
                buyButton.setText("余额不足，立即充值");
            } else {
                buyButton.setText("优惠续费");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same six-item grid as the member area: the first six member_img ids, with names
     * taken from member_txt by position. member_txt must therefore hold no more than six strings.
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
        ta.recycle();

        String[] texts = getResources().getStringArray(R.array.member_txt);
        List<String> list = Arrays.asList(texts);
        for (int i = 0; i < list.size(); i++) {
            imageItems.get(i).name = list.get(i);
        }
    }

    private void loadMemberInfo() {
        new MemberTypeTask(this, messageHandler).execute();
    }

    /**
     * Sends the purchase for the option checked last. The 10020 case in messageHandler handles a
     * purchase reply.
     */
    private void purchase() {
        new RawRequestTask(this, messageHandler, 1, selectedId).execute();
    }

    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    if (null != msg.obj) {
                        // Unchecked cast. The list must hold at least one item, because the first
                        // one is selected by default. After the reload that follows a purchase,
                        // the selection resets to the first option.
                        memberTypes = (List<RankItem>) msg.obj;
                        RankItem item = memberTypes.get(0);
                        item.isCheck = true;
                        priceAdapter.setData(memberTypes);
                        // Notifying the wrapper redraws both the options and the footer.
                        footerAdapter.notifyDataSetChanged();

                        // 设置默认选中第一个
                        updatePrice(item);
                    }
                    break;

                // On success, this marks purchased, parses the new Member, reloads the prices so
                // they rebind with member pricing, and sets the result that MemberAreaActivity
                // reads under "bean". A failed reply shows its Content as the message, and a
                // missing payload shows a generic failure. A parse error is only printed, so no
                // result is set and no dialog appears, even though purchased is already true.
                case 10020:
                    if (null != msg.obj) {
                        ApiResponse result = (ApiResponse) msg.obj;
                        if (result.Success) {
                            purchased = true;
                            memberBadge.setImageResource(R.drawable.icon_member_iv);
                            try {
                                Type type = new TypeToken<Member>() {
                                }.getType();
                                member = (Member) gson.fromJson(result.Content, type);
                                memberTipText.setText(member.endtime + "到期");
                                buyButton.setText("优惠续费");
                                loadMemberInfo();

                                Intent intent = new Intent();
                                intent.putExtra("bean", member);
                                setResult(RESULT_OK, intent);

                                showDialog("会员购买成功\n有效期至" + member.endtime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showDialog(result.Content);
                        }
                    } else {
                        showDialog("会员购买失败了！\n请稍后再试");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Holds the dialog shown last, and each showDialog call creates a new one.
     */
    private CommonDialog dialog;

    private void showDialog(String msg) {
        dialog = new CommonDialog(this, R.style.readerDialog, 2,
                getString(R.string.downapp_04_str),
                msg,
                new CommonDialog.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(int which) {
                        // Before a successful purchase, the click does nothing further, which
                        // leaves the user on this screen.
                        if (purchased) {
                            onBackPressed();
                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

            case R.id.bt_buy:
                // When the balance is too low, page 4 opens with a marker that it came from this
                // screen, instead of buying.
                if (!canAfford) {
					Intent intent = new Intent(this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pageid", 4);
					bundle.putString("from","member_info_activity");
					intent.putExtras(bundle);
					startActivity(intent);
                } else {
                    purchase();
                }
                break;
            case R.id.tv_member_intro:
                Intent intent = new Intent(this, WebActivity.class);
                Bundle b = new Bundle();
                b.putInt("pageid", 12);
                intent.putExtras(b);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    /**
     * Finishes with the reverse slide transition. A result set after a purchase reaches the caller
     * when this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
