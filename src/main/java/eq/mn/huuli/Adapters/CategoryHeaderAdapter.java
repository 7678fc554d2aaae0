/*
 * Extends the fragment pager with a title per page: addFragment(fragment, title) appends both at
 * the same index, so getPageTitle(position) names the page that getItem(position) returns.
 */
package eq.mn.huuli.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import eq.mn.huuli.HomeAdapter;

import java.util.ArrayList;

/**
 * The ad pager's pages, each with its title.
 */
public class CategoryHeaderAdapter extends HomeAdapter {

    private ArrayList<String> mFragmentTitleList = new ArrayList<>();

    public CategoryHeaderAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        addFragment(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are only added by the two-argument addFragment, so every page needs it for this
        // lookup to find a title.
        return mFragmentTitleList.get(position);
    }
}
