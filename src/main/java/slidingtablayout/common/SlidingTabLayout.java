/*
 * Builds the tab row from the pager's adapter and keeps the two in step: taps go from a tab to the
 * pager, and scrolling goes from the pager to the strip. All tabs live in a single SlidingTabStrip
 * child, which the constructor adds once and setViewPager refills.
 */
package slidingtablayout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs over a ViewPager: one tab per page, a tap selects its page, and the strip's
 * indicator follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * An adapter that implements this shows an icon above each tab's title.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);
    }

    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width, so the weighted tabs share the whole row when
        // they fit.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context, null);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Cleared first, so a second call rebuilds the tabs instead of appending to the old ones.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager needs its adapter before this call; without one, getAdapter returns null and
        // this line throws.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(adapter.getPageTitle(i));
            if (adapter instanceof TabIconProvider) {
                // The drawable goes in the top slot, so the icon sits above the title.
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, ((TabIconProvider) adapter).getPageIconResId(i), 0, 0);
            }
            // i changes on every pass, so the click listener captures this per-tab copy.
            final int position = i;
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the next page slides in, so 2 and 0.5 means
                // halfway from page 2 to page 3.
                tabStrip.setScrollPosition(position, positionOffset);
            }
        });
    }
}
