/*
 * Hosts four pages in a ViewPager (positions 0–3: MyEventsFragment, SearchFragment, ShareFragment,
 * SettingsFragment) under a row of four top buttons. A button click moves the pager to its
 * position; any page selection, by click or swipe, resets all four icons to their transparent
 * images and highlights the selected one. onCreate first ensures an app ID is stored, opens on
 * page 1, then routes on the launching intent: an "event_id" extra starts Event on top, otherwise
 * an "action" extra jumps to page 3.
 */
package com.bradazo.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradazo.application.MemoryObjects.AppID;

public class SwipeActivity extends FragmentActivity
{
    LinearLayout llHome;
    LinearLayout llSearch;
    LinearLayout llShare;
    LinearLayout llSettings;

    ImageView ivHome;
    ImageView ivSearch;
    ImageView ivShare;
    ImageView ivSettings;

    Intent intent;

    FragmentPagerAdapter adapterViewPager;
    ViewPager vpPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The ID is generated and stored only when none exists, so it stays the same across
        // launches.
        AppID appID = new AppID(this);
        if (!appID.doesAppIDExist())
        {
            appID.setAppID(appID.generateAppID());
        }

        setContentView(R.layout.swipe_activity);

        this.llHome = (LinearLayout) findViewById(R.id.llHome);
        this.llSearch = (LinearLayout) findViewById(R.id.llSearch);
        this.llShare = (LinearLayout) findViewById(R.id.llShare);
        this.llSettings = (LinearLayout) findViewById(R.id.llSettings);

        this.ivHome = (ImageView) findViewById(R.id.ivHome);
        this.ivSearch = (ImageView) findViewById(R.id.ivSearch);
        this.ivShare = (ImageView) findViewById(R.id.ivShare);
        this.ivSettings = (ImageView) findViewById(R.id.ivSettings);

        // The listeners read vpPager only when clicked, which happens after onCreate has assigned
        // it below.
        setOnClickListenersForButtons();

        this.vpPager = (ViewPager) findViewById(R.id.pager);
        this.adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        this.vpPager.setAdapter(this.adapterViewPager);
        // Set before the page-change listener is registered, so onPageSelected is not called for
        // this first page and the icons keep their layout defaults.
        this.vpPager.setCurrentItem(1);
        this.vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position)
            {
                // resetTopButtons runs first in each case so only one icon ends up highlighted.
                switch (position)
                {
                    case 0:
                        resetTopButtons();
                        ivHome.setImageResource(R.drawable.bt_home);
                        break;
                    case 1:
                        resetTopButtons();
                        ivSearch.setImageResource(R.drawable.bt_search);
                        break;
                    case 2:
                        resetTopButtons();
                        ivShare.setImageResource(R.drawable.bt_share);
                        break;
                    case 3:
                        resetTopButtons();
                        ivSettings.setImageResource(R.drawable.bt_ustawienia);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.intent = getIntent();

        if (this.intent.hasExtra("event_id"))
        {
            Intent event_intent = new Intent(this, Event.class);
            // The -1 default is not reached because hasExtra was checked first; the ID is
            // forwarded unchanged as an int.
            event_intent.putExtra("event_id", this.intent.getIntExtra("event_id", -1));
            startActivity(event_intent);
        }
        else if(this.intent.hasExtra("action"))
        {
            // Only reached when there is no "event_id"; that extra takes priority.
            this.setCurrentPageItem(3);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void resetTopButtons()
    {
        this.ivHome.setImageResource(R.drawable.bt_home_transparent);
        this.ivSearch.setImageResource(R.drawable.bt_search_transparent);
        this.ivShare.setImageResource(R.drawable.bt_share_transparent);
        this.ivSettings.setImageResource(R.drawable.bt_ustawienia_transparent);
    }

    private void setOnClickListenersForButtons()
    {
        this.llHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vpPager.setCurrentItem(0);
            }
        });

        this.llSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vpPager.setCurrentItem(1);
            }
        });

        this.llShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vpPager.setCurrentItem(2);
            }
        });

        this.llSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vpPager.setCurrentItem(3);
            }
        });
    }

    /**
     * Public way to change page; same effect as tapping the matching top button, including the
     * icon update through onPageSelected.
     */
    public void setCurrentPageItem(int item)
    {
        this.vpPager.setCurrentItem(item);
    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter keeps created
     * fragments in the FragmentManager and calls getItem only when a position has no fragment yet.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter
    {
        private static int NUM_ITEMS = 4;

        public MyPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return new MyEventsFragment();
                case 1:
                    return new SearchFragment();
                case 2:
                    return new ShareFragment();
                case 3:
                    return new SettingsFragment();
                default:
                    // getCount limits positions to 0–3, so the pager does not reach this branch.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "Page " + position;
        }

    }
}
