/*
 * Creates NotificationCompat builders for ongoing and normal notifications and fills them with
 * custom RemoteViews content. The gen methods register a notification channel on Android O and
 * later when a NotificationManager is passed, and otherwise use the constructor that takes no
 * channel. Callers then apply setOngoingView or setView and may attach a tap action with
 * setContentIntent, each returning the same builder for chaining.
 */
package com.renriren.king.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.renriren.king.InitApp;
import com.renriren.king.R;

public class NotificationBuildHelper {
    /**
     * Channel ids are used exactly as written, including the leading space, and must match between
     * channel registration and the builder.
     */
    public static final String CHANNEL_ID = " com.systanti.fraud.ant";
    public static final String CHANNEL_NAME = "防诈骗通知";
    public static final String CHANNEL_ID_NORMAL = " com.systanti.fraud.notify";
    public static final String CHANNEL_NAME_NORMAL = "推送消息";
    public static final String CHANNEL_ID_SOUND = " com.systanti.fraud.notifySound";

    /**
     * Ongoing channel: high importance but with lights, vibration and sound turned off.
     */
    public static NotificationCompat.Builder genOngoingNotificationBuild(NotificationManager nm) {
        NotificationCompat.Builder builder = null;
        // A null manager, or any version below O, takes the constructor that does not take a
        // channel id.
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            chan.enableLights(false);
            chan.enableVibration(false);
            // A single zero-length entry gives a vibration pattern with no vibration.
            chan.setVibrationPattern(new long[]{0});
            chan.setSound(null, null);
            // Creating a channel whose id already exists does not change its importance or sound,
            // so repeated calls keep the first settings.
            nm.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(InitApp.getAppContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(InitApp.getAppContext());
        }
        // Public visibility shows the full content on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    /**
     * setOngoing(true) keeps the notification from being swiped away, unlike setView which
     * auto-cancels.
     */
    public static NotificationCompat.Builder setOngoingView(NotificationCompat.Builder builder, String title, String content,
                                                            RemoteViews remoteViews) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(InitApp.getAppContext().getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher_normal)
                .setContent(remoteViews);

        // The same RemoteViews serves as both collapsed and expanded layout, so the expanded state
        // looks the same.
        builder.setCustomBigContentView(remoteViews);
        builder.setCustomContentView(remoteViews);
        return builder;
    }

    /**
     * isSound picks the sound channel, which keeps the channel's default sound because setSound is
     * not called, or the silent normal channel; both share one visible channel name.
     */
    public static NotificationCompat.Builder genNormalNotificationBuild(NotificationManager nm, boolean isSound) {
        NotificationCompat.Builder builder = null;
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isSound) {
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID_SOUND,
                        CHANNEL_NAME_NORMAL, NotificationManager.IMPORTANCE_HIGH);
                chan.enableLights(true);
                chan.enableVibration(false);
                chan.setVibrationPattern(new long[]{0});
                nm.createNotificationChannel(chan);
                builder = new NotificationCompat.Builder(InitApp.getAppContext(), CHANNEL_ID_SOUND);
            } else {
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID_NORMAL,
                        CHANNEL_NAME_NORMAL, NotificationManager.IMPORTANCE_HIGH);
                chan.enableLights(false);
                chan.enableVibration(false);
                chan.setVibrationPattern(new long[]{0});
                chan.setSound(null, null);
                nm.createNotificationChannel(chan);
                builder = new NotificationCompat.Builder(InitApp.getAppContext(), CHANNEL_ID_NORMAL);
            }
        } else {
            builder = new NotificationCompat.Builder(InitApp.getAppContext());
            // Below O there is no channel, so sound is requested on the builder through
            // DEFAULT_SOUND instead.
            if (isSound) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    public static NotificationCompat.Builder setView(NotificationCompat.Builder builder, String title, String content,
                                                     RemoteViews remoteViews) {
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(InitApp.getAppContext().getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher_normal)
                .setContent(remoteViews);

        builder.setCustomBigContentView(remoteViews);
        builder.setCustomContentView(remoteViews);
        return builder;
    }

    /**
     * A null intent leaves the builder unchanged and returns it.
     */
    public static NotificationCompat.Builder setContentIntent(NotificationCompat.Builder builder, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            return builder.setContentIntent(pendingIntent);
        }
        return builder;
    }
}
