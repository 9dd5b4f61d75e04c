package a.b.d.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the obfuscated support-library notification builder (NotificationCompat.Builder):
 * the fields CarService sets before d builds the notification.
 */
public class c_2 {
    public final Context context;
    public final String channelId;
    /** The notification's icon and time. */
    public Notification M = new Notification();
    /** The content intent. */
    public PendingIntent f;
    /** A custom content view. */
    public RemoteViews E;

    public c_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        M.when = System.currentTimeMillis();
    }
}
