/*
 * Drives the whole app under Robolectric through its pages: tabs, the question list and its menu,
 * word input with toasts and database rows, the birth date picker, and the answer page's verdict.
 * Helpers set a page, act on its views, then run the main looper so posted work such as page
 * changes and fragment refreshes finishes before the asserts. Each test gets a fresh activity.
 * Slot values, done flags and the help switch carry over between steps inside one test.
 */
package shawn.applab.wordfortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import slidingtablayout.common.SlidingTabLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the pager and its first
        // pages already exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
    }

    private void showPage(int page) {
        pager.setCurrentItem(page);
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; without it, page switches and view updates
        // posted by clicks would not show yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void chooseQuestion(int category, int item) {
        showPage(0);
        ListView list = activity.findViewById(R.id.questionList);
        // Opens the category row's context menu, which appears as a dialog, and clicks entry item
        // in it.
        list.showContextMenuForChild(list.getChildAt(category));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private void submitWord(String word) {
        showPage(1);
        ((EditText) activity.findViewById(R.id.edtWord)).setText(word);
        activity.findViewById(R.id.btnSend).performClick();
        idle();
    }

    private void saveBirthDate(int year, int month, int day) {
        // DatePicker months start at 0, hence month - 1 in the next line.
        showPage(2);
        ((DatePicker) activity.findViewById(R.id.dpBirth)).updateDate(year, month - 1, day);
        activity.findViewById(R.id.btnBirthSend).performClick();
        idle();
    }

    private int wordRows() {
        // Opens the database the activity created and counts all rows of its words table;
        // try-with-resources closes both cursor and database.
        try (SQLiteDatabase database = activity.openOrCreateDatabase(activity.getDbName(), 0, null);
             Cursor cursor = database.rawQuery("select * from " + activity.getTableName(), null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void startShowsFourTabsAndATapChangesThePage() {
        SlidingTabLayout tabs = activity.findViewById(R.id.slidingTabs);
        // The strip is the scroll view's only child and holds one TextView per tab.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        String[] titles = {"問題", "成字", "情境", "解答"};
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Tapping tab 2 goes through its click listener to setCurrentItem(2).
        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void questionPageListsCategoriesAndAsksForAQuestion() {
        ListView list = activity.findViewById(R.id.questionList);
        assertEquals(8, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(2, null, list);
        assertEquals("事業", ((TextView) row.findViewById(R.id.txtQuesH)).getText().toString());
        assertEquals("創業、求職、國考、升遷、離職、裁員、變換跑道、退休、其他",
                ((TextView) row.findViewById(R.id.txtQuesT)).getText().toString());
        assertTrue(text(R.id.txtQues).getText().toString().startsWith("請長按問題類型"));
        assertEquals(activity.getColor(R.color.darkDarkGold), text(R.id.txtQues).getCurrentTextColor());
    }

    @Test
    public void choosingAQuestionSetsSlotZeroAndGuidesToTheWordPage() {
        chooseQuestion(2, 1);
        assertEquals("您碰到的難題是《事業：求職》", text(R.id.txtQues).getText().toString());
        assertEquals(Color.BLUE, text(R.id.txtQues).getCurrentTextColor());
        // Category 2, item 1 sets slot 0 to 21, which the answer test later adds into its sum.
        assertEquals(21, activity.getSlotValue(0));
        assertTrue(activity.isTabDone(0));
        // With help on, the question page moves on to the word page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(text(R.id.txtWord).getText().toString().contains("《事業：求職問題》"));

        // With help turned off in the options menu, choosing stays on the question page.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(1).isChecked());
        assertTrue(shadowOf(activity).clickMenuItem(1));
        assertFalse(activity.isHelpEnabled());
        chooseQuestion(1, 3);
        assertEquals(13, activity.getSlotValue(0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void wordPageEncodesStoresAndReusesTheLastCharacter() {
        // Empty input only shows a toast.
        submitWord("");
        assertEquals("請輸入漢字！", ShadowToast.getTextOfLatestToast());
        submitWord("a");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("輸入錯誤"));
        // A non-Chinese character is rejected and the field emptied; 中a below fails the same way.
        assertEquals("", text(R.id.edtWord).getText().toString());
        assertFalse(activity.isTabDone(1));
        submitWord("中a");
        assertEquals("", text(R.id.edtWord).getText().toString());
        assertFalse(activity.isTabDone(1));

        submitWord("文中");
        // For 文中 only the last character 中 counts, giving 78 and 45, and the field keeps 中.
        assertEquals(78, activity.getSlotValue(11));
        assertEquals(45, activity.getSlotValue(12));
        assertEquals("中", text(R.id.edtWord).getText().toString());
        assertEquals("您輸入的漢字是：", text(R.id.txtWord).getText().toString());
        assertTrue(activity.isTabDone(1));
        // With help on, the word page moves on to the birth page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, wordRows());
        // Submitting the same character again adds no second row.
        submitWord("中");
        assertEquals(1, wordRows());
    }

    @Test
    public void turningTheDeviceKeepsTheTypedWord() {
        showPage(1);
        EditText typed = activity.findViewById(R.id.edtWord);
        typed.setText("福");
        // The landscape qualifier and configurationChange make the activity go through a
        // configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        // The page swapped in a fresh layout in the same activity.
        assertNotSame(typed, text(R.id.edtWord));
        // The text survives although the EditText is a new view.
        assertEquals("福", text(R.id.edtWord).getText().toString());
    }

    @Test
    public void birthDateIsShownAsLunarDateAndFillsSlots() {
        showPage(2);
        assertEquals(activity.getColor(R.color.darkDarkGold), text(R.id.txtBirth).getCurrentTextColor());
        saveBirthDate(2024, 2, 10);
        assertTrue(text(R.id.txtBirth).getText().toString().endsWith("甲辰年（龍）正月初一"));
        // 2024-02-10 is lunar 2024/1/1, so slots 1 to 3 hold 2024, 1 and 1.
        assertEquals(2024, activity.getSlotValue(1));
        assertEquals(1, activity.getSlotValue(2));
        assertEquals(1, activity.getSlotValue(3));
        assertTrue(activity.isTabDone(2));
        // With help on, saving moves to the answer page.
        assertEquals(3, pager.getCurrentItem());

        saveBirthDate(2023, 3, 22);
        // A leap month shows with 閏 in the Chinese text.
        assertTrue(text(R.id.txtBirth).getText().toString().endsWith("癸卯年（兔）閏二月初一"));
    }

    @Test
    public void answerPageAsksFirstThenTellsTheVerdict() {
        showPage(3);
        assertEquals(activity.getColor(R.color.darkDarkGold), text(R.id.txtTell).getCurrentTextColor());
        // Nothing is done yet, so all three steps are listed in page order.
        assertTrue(text(R.id.txtTell).getText().toString().startsWith("請先長按選擇問題、輸入漢字、選擇出生日期"));

        // 21 + 78 + 45 + 2024 + 1 + 1 is even.
        chooseQuestion(2, 1);
        submitWord("中");
        saveBirthDate(2024, 2, 10);
        String answer = text(R.id.txtTell).getText().toString();
        assertTrue(answer, answer.contains("事業：求職") && answer.contains("中") && answer.contains("甲辰年（龍）正月初一"));
        assertTrue(answer, answer.endsWith("吉"));

        // 愛情/分手 is flagged -1: its even sum 13 + 123 + 2026 reads the other way round.
        chooseQuestion(1, 3);
        // Choosing a question again left page 1 undone, so the word and date are entered anew.
        assertFalse(activity.isTabDone(1));
        submitWord("中");
        saveBirthDate(2024, 2, 10);
        assertTrue(text(R.id.txtTell).getText().toString().endsWith("凶"));
    }
}
