/*
 * Reward screen with two tabs in a ViewPager: choosing a reward and the user's reward history.
 * initContent sets up the toolbar, creates both fragments up front and links the pager to the
 * TabLayout, which takes its labels from the adapter's page titles. An openMyRewards extra starts
 * the screen on the history tab. A successful redeem result may prompt for an app rating.
 */
package com.vellenia.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RewardActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> tabFragments;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_reward);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        // List order sets the tab order and must match the cases in getPageTitle: 0 is choose, 1
        // is history.
        tabFragments = new ArrayList<>();
        tabFragments.add(new ChooseRewardFragment());
        tabFragments.add(new MyRewardFragment());

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RewardPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager creates one tab per page and titles each tab from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        Bundle bundle = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so only an explicit true opens the
        // history tab.
        if (bundle != null) {
            boolean openMyRewards = getIntent().getExtras().getBoolean("openMyRewards");
            if (openMyRewards) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RedeemActivity reports a successful redeem with RESULT_FIRST_USER
        if (resultCode == RESULT_FIRST_USER) {
            // The rating dialog appears only if the user has not rated yet; other result codes,
            // including cancel, do nothing.
            if (!AppPrefs.hasRated())
                Utils.showRateDialog(this);
        }
    }

    /**
     * Inner class so that it can read tabFragments; getItem returns the instances made in
     * initContent rather than creating new ones.
     */
    class RewardPagerAdapter extends FragmentPagerAdapter {
        public RewardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_choose_reward);
                case 1:
                    return getString(R.string.tab_my_reward);
                // Positions beyond the two tabs get an empty title.
                default:
                    return "";
            }
        }
    }
}
