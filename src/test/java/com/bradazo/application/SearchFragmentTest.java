/*
 * Robolectric tests of the search page, pager page 1. Its headers toggle three lists (type, when
 * and music), a tapped row becomes the header text and is kept in "MyPrefs", and the search button
 * starts EventListActivity with the choices as a JSON "query" extra. The helpers write preferences
 * before an activity is set up, read a TextView, open a header and tap a row, or run a search and
 * return the parsed query. The music rows come from the JSON stored under "musicJson", and their
 * labels follow the language stored under "lang".
 */
package com.bradazo.application;

import static com.bradazo.application.SettingsFragmentTest.app;
import static com.bradazo.application.SwipeActivityTest.idle;
import static com.bradazo.application.SwipeActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    static void store(String key, String value) {
        // commit writes synchronously, so the value is in place before the next
        // Robolectric.setupActivity call reads it.
        app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void choose(View page, int header, int list, int position) {
        // Tapping the header opens its list, and the row is then picked with its position also
        // passed as the id.
        page.findViewById(header).performClick();
        ListView lv = page.findViewById(list);
        // The row view passed is null, so the page's item listener must work from the position
        // alone.
        lv.performItemClick(null, position, position);
        idle();
    }

    static JSONObject search(SwipeActivity activity) throws Exception {
        // The search goes through openPage so the button's page is showing, and the next started
        // activity must be EventListActivity.
        openPage(activity, 1).findViewById(R.id.bSearch).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), started.getComponent().getClassName());
        return new JSONObject(started.getStringExtra("query"));
    }

    @Test
    public void openingTypeListShowsItsItemsAndClosesTheOthers() {
        View page = openPage(Robolectric.setupActivity(SwipeActivity.class), 1);
        // Opening when and music before type checks that opening one list closes the others.
        page.findViewById(R.id.llWhen).performClick();
        page.findViewById(R.id.llMusic).performClick();
        page.findViewById(R.id.llType).performClick();
        idle();

        ListView types = page.findViewById(R.id.lvType);
        assertEquals(View.VISIBLE, types.getVisibility());
        // The type list has three rows, the third being "concert". The header still shows the
        // placeholder "type" because nothing has been chosen.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("concert", ((TypeListElement) types.getAdapter().getItem(2)).getDisplayedText());
        assertEquals(View.GONE, page.findViewById(R.id.lvWhen).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lvMusic).getVisibility());
        assertEquals("type", text(page, R.id.tvType));
    }

    @Test
    public void chosenTypeIsShownAndKeptAfterRestart() {
        View page = openPage(Robolectric.setupActivity(SwipeActivity.class), 1);
        choose(page, R.id.llType, R.id.lvType, 2);
        assertEquals("concert", text(page, R.id.tvType));
        assertEquals(View.GONE, page.findViewById(R.id.lvType).getVisibility());

        // A fresh activity reads the stored choice back, so its header shows "concert" again.
        View restarted = openPage(Robolectric.setupActivity(SwipeActivity.class), 1);
        assertEquals("concert", text(restarted, R.id.tvType));
    }

    @Test
    public void musicListComesFromStoredJsonInChosenLanguageSkippingNonLists() {
        // "jazz" is a plain string rather than an array and is skipped, which leaves two rows.
        // With "pol", each row shows the array's second item in lower case ("Rock PL" becomes
        // "rock pl"), while getName keeps the first item ("pop").
        store("musicJson", "{\"music\": [[\"rock\", \"Rock PL\", \"Rock EN\"], \"jazz\", [\"pop\", \"Pop PL\", \"Pop EN\"]]}");
        store("lang", "pol");
        View page = openPage(Robolectric.setupActivity(SwipeActivity.class), 1);

        ListView music = page.findViewById(R.id.lvMusic);
        assertEquals(2, music.getAdapter().getCount());
        assertEquals("rock pl", ((TypeListElement) music.getAdapter().getItem(0)).getDisplayedText());
        assertEquals("pop", ((TypeListElement) music.getAdapter().getItem(1)).getName());
        assertEquals("muzyka", text(page, R.id.tvMusic));
        assertEquals("Szukaj", text(page, R.id.bSearch));
    }

    @Test
    public void storedMusicChoiceOutsideTheListKeepsAll() throws Exception {
        // A stored musicId of 5 points past this one-row list. The header then falls back to
        // "music" and the query sends "all".
        store("musicJson", "{\"music\": [[\"rock\", \"Rock PL\", \"Rock EN\"]]}");
        app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putInt("musicId", 5).commit();
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);

        assertEquals("music", text(openPage(activity, 1), R.id.tvMusic));
        assertEquals("all", search(activity).getString("music"));
    }

    @Test
    public void searchHandsOnChosenQueryAndEventListShowsIt() throws Exception {
        store("musicJson", "{\"music\": [[\"rock\", \"Rock PL\", \"Rock EN\"], [\"pop\", \"Pop PL\", \"Pop EN\"]]}");
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
        View page = openPage(activity, 1);
        choose(page, R.id.llType, R.id.lvType, 1);
        choose(page, R.id.llWhen, R.id.lvWhen, 1);
        // Row 1 of each list gives "party", "tomorrow" and "pop". With no language stored, the
        // music header shows the array's third item in lower case, "pop en".
        choose(page, R.id.llMusic, R.id.lvMusic, 1);
        assertEquals("pop en", text(page, R.id.tvMusic));

        page.findViewById(R.id.bSearch).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        JSONObject query = new JSONObject(started.getStringExtra("query"));
        assertEquals("party", query.getString("type"));
        assertEquals("tomorrow", query.getString("when"));
        assertEquals("pop", query.getString("music"));
        // "area" has no picker on this page and is sent as "all". The "ParentClassName" extra
        // names SwipeActivity.
        assertEquals("all", query.getString("area"));
        assertEquals(SwipeActivity.class.getName(), started.getStringExtra("ParentClassName"));

        // The started intent is fed to EventListActivity, which joins type, when and music with ",
        // ".
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class, started).setup().get();
        assertEquals("party, tomorrow, pop", SwipeActivityTest.shownText(list));
    }

    @Test
    public void appIdIsMadeAtFirstStartAndKeptAfter() throws Exception {
        // app_id is expected to be 35 characters long. A second SwipeActivity in the same test
        // reads the same value back, so the id is made once and then stored.
        String first = search(Robolectric.setupActivity(SwipeActivity.class)).getString("app_id");
        assertEquals(35, first.length());
        assertEquals(first, search(Robolectric.setupActivity(SwipeActivity.class)).getString("app_id"));
    }
}
