/*
 * Builds a notification with the launcher image as small icon and the given text, title and tap
 * intent.
 */
package obronix.common.ylesmart.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import obronix.common.ylesmart.R;

public class NotificationUtils {
    /**
     * Returns the notification without posting it; the caller shows it, for example through
     * NotificationManager.
     */
    public static Notification CreateAppNotification(Context context, PendingIntent pendingIntent, String text, String title) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher);
        return builder.setContentText(text)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .build();
    }
}
