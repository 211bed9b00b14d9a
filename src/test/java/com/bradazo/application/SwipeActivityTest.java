/*
 * Robolectric tests of SwipeActivity's four-tab pager and the extras it is started with. idle
 * drains the main looper after each tap so page changes settle before the assertions. openPage
 * taps a tab and returns that page's view, and assertHighlighted expects the ON image for one
 * position and the OFF image for every other icon. openPage, shownText, currentPage and idle are
 * shared with the other test classes.
 */
package com.bradazo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

    /**
     * TABS, ICONS, ON and OFF are indexed by page position 0 to 3 (home, search, share, settings),
     * so the four arrays must keep the same length and order.
     */
    static final int[] TABS = {R.id.llHome, R.id.llSearch, R.id.llShare, R.id.llSettings};
    static final int[] ICONS = {R.id.ivHome, R.id.ivSearch, R.id.ivShare, R.id.ivSettings};
    static final int[] ON = {R.drawable.bt_home, R.drawable.bt_search, R.drawable.bt_share, R.drawable.bt_ustawienia};
    static final int[] OFF = {R.drawable.bt_home_transparent, R.drawable.bt_search_transparent,
            R.drawable.bt_share_transparent, R.drawable.bt_ustawienia_transparent};

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab of that page and returns the page's view. */
    static View openPage(SwipeActivity activity, int position) {
        activity.findViewById(TABS[position]).performClick();
        idle();
        // The page is looked up under "android:switcher:" plus the id of R.id.pager and the
        // position, so the page must already have been created by the tap.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The text of an activity whose content is one TextView. */
    static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This assumes the content is a single TextView set with setContentView, as in Event and
        // EventListActivity.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static int currentPage(SwipeActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    static void assertHighlighted(SwipeActivity activity, int position) {
        for (int i = 0; i < ICONS.length; i++) {
            ImageView icon = activity.findViewById(ICONS[i]);
            // This compares the resource each icon's drawable was created from.
            assertEquals("tab " + i, i == position ? ON[i] : OFF[i],
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void startsOnSearchPageWithSearchTabHighlighted() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);

        // With no extras, the pager starts on page 1, search.
        assertEquals(1, currentPage(activity));
        assertHighlighted(activity, 1);
    }

    @Test
    public void eachTabShowsItsPageAndHighlightsOnlyItsIcon() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);

        // The order 0, 2, 3, 1 leaves the start page first and ends back on it, so every step is a
        // real page change.
        for (int position : new int[] {0, 2, 3, 1}) {
            View page = openPage(activity, position);
            assertEquals(position, currentPage(activity));
            assertTrue(page.isShown());
            assertHighlighted(activity, position);
        }
    }

    @Test
    public void eventIdExtraOpensEventShowingThatId() {
        // Both extras are set to check which one wins.
        Intent start = new Intent().putExtra("event_id", 42).putExtra("action", "chat");
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class, start).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Event.class.getName(), opened.getComponent().getClassName());
        // event_id takes precedence over action: the pager stays on Search.
        assertEquals(1, currentPage(activity));

        assertEquals("Event 42", shownText(Robolectric.buildActivity(Event.class, opened).setup().get()));
    }

    @Test
    public void actionExtraOpensSettingsPage() {
        // Any "action" value opens the settings page, not only "chat", and no other activity is
        // started.
        Intent start = new Intent().putExtra("action", "anything");
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class, start).setup().get();
        idle();

        assertEquals(3, currentPage(activity));
        assertHighlighted(activity, 3);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
