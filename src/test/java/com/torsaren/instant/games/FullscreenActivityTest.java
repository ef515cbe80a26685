/*
 * Runs FullscreenActivity through setup with the two extras, then inspects the WebView it shows.
 * It checks the URL loaded, that JavaScript is on, the requested orientation for both landscape
 * and portrait, and that there is no action bar.
 */
package com.torsaren.instant.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    static FullscreenActivity play(String url, String orient) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
                .putExtra("strUrl", url).putExtra("orient", orient);
        return Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
    }

    static WebView webView(FullscreenActivity activity) {
        // onCreate sets the WebView itself as the content view, so it is the first child of the
        // android.R.id.content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void playsTheGameFullScreenInTheOrientationAsked() {
        FullscreenActivity activity = play("https://games-host.example/play/rally/", "landscape");
        WebView webView = webView(activity);
        assertEquals("https://games-host.example/play/rally/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Full screen is checked here as getActionBar returning null.
        assertTrue(activity.getActionBar() == null);

        // A second, fresh activity is used, so the portrait request cannot be left over from the
        // landscape one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                play("https://games-host.example/play/stack/", "portrait").getRequestedOrientation());
    }
}
