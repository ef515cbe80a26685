/*
 * End-to-end checks of MainActivity under Robolectric, against feeds written into the folder that
 * FeedServer serves, so the app's feed addresses are answered on this machine. A test that depends
 * on feed contents writes them first. It then starts the activity and uses Feeds.waitFor to idle
 * the main looper until the asynchronous load shows its result. Together the tests cover tab
 * order, rows, the error view and Try again, where a tapped game goes, shortcut pinning on return
 * from the player, and the menu's fixed lists. The folder lives for the whole class, so a feed
 * keeps whatever was last written to it.
 */
package com.torsaren.instant.games;

import static com.torsaren.instant.games.Feeds.game;
import static com.torsaren.instant.games.Feeds.row;
import static com.torsaren.instant.games.Feeds.rows;
import static com.torsaren.instant.games.Feeds.shownTab;
import static com.torsaren.instant.games.Feeds.volleyThreads;
import static com.torsaren.instant.games.Feeds.waitFor;
import static com.torsaren.instant.games.Feeds.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * RALLY is expected to play inside the app in landscape. STORE's url is an app-store page, so
     * a tap on it is expected to open outside the app.
     */
    static final String RALLY = game("Rally Dash", "https://games-host.example/play/rally/", "landscape");
    static final String STORE = game("Block Stack", "https://play.google.com/store/apps/details?id=block", "portrait");
    /** An entry without the fields of a row: it is left out of the list and shows the error. */
    static final String BROKEN = "{\"name\":\"Broken\"}";

    /**
     * Must run before any activity starts, because FeedServer's first call sets the JVM's only URL
     * handler factory.
     */
    @BeforeClass
    public static void serveFeeds() throws Exception {
        Feeds.serveTemporaryFolder();
    }

    /** Writes the feeds of one tab, "Racing", whose feed holds games. */
    static void writeRacingTab(String... games) throws Exception {
        // The app reads its tabs from this address; here it holds one category, whose url is the
        // racing feed below.
        write("games-feed.example/games/categories.json",
                "[{\"name\":\"Racing\",\"url\":\"https://games-feed.example/games/racing.json\"}]");
        // Joins the game objects into one JSON array: RALLY and STORE give [{...},{...}], and no
        // games give [].
        write("games-feed.example/games/racing.json", "[" + String.join(",", games) + "]");
    }

    /** Starts the app with the Racing tab of games and waits for its load. */
    static MainActivity openRacingTab(String... games) throws Exception {
        writeRacingTab(games);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A tab exists only after the categories feed arrives. Its loading indicator goes GONE
        // once the games load has ended, whether it succeeded or failed.
        waitFor(() -> shownTab(activity) != null && shownTab(activity).loadingIndicator.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void launcherStartsWithApplicationSetUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launcher intent declared for the package must point at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The manifest's Application subclass must be in use, and launching must leave both the
        // image loader and the Facebook SDK initialised.
        assertTrue(app instanceof Application);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(FacebookSdk.isFullyInitialized());
        assertTrue(activity.findViewById(R.id.pager).isShown());
    }

    @Test
    public void tabsAreTheCategoriesInOrder() throws Exception {
        // Three categories whose urls are not served; only their titles matter here.
        write("games-feed.example/games/categories.json", "[{\"name\":\"Racing\",\"url\":\"https://x.example/a\"},"
                + "{\"name\":\"Cards\",\"url\":\"https://x.example/b\"},{\"name\":\"Words\",\"url\":\"https://x.example/c\"}]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        // The tab count grows from 0 only when the categories feed arrives, so the titles are read
        // after waiting for 3.
        waitFor(() -> tabs.getCount() == 3);
        assertEquals(Arrays.asList("Racing", "Cards", "Words"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
    }

    @Test
    public void tabListsItsGames() throws Exception {
        MainActivity activity = openRacingTab(RALLY, STORE);
        OnlineFragment tab = shownTab(activity);
        // Rows keep the feed's order, each shown as "name | description | categories".
        assertEquals(Arrays.asList("Rally Dash | About Rally Dash | Cars, Speed",
                "Block Stack | About Block Stack | Cars, Speed"), rows(tab));
        assertEquals(View.GONE, tab.linear_layout_page_error.getVisibility());
    }

    @Test
    public void failedLoadShowsErrorAndTryAgainLoads() throws Exception {
        // The tab's url names a file that does not exist, so the server answers 404 and the tab
        // must show its error view.
        write("games-feed.example/games/categories.json",
                "[{\"name\":\"Racing\",\"url\":\"https://games-feed.example/games/missing.json\"}]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> shownTab(activity) != null && shownTab(activity).linear_layout_page_error.isShown());
        OnlineFragment tab = shownTab(activity);
        // After a failed load the loading indicator must be hidden as well.
        assertEquals(View.GONE, tab.loadingIndicator.getVisibility());

        // Writing the file now makes the same address answer. Try again must request it anew and
        // fill the one row.
        write("games-feed.example/games/missing.json", "[" + RALLY + "]");
        tab.getView().findViewById(R.id.button_try_again).performClick();
        waitFor(() -> rows(tab).size() == 1);
        assertEquals(View.GONE, tab.linear_layout_page_error.getVisibility());
    }

    @Test
    public void tappedGameOpensStoreOutsideOrPlaysInApp() throws Exception {
        // Counts Volley threads before the test, so the end can wait for the app's request queues
        // to stop again.
        long threads = volleyThreads();
        // BROKEN comes first and lacks the fields of a row. It is left out of the list, yet the
        // error view still shows alongside the other two games.
        MainActivity activity = openRacingTab(BROKEN, STORE, RALLY);
        OnlineFragment tab = shownTab(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(tab.linear_layout_page_error.isShown());
        tab.getView().findViewById(R.id.button_try_again).performClick();
        waitFor(() -> tab.loadingIndicator.getVisibility() == View.GONE);
        // Try again reloads the same feed, and the list must still hold 2 games, not 4, so a
        // reload replaces the list rather than adding to it.
        assertEquals(2, tab.gameList.size());

        // Row 0 is STORE because BROKEN was dropped. Its app-store address must open with
        // ACTION_VIEW outside the app.
        row(tab, 0).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=block", store.getDataString());

        // Row 1 is RALLY, an ordinary game. It must start FullscreenActivity with its url and
        // orientation as the "strUrl" and "orient" extras.
        row(tab, 1).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://games-host.example/play/rally/", play.getStringExtra("strUrl"));
        assertEquals("landscape", play.getStringExtra("orient"));
        waitFor(() -> volleyThreads() <= threads);
    }

    /** Plays the first game of the tab and returns from the player. */
    static void playAndReturn(MainActivity activity) throws Exception {
        // The image must arrive as a bitmap before the tap, because the next test shows that a
        // return without a loaded image pins nothing.
        OnlineFragment tab = shownTab(activity);
        ImageView image = row(tab, 0).findViewById(R.id.ivFood);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        row(tab, 0).performClick();
        // The player is started for a result, and feeding RESULT_OK back acts out the return from
        // it.
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, null);
    }

    @Test
    public void returnFromPlayerPinsShortcutOnce() throws Exception {
        MainActivity activity = openRacingTab(RALLY);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        playAndReturn(activity);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        // One return pins exactly one shortcut. Its id and short label are the game's name, and
        // its intent carries the game's url for the player.
        assertEquals(1, pinned.size());
        assertEquals("Rally Dash", pinned.get(0).getId());
        assertEquals("Rally Dash", pinned.get(0).getShortLabel());
        assertEquals("https://games-host.example/play/rally/", pinned.get(0).getIntent().getStringExtra("strUrl"));
    }

    @Test
    public void returnWithoutImageOrToRecreatedActivityPinsNothing() throws Exception {
        // The same game with an image address that answers 404, so its row never gets a bitmap.
        writeRacingTab(RALLY.replace("game.png", "missing.png"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownTab(controller.get()) != null && rows(shownTab(controller.get())).size() == 1);
        row(shownTab(controller.get()), 0).performClick();
        Intent play = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // First case: a return while no image is loaded.
        shadowOf(controller.get()).receiveResult(play, Activity.RESULT_OK, null);

        // Second case: start the player, recreate the activity, wait for the tab to reload, and
        // only then deliver the result by its request code.
        row(shownTab(controller.get()), 0).performClick();
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        waitFor(() -> shownTab(controller.get()) != null && rows(shownTab(controller.get())).size() == 1);
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        // Neither case may leave a pinned shortcut.
        assertTrue(controller.get().getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void noShortcutRequestWhenOneIsPinned() throws Exception {
        MainActivity activity = openRacingTab(RALLY);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // A shortcut pinned beforehand whose id is not the game's name. The later return must
        // still not pin a second one, and this one must stay with its own label.
        shortcuts.requestPinShortcut(new ShortcutInfo.Builder(activity, "Rally Dash (home)")
                .setShortLabel("Pinned before").setIntent(new Intent(Intent.ACTION_VIEW)).build(), null);
        playAndReturn(activity);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals("Pinned before", shortcuts.getPinnedShortcuts().get(0).getShortLabel());
    }

    @Test
    public void menuShowsEachFixedListFromItsOwnFeed() throws Exception {
        // Each menu item and the feed address its list reads; the items use three different hosts.
        String[][] items = {
                {"Action", "games-feed.example/games/action.json"},
                {"Adventure", "games-feed.example/games/adventure.json"},
                {"Arcade", "games-feed.example/games/arcade.json"},
                {"Puzzle", "games-host.example/games/puzzle.json"},
                {"Sports", "content-server.example/games/sports.json"},
                {"Strategy", "content-server.example/games/strategy.json"},
                {"Other", "games-host.example/games/other.json"}};
        int[] ids = {R.id.menu_action, R.id.menu_adventure, R.id.menu_arcade, R.id.menu_puzzle,
                R.id.menu_sports, R.id.menu_strategy, R.id.menu_other};
        // An empty categories feed leaves the pager with no tabs, so the only lists are those the
        // menu opens.
        write("games-feed.example/games/categories.json", "[]");
        long threads = volleyThreads();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < ids.length; i++) {
            String name = items[i][0];
            // Each feed holds BROKEN, which is dropped, then a game named after the item, then a
            // game at an outside address.
            write(items[i][1], "[" + BROKEN + "," + game(name + " Game", "https://games-host.example/play/" + name + "/", "portrait")
                    + "," + game("Gamezop", "https://www.gamezop.com/?id=HJTgdhhEFJX", "portrait") + "]");
            // clickMenuItem returns what onOptionsItemSelected returned, which must be true for
            // each of the seven items.
            assertTrue(shadow.clickMenuItem(ids[i]));
            // Idling runs the pending fragment transaction and, with it, the back-stack listener
            // that hides the pager.
            shadowOf(activity.getMainLooper()).idle();
            Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // For example, menu_action must put an ActionFragment in the container.
            assertEquals(name + "Fragment", list.getClass().getSimpleName());
            assertFalse(activity.findViewById(R.id.pager).isShown());
            waitFor(() -> rows(list).size() == 2);
            assertEquals(name + " Game", rows(list).get(0).split(" \\| ")[0]);
            list.getView().findViewById(R.id.button_try_again).performClick();
            waitFor(() -> list.getView().findViewById(R.id.avi).getVisibility() == View.GONE);
            // Try again on a menu list must also replace the list, so the count stays at 2.
            assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.rvRecipes)).getAdapter().getItemCount());

            row(list, 0).performClick();
            Intent play = shadow.getNextStartedActivity();
            assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("https://games-host.example/play/" + name + "/", play.getStringExtra("strUrl"));
            row(list, 1).performClick();
            // The game at an outside address must open with ACTION_VIEW instead of the player.
            assertEquals("https://www.gamezop.com/?id=HJTgdhhEFJX", shadow.getNextStartedActivity().getDataString());

            // Back pops the single entry, so the container is empty and the pager is shown again
            // before the next item.
            activity.onBackPressed();
            shadowOf(activity.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
            assertTrue(activity.findViewById(R.id.pager).isShown());
        }
        waitFor(() -> volleyThreads() <= threads);
    }
}
