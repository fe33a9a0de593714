package hu.priverix.levelsott;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages backed by the caller's lists, which it may fill after construction and then notify; the
 * strings are the tab titles. Fragments are not reused across adapters, so a reload shows the
 * new pages.
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> pages;
    private List<String> titles;

    public CorePagerAdapter(FragmentManager fm, List<Fragment> pages, List<String> titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // pages and titles must stay the same length, since getPageTitle reads titles at the same
        // position.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so refilled
        // lists show their new fragments.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
