/*
 * Shows one download-progress notification under id 123321, updates its percentage, and finally
 * replaces it with a success layout that the user can dismiss. The Notification object is cached
 * in mNotifications under "thememanager". showNotificationSelf creates that entry, and
 * updateNotificationSelf and dissmiss expect it to exist, so showNotificationSelf must be called
 * before the other two. All three post under the same id, so each call replaces the same
 * notification on screen.
 */
package com.mellario.theme3d.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.ThemeSettingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NotificationUtil {
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Holds a single entry, keyed "thememanager".
     */
    private HashMap<String, Notification> mNotifications = new HashMap<String, Notification>();

    public NotificationUtil(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotificationSelf() {
        Notification mDownNotification = mNotifications.get("thememanager");
        if (null == mDownNotification) {
            // Built only on the first call. Later calls post the cached object again with whatever
            // contentView it last had.
            mDownNotification = new Notification();

            mDownNotification.icon = android.R.drawable.stat_sys_download;
            mDownNotification.tickerText = mContext.getText(R.string.theme_start_download);
            mDownNotification.when = System.currentTimeMillis();
            // An ongoing notification cannot be swiped away while the download runs.
            mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;

            RemoteViews mContentView = new RemoteViews("com.mellario.theme3d",
                    R.layout.download_notification);
            mDownNotification.contentView = mContentView;
            // The maximum of 100 lets the percent value map straight onto the bar, and false makes
            // the bar determinate.
            mDownNotification.contentView.setProgressBar(R.id.mDownNotification, 100, 0, false);
            mDownNotification.contentView.setTextViewText(R.id.textview_lockname,
                    mContext.getString(R.string.theme_manager));

            mDownNotification.contentView.setTextViewText(R.id.progressPercent, "");
            // Formats the current time in the device's default time zone, for example 14:05.
            SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("HH:mm");
            String time = lSimpleDateFormat.format(new Date());
            mDownNotification.contentView.setTextViewText(R.id.textview_time, time);

            // Empty intent: tapping the notification opens nothing
            Intent startIntent = new Intent();
            PendingIntent startPending = PendingIntent.getActivity(mContext, 0, startIntent, 0);
            mDownNotification.contentIntent = startPending;
            mNotifications.put("thememanager", mDownNotification);
        }
        mNotificationManager.notify(123321, mNotifications.get("thememanager"));
    }

    public void updateNotificationSelf(int percent) {
        Notification mDownNotification = mNotifications.get("thememanager");

        // A fresh RemoteViews holds only the actions set below. Reusing the cached one would add
        // these calls to the actions it has already recorded.
        RemoteViews mContentView = new RemoteViews("com.mellario.theme3d",
                R.layout.download_notification);
        mDownNotification.contentView = mContentView;
        mDownNotification.contentView.setProgressBar(R.id.mDownNotification, 100, percent, false);
        mDownNotification.contentView.setTextViewText(R.id.textview_lockname,
                mContext.getString(R.string.theme_manager));

        SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = lSimpleDateFormat.format(new Date());
        mDownNotification.contentView.setTextViewText(R.id.textview_time, time);
        // The value is shown as given, so 42 becomes "42%". Values are expected to stay within 0
        // to 100, to match the bar's maximum.
        mDownNotification.contentView.setTextViewText(R.id.progressPercent, percent + "%");

        Intent startIntent = new Intent(mContext, ThemeSettingActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 123321 with FLAG_UPDATE_CURRENT makes each update reuse one PendingIntent.
        // Tapping then opens ThemeSettingActivity with CLEAR_TOP, which differs from the empty
        // intent set in showNotificationSelf.
        PendingIntent startPending = PendingIntent.getActivity(mContext, 123321, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mDownNotification.contentIntent = startPending;
        mNotificationManager.notify(123321, mDownNotification);
    }

    public void dissmiss() {
        Notification mDownNotification = mNotifications.get("thememanager");
        mDownNotification.icon = R.drawable.download;
        // Replacing FLAG_ONGOING_EVENT with auto-cancel lets the finished notification be
        // dismissed, and it disappears when tapped. It keeps whatever contentIntent the earlier
        // call set.
        mDownNotification.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews mContentView = new RemoteViews("com.mellario.theme3d",
                R.layout.download_notification_success);
        mDownNotification.contentView = mContentView;
        mDownNotification.contentView
                .setTextViewText(
                        R.id.textview_lockname,
                        new StringBuilder(String.valueOf(mContext.getString(R.string.theme_manager)))
                                .append(mContext.getText(R.string.theme_download_success))
                                .toString());
        mNotificationManager.notify(123321, mDownNotification);
    }
}
