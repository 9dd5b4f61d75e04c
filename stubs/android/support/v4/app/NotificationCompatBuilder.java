package android.support.v4.app;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Stand-in for the support library's package-private NotificationCompatBuilder, which turns a
 * NotificationCompat.Builder into a platform Notification.Builder, with the members CarService
 * reads.
 */
public class NotificationCompatBuilder {
    public final Notification.Builder mBuilder;
    public final NotificationCompat.Builder mBuilderCompat;
    /** Content, big content and heads-up views. */
    public RemoteViews mContentView;
    public RemoteViews mBigContentView;
    public RemoteViews mHeadsUpContentView;
    public Bundle mExtras = new Bundle();
    /** Group alert behaviour: 0 all, 1 summary, 2 children. */
    public int mGroupAlertBehavior;
    /** The actions' extras. */
    public ArrayList<Bundle> mActionExtrasList = new ArrayList<>();

    public NotificationCompatBuilder(NotificationCompat.Builder builder) {
        mBuilderCompat = builder;
        mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(builder.mContext, builder.mChannelId)
                : new Notification.Builder(builder.mContext);
        // Only the time, small icon, content intent and content view are carried over here; the
        // support library's builder also copies the title, text, flags, sound, vibration, actions,
        // extras and group alert behaviour.
        mBuilder.setWhen(builder.mNotification.when)
                .setSmallIcon(builder.mNotification.icon)
                .setContentIntent(builder.mContentIntent);
        mContentView = builder.mContentView;
    }

    /** Silences a notification whose group alert behaviour keeps it quiet. */
    public void removeSoundAndVibration(Notification notification) {
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }
}
