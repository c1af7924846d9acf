/*
 * Pages a ViewPager through a fixed list of fragments, returning the list entry at each position.
 * FragmentStatePagerAdapter saves and destroys pages as they leave the window.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie within 0..size-1 of the list given to the constructor.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
