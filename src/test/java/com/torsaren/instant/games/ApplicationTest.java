/*
 * Checks Application.notificationOpened under Robolectric. An opened notification that carries a
 * launch URL must start an ACTION_VIEW activity for that URL. One without a launch URL must start
 * nothing.
 */
package com.torsaren.instant.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /**
     * Builds an open result with the payload's launchURL as its only value set; that is the one
     * input the test varies.
     */
    static OSNotificationOpenResult opened(String launchURL) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = launchURL;
        return result;
    }

    @Test
    public void openedNotificationOpensItsLaunchUrl() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.notificationOpened(opened("https://games-host.example/news"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://games-host.example/news", view.getDataString());

        app.notificationOpened(opened(null));
        // The first intent was already taken by getNextStartedActivity, so null here means the
        // second call started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
