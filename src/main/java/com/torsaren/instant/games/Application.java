/*
 * Sets up app-wide libraries once when the process starts. It configures the image loader
 * singleton with default settings, starts OneSignal push with this object as both its received and
 * opened handler, and initialises the Facebook SDK. When an opened notification carries a launch
 * URL, it is shown in an external viewer.
 */
package com.torsaren.instant.games;

import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class Application extends MultiDexApplication implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);



        OneSignal.startInit(this)
                .setNotificationReceivedHandler(this)
                .setNotificationOpenedHandler(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        FacebookSdk.fullyInitialize();
    }

    @Override
    public void notificationReceived(OSNotification notification) {}

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        if(result.notification.payload.launchURL != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result.notification.payload.launchURL));
            // This flag is needed because the activity is started from the Application context,
            // which has no task of its own. A notification without a launchURL opens nothing here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

}
