package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's NotificationCompat, whose builder keeps these members
 * package-private: the fields CarService sets before NotificationCompatBuilder builds the
 * notification.
 */
public class NotificationCompat {
    public static class Builder {
        public final Context mContext;
        public final String mChannelId;
        /** The notification's icon and time. */
        public Notification mNotification = new Notification();
        public PendingIntent mContentIntent;
        /** A custom content view. */
        public RemoteViews mContentView;

        public Builder(Context context, String channelId) {
            mContext = context;
            mChannelId = channelId;
            // Only the post time is set here; the support library's builder also sets the default
            // audio stream type, the default priority and an empty people list.
            mNotification.when = System.currentTimeMillis();
        }
    }
}
