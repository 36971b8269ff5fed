package com.rallevio.tvschedule.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rallevio.tvschedule.helper.NaverTvScheduleHelper;

/**
 * Six channel tabs. Each position keeps one page, so the page that getItem returns is the one on
 * screen.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles = {NaverTvScheduleHelper.KBS1, NaverTvScheduleHelper.KBS2, NaverTvScheduleHelper.MBC,
            NaverTvScheduleHelper.SBS, NaverTvScheduleHelper.EBS1, NaverTvScheduleHelper.EBS2};
    private final PlaceholderFragment[] pages = new PlaceholderFragment[titles.length];

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            pages[position] = new PlaceholderFragment();
        }
        return pages[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setPageTitle(int position, String title) {
        titles[position] = title;
        // The TabLayout follows the ViewPager's adapter and rebuilds its tabs on this.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
