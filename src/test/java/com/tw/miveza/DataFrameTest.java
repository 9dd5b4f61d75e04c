/*
 * Checks how MCU data frames are decoded through the theme's items into client calls. A frame must
 * match an item's command and match byte. The item's unit bits then pick the unit, start and step,
 * and the result is sent only when it changes. Further tests cover limit alarms and their reset,
 * the switch table, and the maintenance countdown read from Settings. CarInfoUtils' value, unit
 * and duration helpers are called directly with hand-built items. The last test registers clients
 * that always throw and shows that one broadcast removes them.
 */
package com.tw.miveza;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Test;

import java.util.Arrays;

import app.car.model.CarConfigEntity;
import app.car.util.CarInfoUtils;
import app.carinfo.callback.CarInfoBroadcaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DataFrameTest extends CarTest {
    /**
     * One day in milliseconds, used both for maintenance dates and for splitDuration.
     */
    static final long DAY_MS = 24L * 3600L * 1000L;

    void setting(String name, long value) {
        // Writes a long into Settings.System, where the app reads its user settings; the app reads
        // them when a frame arrives.
        Settings.System.putLong(start.app.getContentResolver(), name, value);
    }

    @Test
    public void aFrameReachesTheClientAsTheItemsReading() throws Exception {
        run("boot", "mcu 1281 1 0 00 13 88");

        // The speed item reads bytes 1 and 2 at a step of 0.01, so 0x1388 (5000) comes out as 50.0
        // km/h.
        assertEquals(Arrays.asList("updateSpeed(50.0, km/h)"), start.client.calls("updateSpeed"));
    }

    @Test
    public void theMatchByteAndTheUnitSelectorGateTheDecoding() throws Exception {
        // The first frame's byte 0 is 2, not the tyre item's match value 0x01. The second frame
        // has command 9, not the item's 2. Neither is decoded.
        run("boot", "mcu 1281 2 0 02 FA 01", "mcu 1281 9 0 01 FA 01");
        assertEquals(0, start.client.calls("updateTirePressure").size());

        // byte 0 = 1 matches both; bits 0-1 of byte 2 pick the unit: 1 is psi, at 0.2 a step
        run("mcu 1281 2 0 01 FA 01");
        // 0xFA is 250, and at 0.2 a step it comes out as 50.0 psi.
        assertEquals(Arrays.asList("updateTirePressure(50.0, psi)"), start.client.calls("updateTirePressure"));
        // The identical frame is not sent a second time.
        run("mcu 1281 2 0 01 FA 01");
        assertEquals(1, start.client.calls("updateTirePressure").size());
    }

    @Test
    public void tyreAlarmsAreSetAndReset() throws Exception {
        // With the unit bits at 0 the reading is kPa at a step of 1. 0x96 (150 kPa) is under the
        // lower limit of 200 and raises the alarm, and 0xFA (250 kPa) lies inside 200 to 300 and
        // clears it.
        run("boot", "mcu 1281 2 0 01 96 00");
        assertEquals("setDimensions(1, 1)", last("setDimensions"));
        run("mcu 1281 2 0 01 FA 00");
        assertEquals("setDimensions(0, 0)", last("setDimensions"));
        // 250 psi is over the high limit; the user's limit replaces the theme's
        setting("TPMS_UP", 1800);
        run("mcu 1281 2 0 01 FA 01");
        assertEquals("setDimensions(0, 0)", last("setDimensions"));
        // Lowering TPMS_UP to 300 makes the next reading raise an alarm, reported as (1, 2), which
        // differs from the low alarm's (1, 1).
        setting("TPMS_UP", 300);
        run("mcu 1281 2 0 01 FB 01");
        assertEquals("setDimensions(1, 2)", last("setDimensions"));
    }

    @Test
    public void aTemperatureAlarmIsResetBelowItsLimit() throws Exception {
        // TEMP_UP is set before boot, and 100 is the limit for the retagged item below.
        setting("TEMP_UP", 100);
        run("boot");
        // Retags the tyre item (features 67) as 84, so the same frames now go through the
        // temperature alarm.
        for (CarConfigEntity item : manager().items) {
            if (item.features == 67) {
                item.features = 84;
            }
        }
        run("mcu 1281 2 0 01 96 00");
        // 0x96 (150) is over the limit of 100 and raises the alarm, and 0x32 (50) is under it and
        // clears it.
        assertEquals("setDimensions(2, 2)", last("setDimensions"));
        run("mcu 1281 2 0 01 32 00");
        assertEquals("setDimensions(0, 0)", last("setDimensions"));
    }

    String last(String method) {
        // The last recorded call of the method; it throws when there was none.
        return start.client.calls(method).get(start.client.calls(method).size() - 1);
    }

    @Test
    public void switchesGoThroughTheirTable() throws Exception {
        run("boot", "mcu 1281 3 0 00 01", "mcu 1281 3 0 00 02");

        // A raw 1 gives true and a raw 2 gives false, through the item's table rather than the raw
        // value itself.
        assertEquals(Arrays.asList("setAvailable(true)", "setAvailable(false)"), start.client.calls("setAvailable"));
    }

    @Test
    public void maintenanceSendsTheRemainingMileageInTheUsersUnitAndTheRemainingTime() throws Exception {
        setting("MA_SWITCH", 1);
        setting("MA_LEFT_MILEAGE", 10000);
        setting("MA_OPEN_CURRENT_MILEAGE", 5000);
        setting("MA_LEFT_TIME", 14);
        setting("MA_OPEN_CURRENT_TIME", System.currentTimeMillis() - 5 * DAY_MS);
        // 0x2EE0 is 12000, so the remaining mileage is 10000 - (12000 - 5000) = 3000 km.
        run("boot", "mcu 1281 4 0 00 00 2E E0");
        // With DISTANCE_UNIT 1 the next reading is in miles: 0x2EE1 leaves 2999 km, which is 2999
        // × 0.621371 ≈ 1863.4916 mi.
        setting("DISTANCE_UNIT", 1);
        run("mcu 1281 4 0 00 00 2E E1");

        assertEquals(Arrays.asList("updateYawRate(3000.0, KM)", "updateYawRate(1863.4916, MI)"), start.client.calls("updateYawRate"));
        // 14 months of 30 days less 5 days: 1 year, 1 month and 25 days
        assertEquals("setName(1年1个月25天)", last("setName"));
    }

    @Test
    public void readingsComeFromTheDecodedPartsAndTheUnitsTables() {
        CarConfigEntity item = new CarConfigEntity();
        // Entry 3 takes bits 0 to 3 of 0x0F and entry 4 takes the whole of 0xFE (-1 means all
        // bits).
        item.dataIndexes = new int[]{3, 4};
        item.dataBits.put(3, new int[]{0, 3});
        item.dataBits.put(4, new int[]{-1});
        item.values = new int[]{0x0F, 0xFE};
        item.start = -40;
        item.step = 0.5;
        item.unit = "\u2103";
        // 4 bits then 8 bits: 0xFFE is 4094
        assertEquals(2007, CarInfoUtils.getValue(item), 0);
        assertEquals("\u2103", CarInfoUtils.getUnit(item));
        item.convert = 1;
        assertEquals(-41, CarInfoUtils.getValue(item), 0);

        item.units = new String[]{"\u2103", "\u2109"};
        item.starts = new double[]{0, 32};
        item.steps = new double[]{1, 1.8};
        item.converts = new int[]{0, 0};
        // unitState 1 indexes units, starts and steps directly, so the result is 32 + 4094 × 1.8
        // in ℉.
        item.unitState = 1;
        assertEquals(32 + 4094 * 1.8, CarInfoUtils.getValue(item), 0.01);
        assertEquals("\u2109", CarInfoUtils.getUnit(item));
        // with UnitValues the unit state names the entry
        item.unitValues = new int[]{4, 7};
        item.unitState = 4;
        // State 4 is unitValues[0], so entry 0 applies: start 0, step 1, ℃.
        assertEquals(4094, CarInfoUtils.getValue(item), 0);
        assertEquals("\u2103", CarInfoUtils.getUnit(item));
    }

    @Test
    public void durationsSplitIntoDaysMonthsAndYears() {
        // The result is days, months and years, with 30-day months and 12-month years: 400 days =
        // 360 + 30 + 10.
        assertArrayEquals(new int[]{10, 1, 1}, CarInfoUtils.splitDuration(400 * DAY_MS));
        // Even a single millisecond counts as one day.
        assertArrayEquals(new int[]{1, 0, 0}, CarInfoUtils.splitDuration(1));
        // A negative duration gives all zeros.
        assertArrayEquals(new int[]{0, 0, 0}, CarInfoUtils.splitDuration(-DAY_MS));
    }

    @Test
    public void clientsThatFailAreDropped() throws Exception {
        run("boot");
        // Two clients whose every transaction throws are registered next to start.client, making
        // three callbacks.
        for (int i = 0; i < 2; i++) {
            IBinder failing = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    throw new IllegalStateException("gone");
                }
            };
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.tw.miveza.CarServiceAidl");
            data.writeStrongBinder(failing);
            start.binder.transact(1, data, Parcel.obtain(), 0);
        }
        assertEquals(3, CarInfoBroadcaster.getInstance().callbacks.getRegisteredCallbackCount());

        run("mcu 1281 1 0 00 13 88");
        // The first broadcast drops both failing clients and keeps start.client.
        assertEquals(1, CarInfoBroadcaster.getInstance().callbacks.getRegisteredCallbackCount());
    }
}
