/*
 * Hosts the topic discussion fragment and decides where the back press leads. A screen opened with
 * a non-null "push" extra returns to the main screen and passes that extra along; any other screen
 * returns result code 1 to its caller. Resume and pause are reported to the statistics agent.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import unnamed.StatisticsAgent;

public class TopicDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String pushExtra;
    FragmentTopicDiscuss discussFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Null when the intent carries no "push" extra; onBackPressed branches on this value.
        pushExtra = getIntent().getStringExtra("push");
        discussFragment = new FragmentTopicDiscuss();

        // Replace swaps out any fragment already in the frame instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, discussFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void onBackPressed() {
        if (pushExtra != null) {
            Intent intent = new Intent(TopicDetailActivity.this, MainActivity.class);
            // Opens the main screen at index 2 with its right panel open, and shows the loading
            // message while it starts.
            intent.putExtra("currIndex", 2);
            intent.putExtra("index", 2);
            intent.putExtra("openright", true);
            intent.putExtra("push", pushExtra);
            Toast.makeText(TopicDetailActivity.this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
            startActivity(intent);
            this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        } else {
            setResult(1);

        }
        // Both branches end here, so this activity closes after either the main screen starts or
        // the result is set.
        super.onBackPressed();
        finish();
    }
}
