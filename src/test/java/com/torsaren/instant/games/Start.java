/*
 * Prints what MainActivity shows for the feeds in the given folder, as a text view of the screen.
 * It first waits until a tab is shown and has stopped loading. It then prints the activity title
 * and every tab title, with the current tab in brackets. After that come the error line if the
 * error view is visible, and each row as name | description | categories.
 */
package com.torsaren.instant.games;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import feedserver.FeedServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not part of the test run: launches MainActivity under Robolectric
 * with the stand-in feed server serving the folder -Dfeeds, waits for the feeds and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void serveFeeds() throws Exception {
        // Must come before the activity starts, because FeedServer's first call installs the URL
        // handler. Without -Dfeeds the folder is null, and System.setProperty inside serve throws
        // NullPointerException.
        FeedServer.serve(System.getProperty("feeds"));
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        try {
            // The test is "not VISIBLE" rather than GONE, so an INVISIBLE indicator also counts as
            // finished.
            Feeds.waitFor(() -> Feeds.shownTab(activity) != null
                    && Feeds.shownTab(activity).loadingIndicator.getVisibility() != View.VISIBLE);
        } catch (AssertionError e) {
            System.out.println("No tabs: the categories feed did not arrive.");
            return;
        }
        OnlineFragment tab = Feeds.shownTab(activity);
        System.out.println(activity.getTitle());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // For example, three tabs with the second one current print " Racing ", "[Cards]" and
            // " Words ".
            System.out.println((i == pager.getCurrentItem() ? "[" : " ") + pager.getAdapter().getPageTitle(i)
                    + (i == pager.getCurrentItem() ? "]" : " "));
        }
        if (tab.linear_layout_page_error.getVisibility() == View.VISIBLE) {
            System.out.println("  The games could not be loaded. [Try again]");
        }
        for (String row : Feeds.rows(tab)) {
            System.out.println("  " + row);
        }
    }
}
