package com.torsaren.instant.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import feedserver.FeedServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: feeds in a folder served by the stand-in feed server, and what the screen shows.
 */
final class Feeds {

    static Path folder;

    /** Serves a new temporary folder that holds the sample image. */
    static void serveTemporaryFolder() throws IOException {
        folder = Files.createTempDirectory("feeds");
        Path image = folder.resolve("games-host.example/images/game.png");
        Files.createDirectories(image.getParent());
        // The source path is relative to the working directory, so the tests have to run from the
        // project folder.
        Files.copy(Paths.get("stubs/feeds/games-host.example/images/game.png"), image);
        // Every call points the server at this new folder; only the first call in the JVM starts
        // the server.
        FeedServer.serve(folder.toString());
    }

    /** Writes the file that the address https://host/path serves, path given as "host/path". */
    static void write(String path, String text) throws IOException {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** One game of a feed, with the sample image. */
    static String game(String name, String url, String orientation) {
        // Values are pasted in without escaping, so names and addresses must hold no quote or
        // backslash.
        return "{\"name\":\"" + name + "\",\"description\":\"About " + name + "\","
                + "\"image_path\":\"https://games-host.example/images/game.png\","
                + "\"categories\":[\"Cars\",\"Speed\"],\"url\":\"" + url + "\",\"orientation\":\"" + orientation + "\"}";
    }

    /** How many threads of Volley's request queues are alive. */
    static long volleyThreads() {
        // Matched by class-name prefix; a later count no higher than an earlier one means the
        // threads started in between have ended.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each round, so a condition that never holds fails after about ten
            // seconds rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper delivers the results that Volley posts to it, and the sleep
            // gives its network threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The tab that the pager shows. */
    static OnlineFragment shownTab(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive as well; the user-visible hint picks out
            // the current one.
            if (fragment instanceof OnlineFragment && fragment.getUserVisibleHint()) {
                return (OnlineFragment) fragment;
            }
        }
        // Null until the categories feed has made the tabs.
        return null;
    }

    /** The row view at position of a list fragment's RecyclerView. */
    static View row(Fragment fragment, int position) {
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list is unscrolled.
        return ((RecyclerView) fragment.getView().findViewById(R.id.rvRecipes)).getChildAt(position);
    }

    /** The rows that a list fragment shows, each "name | description | categories". */
    static List<String> rows(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvRecipes);
        List<String> rows = new ArrayList<>();
        // Reads only the rows that are laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = row(fragment, i);
            rows.add(text(row, R.id.tvName) + " | " + text(row, R.id.tvDescription) + " | " + text(row, R.id.tvCategories));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
