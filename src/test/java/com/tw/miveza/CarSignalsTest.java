/*
 * Feeds MCU frames through the start's "mcu" commands and checks the calls that the registered
 * client records for each kind of signal. Every test begins with "boot" so that the service and
 * its items exist before any frame arrives. The version frame 266 chooses the car, and later radar
 * and steering frames are scaled for that car, so a test that depends on the car sends the version
 * before the frames it checks.
 */
package com.tw.miveza;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import org.junit.Test;

import java.util.Arrays;

import app.car.model.CarConfigEntity;
import uart.util.UartManager;

import static org.junit.Assert.assertEquals;

public class CarSignalsTest extends CarTest {

    /**
     * Adds an item with features 71 that lists only the given model, starting at visibility 0, and
     * returns it so the test can read its visibility after a version frame. It reads manager(),
     * which is only set after "boot".
     */
    CarConfigEntity modelItem(int model) {
        CarConfigEntity item = new CarConfigEntity();
        item.features = 71;
        item.models = new int[]{model};
        item.configuredVisibility = 0;
        manager().items.add(item);
        return item;
    }

    @Test
    public void aTurnSignalReachesTheClient() throws Exception {
        // The same 524 frame arrives twice, yet each call appears once, so an unchanged state is
        // not sent again.
        run("boot", "mcu 524 1 0", "mcu 524 1 0");

        assertEquals(Arrays.asList("setCode(1)"), start.client.calls("setCode"));
        assertEquals(Arrays.asList("setSelected(true)"), start.client.calls("setSelected"));
        assertEquals(Arrays.asList("setRunning(false)"), start.client.calls("setRunning"));
        assertEquals(Arrays.asList("setConnected(false)"), start.client.calls("setConnected"));
    }

    @Test
    public void theVersionSetsTheCarOnceAndFiltersTheItems() throws Exception {
        run("boot");
        // The items are added after boot and before the version frame, so they are in the list
        // when the car is chosen.
        CarConfigEntity shown = modelItem(0x21);
        CarConfigEntity hidden = modelItem(0x22);
        // The second version string has other numbers, but every expected value comes from the
        // first one: the car is set once and later versions leave it alone.
        run("mcu 266 0 0 MCU-0133-2110-V1-20230101-ABC", "mcu 266 0 0 MCU-0100-3000-V1");

        assertEquals(307, UartManager.boardId);
        assertEquals(0x21, UartManager.portIndex);
        assertEquals(1, UartManager.selection);
        assertEquals("ABC", UartManager.label);
        // Only the item whose models hold the chosen portIndex 0x21 becomes visible, and the 0x22
        // item keeps 0.
        assertEquals(1, shown.visibility);
        assertEquals(0, hidden.visibility);
    }

    @Test
    public void speedIsSentWhileTheEngineRunsAndItsSpeedOnBigChanges() throws Exception {
        run("boot", "mcu 1291 5000 1800", "mcu 1291 6000 1820", "mcu 1291 6000 1900", "mcu 1291 65535 1910",
                "mcu 1291 65535 2000");

        // The speed is the raw value over 100, so 5000 gives 50. Every frame whose speed is not
        // 65535 is sent, including the repeated 6000, and the 65535 frames send no speed at all.
        assertEquals(Arrays.asList("onSpeedChanged(50)", "onSpeedChanged(60)", "onSpeedChanged(60)"),
                start.client.calls("onSpeedChanged"));
        // the engine runs from the first speed on, until a frame without one; 1820 is within 50 of 1800
        assertEquals(Arrays.asList("updateEngineSpeed(1900)", "updateEngineSpeed(1900)"),
                start.client.calls("updateEngineSpeed"));
    }

    @Test
    public void theVoltageIsDecodedFromItsFifteenBits() throws Exception {
        // Nothing is sent for the first two frames. 04 E2 is 0x04E2, which is 1250, so it comes
        // out as 12.5 V. The identical last frame is not sent again.
        run("boot", "mcu 1292 0 0 85 00", "mcu 1292 1 0 05 00", "mcu 1292 0 0 04 E2", "mcu 1292 0 0 04 E2");

        assertEquals(Arrays.asList("updateFuelLevel(12.5, V)"), start.client.calls("updateFuelLevel"));
    }

