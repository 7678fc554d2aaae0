/*
 * Serves fragments to a ViewPager in the order they were added: position n is the n-th fragment
 * added, and the page count is the list size.
 */
package eq.mn.huuli;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * A pager of fragments: DetailActivity's pages, one QuestionFragment per question.
 */
public class HomeAdapter extends FragmentPagerAdapter {

    /**
     * Public so tests read the pages directly; addFragment does not call notifyDataSetChanged, so
     * pages belong in the list before the pager is given this adapter.
     */
    public ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public HomeAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
