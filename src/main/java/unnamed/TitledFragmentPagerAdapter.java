/*
 * Pages through fragments with a tab title for each page. The page count is the size of the titles
 * list, and each position indexes both lists.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class TitledFragmentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public TitledFragmentPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * With POSITION_NONE, FragmentStatePagerAdapter removes every page on notifyDataSetChanged and
     * calls getItem again, so changes to either list show up.
     */
    @Override
    public int getItemPosition(Object object) {
        // pages are always recreated
        return POSITION_NONE;
    }
}
