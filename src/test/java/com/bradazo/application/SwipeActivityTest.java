package com.bradazo.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

    static int drawableOf(SwipeActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnSearchPageWithSearchTabHighlighted() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.bt_search, drawableOf(activity, R.id.ivSearch));
        assertEquals(R.drawable.bt_home_transparent, drawableOf(activity, R.id.ivHome));
    }
}
