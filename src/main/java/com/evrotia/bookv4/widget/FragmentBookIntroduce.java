package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookCollectionTask;
import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.DisplayHelper;
import unnamed.ReadRecord;
import unnamed.SharedPrefsHelper;

/**
 * 书籍详情的简介页：书的信息，加入书架，阅读，购买，相关与讨论
 */
public class FragmentBookIntroduce extends Fragment implements View.OnClickListener {
    public static final int REQUEST_ORDER = 10045;
    public static final int REQUEST_LOGIN = 19;

    private BookDetailActivity activity;
    private ImageView coverIv;
    private TextView nameTv, authorTv, detailTv, shelfBt;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == BookInfoAndCollectionLoader.MSG_BOOK_INFO && msg.obj != null && activity != null) {
                activity.bookInfo = (BookDetail) msg.obj;
                showBook();
            } else if (msg.what == BookCollectionTask.MSG_SYNC_DONE && shelfBt != null) {
                Toast.makeText(activity, R.string.had_add_bookself, Toast.LENGTH_SHORT).show();
                shelfBt.setText(R.string.book_had_collected);
            }
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_introduce, container, false);
        coverIv = (ImageView) view.findViewById(R.id.iv_intro_cover);
        nameTv = (TextView) view.findViewById(R.id.tv_intro_name);
        authorTv = (TextView) view.findViewById(R.id.tv_intro_author);
        detailTv = (TextView) view.findViewById(R.id.tv_intro_detail);
        shelfBt = (TextView) view.findViewById(R.id.bt_intro_shelf);
        shelfBt.setOnClickListener(this);
        view.findViewById(R.id.bt_intro_read).setOnClickListener(this);
        view.findViewById(R.id.bt_intro_buy).setOnClickListener(this);
        view.findViewById(R.id.bt_intro_related).setOnClickListener(this);
        view.findViewById(R.id.bt_intro_discuss).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BookDetailActivity) getActivity();
        showBook();
        loadBook();
    }

    private void loadBook() {
        if (activity.bookInfo != null) {
            new BookInfoAndCollectionLoader(activity, activity.bookInfo.BookId, handler).execute();
        }
    }

    private void showBook() {
        BookDetail book = activity.bookInfo;
        if (book == null || nameTv == null) {
            return;
        }
        nameTv.setText(book.BookName);
        authorTv.setText(book.Author);
        detailTv.setText(book.Detail);
        if (book.Webface != null) {
            Glide.with(activity).load(book.Webface).placeholder(R.drawable.img_default).into(coverIv);
        }
    }

    @Override
    public void onClick(View v) {
        BookDetail book = activity.bookInfo;
        if (book == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_intro_shelf: {
                book.type = 1;
                List<BookDetail> books = new ArrayList<BookDetail>();
                books.add(book);
                String uid = SharedPrefsHelper.getString2(activity, "ggid");
                if (uid == null || uid.equals("")) {
                    uid = "tourist";
                }
                BookCollectionTask collectTask = new BookCollectionTask(activity, books, uid, handler);
                collectTask.execute(1);
                break;
            }
            case R.id.bt_intro_read: {
                String effects = DisplayHelper.getInstance(activity).getString("rdreadspecialeffects", "0");
                Intent intent = new Intent(activity, "1".equals(effects) ? BookReadVerticalActivity.class : BookReadActivity.class);
                intent.putExtra("bookInfo", book);
                int menuid = readMenuId();
                intent.putExtra("menuid", menuid < 1 ? 1 : menuid);
                intent.putExtra("continueread", menuid < 1 ? 0 : 1);
                startActivity(intent);
                break;
            }
            case R.id.bt_intro_buy:
                buy();
                break;
            case R.id.bt_intro_related:
                activity.relatedFragment = new FragmentBookRelated();
                showPage(activity.relatedFragment);
                break;
            case R.id.bt_intro_discuss:
                activity.discussFragment = new FragmentBookDiscuss();
                showPage(activity.discussFragment);
                break;
            default:
                break;
        }
    }

    private void buy() {
        String uid = SharedPrefsHelper.getString2(activity, "ggid");
        if (uid == null || uid.equals("")) {
            activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), REQUEST_LOGIN);
            return;
        }
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("bookInfo", activity.bookInfo);
        Bundle bundle = new Bundle();
        bundle.putInt("bookid", activity.bookInfo.BookId);
        bundle.putInt("menuid", Math.max(readMenuId(), 1));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_ORDER);
    }

    /**
     * 读到的章节，没读过为 0
     */
    private int readMenuId() {
        ReadRecord record = BookHistory.getHistoryById(activity.bookInfo.BookId);
        return record == null ? 0 : record.menu_id;
    }

    private void showPage(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            String uid = SharedPrefsHelper.getString2(activity, "ggid");
            if (uid != null && !uid.equals("")) {
                buy();
            }
        } else if (requestCode == REQUEST_ORDER) {
            loadBook();
        }
    }
}