    @Test
    public void headlightHandbrakeAndTemperatureAreSentWhenTheyChange() throws Exception {
        // The 516 frame is repeated and 517 comes twice with a 267 frame between them, yet
        // setEnabled and setPlaying are each sent once.
        run("boot", "mcu 516 1 0", "mcu 516 1 0", "mcu 517 1 0", "mcu 267 0 0 00 01", "mcu 517 1 0",
                "mcu 1288 0 0 00 19", "mcu 1288 0 0 00 19");
        // The unit is read as frames arrive, so changing the setting mid-test affects only the
        // frames after it. The raw 0x19 is 25, sent as 25.0 ℃ and then as 77.0 ℉ (25 × 1.8 + 32).
        Settings.System.putInt(start.app.getContentResolver(), "TEMPERATURE_UNIT", 1);
        run("mcu 1288 0 0 00 19", "mcu 1288 0 0 00 50");

        assertEquals(Arrays.asList("setEnabled(true)"), start.client.calls("setEnabled"));
        assertEquals(Arrays.asList("setPlaying(true)"), start.client.calls("setPlaying"));
        assertEquals(Arrays.asList("updateFuelRate(25.0, \u2103)", "updateFuelRate(77.0, \u2109)"),
                start.client.calls("updateFuelRate"));
    }

    @Test
    public void radarAndTrackFramesAreScaledPerCar() throws Exception {
        // No version frame has arrived yet, so this radar frame is decoded with the default
        // scaling.
        run("boot", "mcu 1294 0 0 00 05 0A 14 14 01 00 00 00 02");
        assertEquals("onRadarChanged(0, 0, 0, 0, 6, 1, 1, 1, 0, 0, 0, 0, 0, 6, 3, 1)",
                start.client.calls("onRadarChanged").get(0));

        run("mcu 1286 0 0 2C 01 58 02");
        assertEquals("onTrackChanged(360)", start.client.calls("onTrackChanged").get(0));

        // car 0x21 of selection 1: radar distances in cm, steering in tenths of a degree
        run("mcu 266 0 0 MCU-0133-2110-V1", "mcu 1281 35 0 00 FF 80 32", "mcu 1281 41 0 E8 FD");
        // After the version frame the new radar frame is a second call, and only its leading
        // values differ from the first.
        assertEquals("onRadarChanged(1, 0, 6, 3, 6, 1, 1, 1, 0, 0, 0, 0, 0, 6, 3, 1)",
                start.client.calls("onRadarChanged").get(1));
        assertEquals("onTrackChanged(217)", start.client.calls("onTrackChanged").get(1));
    }

    @Test
    public void aCallThatFailsEndsOnlyItsBroadcast() throws Exception {
        run("boot");
        // a client that answers the probe but fails its next two calls
        IBinder failing = new Binder() {
            int failures = 2;

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The probe comes as FIRST_CALL_TRANSACTION and always succeeds, while every other
                // code throws until the failures run out.
                if (code != IBinder.FIRST_CALL_TRANSACTION && failures-- > 0) {
                    throw new RemoteException("busy");
                }
                reply.writeNoException();
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        // Transaction 1 carries the service's interface token and the binder, just as a client
        // registering itself would.
        data.writeInterfaceToken("com.tw.miveza.CarServiceAidl");
        data.writeStrongBinder(failing);
        start.binder.transact(1, data, Parcel.obtain(), 0);
        // The failing client throws on the track and voltage calls. The 516 frame that follows
        // still reaches start.client as setEnabled, so a failure ends only the broadcast it
        // happened in.
        run("mcu 1286 0 0 2C 01 58 02", "mcu 1292 0 0 04 E2", "mcu 516 1 0");

        assertEquals(Arrays.asList("setEnabled(true)"), start.client.calls("setEnabled"));
    }

    @Test
    public void theTrackStaysWithin0To480() throws Exception {
        // Read low byte first, 10 27 is 0x2710 (10000) and F0 D8 is 0xD8F0 (-10000 as a signed
        // 16-bit value). Both lie far outside the range and come out clamped to 480 and 0.
        run("boot", "mcu 1286 0 0 10 27 58 02", "mcu 1286 0 0 F0 D8 58 02");

        assertEquals(Arrays.asList("onTrackChanged(480)", "onTrackChanged(0)"), start.client.calls("onTrackChanged"));
    }
}
