/*
 * Hosts one of four list screens in a single content frame, chosen by the integer "type" extra of
 * the launching intent, and reports resume and pause to the statistics agent. Only the discussion
 * fragment is kept in a field, so a back press can first close its expression panel before the
 * screen leaves with a slide-out animation.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookDiscuss;
import com.evrotia.bookv4.widget.FragmentGuess;
import com.evrotia.bookv4.widget.FragmentNewTopics;
import com.evrotia.bookv4.widget.FragmentStoreRank;

import unnamed.StatisticsAgent;

public class TopicActivity extends BaseFragmentActivity {

    /**
     * Set only for type 2 and null for every other type, which turns off the back-press check
     * below.
     */
    private FragmentBookDiscuss bookDiscussFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.content_frame);
        // A missing extra reads as 0, so the new-topics list is the default; any value outside 0
        // to 3 adds no fragment and leaves the frame empty.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new FragmentNewTopics())
                    .commit();
        } else if (type == 1) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new FragmentGuess())
                    .commit();
        } else if (type == 2) {
            bookDiscussFragment = new FragmentBookDiscuss();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, bookDiscussFragment)
                    .commit();
            
        } else if (type == 3) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new FragmentStoreRank())
                    .commit();
            
        }
    }
    
    @Override
    public void onBackPressed() {
        // Consumes the back press when mode 1 is set and the panel is visible: mode returns to 0,
        // visibility is refreshed and the activity stays open.
        if (bookDiscussFragment != null) {
            // Expression panel shown: switch back to text input
            if (bookDiscussFragment.getExpressionOrText() == 1
                    && bookDiscussFragment.getExpressionLayout().getVisibility() == View.VISIBLE) {
                bookDiscussFragment.setExpressionOrText(0);
                bookDiscussFragment.setLayoutVisi();
                return;
            }
        }
        super.onBackPressed();
        // Called after super so the transition applies to the activity that is now finishing.
        this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }
}
