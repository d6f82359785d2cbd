package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentExpression;

import unnamed.PublishTopicTask;
import unnamed.TopicReview;

/**
 * 评论话题（type 0）或回复一条评论（type 1），成功后把新评论以 "data" 返回
 */
public class CommentReplyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText inputEdit;
    private Button sendButton;
    private int type;
    private int topicId;
    private String reviewId;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == PublishTopicTask.MESSAGE_WHAT) {
                sendButton.setEnabled(true);
                TopicReview review = (TopicReview) msg.obj;
                if (review != null && review.review_id != null) {
                    Intent data = new Intent();
                    data.putExtra("data", review);
                    data.putExtra("type", type);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(CommentReplyActivity.this, R.string.reply_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
        type = getIntent().getIntExtra("type", 0);
        topicId = getIntent().getIntExtra("topicId", 0);
        reviewId = getIntent().getStringExtra("reviewId");
        String name = getIntent().getStringExtra("name");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(type == 1 ? R.string.reply_title : R.string.comment_title);
        inputEdit = (EditText) findViewById(R.id.et_reply);
        if (type == 1 && name != null) {
            inputEdit.setHint(getString(R.string.reply_hint) + name);
        }
        sendButton = (Button) findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);

        // 表情面板
        FragmentExpression expression = new FragmentExpression();
        Bundle args = new Bundle();
        args.putInt("position", 0);
        expression.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.expression_frame, expression).commit();
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        } else if (v.getId() == R.id.bt_send) {
            String content = inputEdit.getText().toString().trim();
            if (content.length() == 0) {
                Toast.makeText(this, R.string.reply_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            sendButton.setEnabled(false);
            new PublishTopicTask(this, handler, topicId, null, null,
                    type == 1 ? reviewId : "0", content).execute();
        }
    }
}
