/*
 * Shows three intro slides in a ViewPager, each a FragmentSlide built from a layout, and ignores
 * the back key. SlidePagerAdapter serves the fragments list by index.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentSlide;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

public class LeadActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    /**
     * The same list instance is handed to the adapter, so changes to it change what the adapter
     * serves.
     */
    protected List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        setupPages();

    }

    private void setupPages() {
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro1));
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro2));
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro3));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is not called for back, so Activity's default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * As a FragmentPagerAdapter it keeps each fragment in the fragment manager once created.
     */
    class SlidePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pages;

        public SlidePagerAdapter(FragmentManager fm, @NonNull List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int arg0) {
            // arg0 must lie in 0..pages.size()-1.
            return pages.get(arg0);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Returns the adapter's live list, not a copy.
         */
        @NonNull
        public List<Fragment> getPages() {
            return pages;
        }
    }

}
