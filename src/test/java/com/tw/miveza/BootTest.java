/*
 * Checks what boot brings up and how the service keeps its companion services bound: the
 * foreground notification, the binder, the client registration, restarts, rebinding after a
 * disconnect, and when it stops rebinding. companions drains the host's record of started and
 * bound services, so each count covers only what happened since the previous drain or settle.
 */
package com.tw.miveza;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.carinfo.callback.CarInfoBroadcaster;
import app.carinfo.callback.PluginBinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BootTest extends CarTest {

    /** The services started or bound since the start last reported them. */
    List<Intent> companions() {
        List<Intent> result = new ArrayList<>();
        // Draining the record means a second call right after returns an empty list.
        for (Intent intent; (intent = shadowOf(start.app).getNextStartedService()) != null; ) {
            result.add(intent);
        }
        return result;
    }

    @Test
    public void bootStartsTheForegroundServiceWithItsBinderAndCompanions() throws Exception {
        run("boot");

        Notification notification = shadowOf(start.service).getLastForegroundNotification();
        assertEquals("notification_channel_id_01", notification.getChannelId());
        assertEquals(R.drawable.ic_app_launcher, notification.icon);
        assertEquals("com.tw.miveza.CarServiceAidl", start.binder.getInterfaceDescriptor());
        // The binder is a PluginBinding holding the same manager that the test base provides.
        assertSame(manager(), ((PluginBinding) start.binder).manager);
        assertEquals(1, CarInfoBroadcaster.getInstance().callbacks.getRegisteredCallbackCount());
        // four companions, each started and bound; com.tw.car is not installed
        List<String> companions = printed("service started or bound: com.tw.");
        assertEquals(8, companions.size());
        assertFalse(companions.toString().contains("com.tw.car/"));

        // A second start command, id 2, starts and binds nothing new.
        start.service.onStartCommand(new Intent(), 0, 2);
        assertEquals(0, companions().size());
        // a client that binds after the last one unbound gets a binder too
        start.service.onUnbind(new Intent());
        assertEquals("com.tw.miveza.CarServiceAidl", start.service.onBind(new Intent()).getInterfaceDescriptor());

        start.service.onDestroy();
        // onDestroy leaves the foreground and unbinds one connection.
        assertTrue(shadowOf(start.service).isForegroundStopped());
        assertEquals(1, shadowOf(start.app).getUnboundServiceConnections().size());
        // created again in the same process, it binds its companions and registers again
        CarService again = Robolectric.buildService(CarService.class).create().get();
        assertEquals(8, companions().size());
        again.onDestroy();
    }

    @Test
    public void settingZeroStartsNothing() throws Exception {
        // This is set after open, which wrote 1, and before boot reads it.
        Settings.System.putInt(start.app.getContentResolver(), "BIND_SERVICE_CONFIG", 0);
        run("boot");

        // The boot broadcast then starts no service, so boot returns before building one.
        assertNull(start.service);
        assertTrue(printed("no service started").size() == 1);
    }

    @Test
    public void aCompanionThatKeepsFailingIsGivenUp() throws Exception {
        run("boot");
        // Drains boot's companions so the loop counts only rebinds.
        companions();
        ComponentName air = new ComponentName("com.tw.ac", "com.tw.ac.AirService");

        int rebinds = 0;
        for (int i = 0; i < 10; i++) {
            start.service.connection.onServiceDisconnected(air);
            // Each rebind is recorded as a start and a bind, hence half the intents.
            rebinds += companions().size() / 2;
        }
        // at once after each other: the eighth disconnect is the fifth counted within 2 s
        assertEquals(7, rebinds);
    }

    @Test
    public void nothingIsReboundWhileAccIsOff() throws Exception {
        run("boot", "broadcast com.unisound.intent.action.ACC_OFF");
        companions();
        ComponentName air = new ComponentName("com.tw.ac", "com.tw.ac.AirService");

        start.service.connection.onServiceDisconnected(air);
        // No rebind happens while ACC is off.
        assertEquals(0, companions().size());

        run("broadcast com.unisound.intent.action.ACC_ON");
        // After ACC_ON, the same disconnect rebinds the air service, which comes first in the
        // record.
        start.service.connection.onServiceDisconnected(air);
        assertEquals("com.tw.ac/.AirService", companions().get(0).getComponent().flattenToShortString());
    }
}
