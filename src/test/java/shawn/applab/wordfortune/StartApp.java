/*
 * Selects every page in turn and lets the looper settle so its fragment has built its view. It
 * then prints the tab title and every text found in that view. print walks the view tree depth
 * first, so texts of EditText and Button views appear too, since both are TextViews.
 */
package shawn.applab.wordfortune;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: builds MainActivity under Robolectric, which stands in for a device here, and
 * prints each page's tab title and the texts it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            // getView can be null for a page without a view; print then prints nothing, since null
            // fails both instanceof tests.
            print(activity.getPage(page).getView());
        }
    }

    private static void print(View view) {
        // Checked before ViewGroup, so a TextView prints its own text and is not searched for
        // children.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
