/*
 * Hosts the four-page pager and keeps the state the pages share. That state is thirteen integer
 * slots the pages fill and the answer page sums, one done flag per page, and the help switch that
 * decides whether a page moves on by itself. onCreate makes sure the words table exists, then
 * joins the pager adapter to the tab row. Pages reach each other through getPage and call
 * resetPage, markTabDone and updateTabView to keep flags and views in step.
 */
package shawn.applab.wordfortune;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import slidingtablayout.common.SlidingTabLayout;

public class MainActivity extends FragmentActivity {

    private static final int HELP_ITEM_ID = 1;

    private static final String DB_NAME = "wordfortune.db";

    private static final String TABLE_NAME = "words";

    // Slot 0 holds the question, 1 to 3 the lunar birth date and 11, 12 the encoded word.
    private final int[] slotValues = new int[13];

    /**
     * One flag per page, positions 0 to 3, all false at start.
     */
    private final boolean[] tabDone = new boolean[4];

    /**
     * On by default, so each page advances after its step until the menu turns this off.
     */
    private boolean helpEnabled = true;

    private ViewPager viewPager;

    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Opened only to create the table if it is missing, then closed; the pages open it again
        // through getDbName and getTableName.
        SQLiteDatabase database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        database.execSQL("create table if not exists " + TABLE_NAME
                + "(word text, value1 integer, value2 integer, value3 integer)");
        database.close();

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabs);
        // The pager must have its adapter before this call, since the tab row reads page count and
        // titles from it.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The checkmark mirrors helpEnabled at the moment the menu is built.
        menu.add(Menu.NONE, HELP_ITEM_ID, Menu.NONE, "引導").setCheckable(true).setChecked(helpEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == HELP_ITEM_ID) {
            // Each tap flips the switch; returning true ends further handling of the item.
            helpEnabled = !helpEnabled;
            item.setChecked(helpEnabled);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Fragment getPage(int position) {
        return pagerAdapter.getItem(position);
    }

    public boolean isTabDone(int position) {
        return tabDone[position];
    }

    public void markTabDone(int position) {
        tabDone[position] = true;
    }

    // Page position is done anew, and every later page must be done again.
    public void resetPage(int position) {
        for (int i = position; i < tabDone.length; i++) {
            // Example: with all four done, resetPage(1) leaves [true, true, false, false], and
            // page 0 is never touched.
            tabDone[i] = i == position;
        }
    }

    // A resumed page refreshes what it shows; any other page does so when it resumes.
    public void updateTabView(int position) {
        Fragment fragment = getPage(position);
        if (fragment.isResumed()) {
            fragment.onResume();
        }
    }

    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    public int getSlotValue(int slot) {
        // A slot outside 0 to 12 throws ArrayIndexOutOfBoundsException, and the same holds in
        // setSlotValue.
        return slotValues[slot];
    }

    public void setSlotValue(int slot, int value) {
        slotValues[slot] = value;
    }

    public boolean isHelpEnabled() {
        return helpEnabled;
    }

    public String getDbName() {
        return DB_NAME;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    // The category chosen on the question page
    public String getQuestionHint() {
        // Throws ClassCastException if page 0 is not a QuestionFragment.
        return ((QuestionFragment) getPage(0)).getCategory();
    }

    // The question chosen on the question page
    public String getQuestionText() {
        return ((QuestionFragment) getPage(0)).getQuestion();
    }
}
