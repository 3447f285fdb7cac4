/*
 * Supplies a four-page pager with its fragments, tab titles and tab icons, all looked up by the
 * same page position. The four fragments are built once in the constructor, and the same instances
 * are returned on each request.
 */
package shawn.applab.wordfortune;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import slidingtablayout.common.SlidingTabLayout;

public final class MainPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider {

    /**
     * Titles and icons are indexed by page position, so both arrays must keep the order and length
     * of the fragment list.
     */
    private final String[] pageTitles = {"問題", "成字", "情境", "解答"};

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private final int[] pageIcons = {R.mipmap.ques, R.mipmap.word, R.mipmap.ctxt, R.mipmap.tell};

    public MainPagerAdapter(Context mainContext, FragmentManager fm) {
        super(fm);
        fragments.add(new QuestionFragment());
        fragments.add(new WordFragment());
        fragments.add(new BirthInfoFragment());
        fragments.add(new TellFragment());
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getPageIconResId(int position) {
        // Position must be below four, the length of the icon array.
        return pageIcons[position];
    }

    // Fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

}
