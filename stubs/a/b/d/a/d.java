package a.b.d.a;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Stand-in for the obfuscated support-library builder that turns a c_2 into a platform
 * Notification.Builder (NotificationCompatBuilder), with the members CarService reads.
 */
public class d {
    public final Notification.Builder a_5;
    public final c_2 b;
    /** Content, big content and heads-up views. */
    public RemoteViews c;
    public RemoteViews d;
    public RemoteViews h;
    public Bundle f = new Bundle();
    /** Group alert behaviour: 0 all, 1 summary, 2 children. */
    public int g;
    /** The actions' extras. */
    public ArrayList<Bundle> e_3 = new ArrayList<>();

    public d(c_2 builder) {
        b = builder;
        a_5 = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(builder.context, builder.channelId)
                : new Notification.Builder(builder.context);
        a_5.setWhen(builder.M.when)
                .setSmallIcon(builder.M.icon)
                .setContentIntent(builder.f);
        c = builder.E;
    }

    /** Silences a notification whose group alert behaviour keeps it quiet. */
    public void a(Notification notification) {
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }
}
