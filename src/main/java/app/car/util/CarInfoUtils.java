/*
 * Decodes config items into numbers and units, and turns car readings into the user's chosen units
 * and into on-screen scales. getValue and getUnit both go through getUnitIndex, so an item's unit
 * state picks the same entry of its Starts, Steps, Converts and Units tables. The unit getters and
 * converters read Settings.System integers through getSetting. A missing key gives -1, which reads
 * as KM, KM/H, ℃ and kpa. The steering and radar helpers map raw readings onto fixed ranges,
 * clamping them to the track or scaling them to levels.
 */
package app.car.util;

import android.content.Context;
import android.provider.Settings;

import app.car.model.CarConfigEntity;

/**
 * Readings of config items and the user's unit settings. Settings.System keys: DISTANCE_UNIT
 * (0 KM, 1 MI; speeds follow it), TEMPERATURE_UNIT (0 ℃, 1 ℉), PRESSURE_UNIT (0 psi, 1 kpa, 2 bar).
 */
public class CarInfoUtils {

    /**
     * One day in milliseconds, 86,400,000, the unit that splitDuration rounds up to.
     */
    static final long DAY_MS = 24L * 3600L * 1000L;

    /**
     * A comma-separated list from a config value, each entry trimmed. For example, " 0, 1" gives
     * {"0", "1"}.
     */
    public static String[] splitValues(Context context, String text) {
        // split drops trailing empty entries before trimming, so "0,1," gives {"0", "1"} while "0,
        // " gives {"0", ""}; an empty text gives one empty entry.
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Start + raw * Step, where raw joins the decoded parts (values, in DataN order) with the first
     * part highest, each part as wide as its bit range. Convert 1 reads raw as signed. With
     * per-unit tables (Starts, Steps, Converts), the unit state picks the entry. 0 before the
     * item has data.
     */
    public static float getValue(CarConfigEntity item) {
        if (item.values == null) {
            return 0;
        }
        // raw collects the parts big-endian in a long, and bits holds their total width, which the
        // sign step needs; past 64 bits in total, the highest bits are shifted out.
        long raw = 0;
        int bits = 0;
        for (int j = 0; j < item.values.length; j++) {
            // Without DataN indexes, every part is taken as a full byte.
            int[] range = item.dataIndexes == null ? null : item.dataBits.get(item.dataIndexes[j]);
            // A missing range, or one starting at -1, means 8 bits; a single bit number means 1
            // bit; a pair spans both ends inclusive, so {7, 4} and {4, 7} both give 4.
            int width = range == null || range.length == 0 || range[0] == -1 ? 8
                    : range.length == 1 ? 1 : Math.abs(range[1] - range[0]) + 1;
            // Example: values {0x01, 0x2C} at 8 bits each give raw 0x012C = 300, and with Start 0
            // and Step 0.1 the result is 30.0.
            raw = raw << width | item.values[j];
            bits += width;
        }
        int index = getUnitIndex(item);
        // An index outside a table, including -1 from getUnitIndex, falls back to the item's
        // single Start, Step or Convert.
        double start = item.starts != null && index >= 0 && index < item.starts.length ? item.starts[index] : item.start;
        double step = item.steps != null && index >= 0 && index < item.steps.length ? item.steps[index] : item.step;
        int convert = item.converts != null && index >= 0 && index < item.converts.length ? item.converts[index] : item.convert;
        // This is two's complement over the total width: for one 8-bit part 0xFF, raw 255 is at
        // least 128, so it becomes 255 - 256 = -1.
        if (convert == 1 && bits > 0 && raw >= 1L << (bits - 1)) {
            raw -= 1L << bits;
        }
        return (float) (start + raw * step);
    }

    /**
     * The unit of the item's unit state from its Units table, or its Unit.
     */
    public static String getUnit(CarConfigEntity item) {
        int index = getUnitIndex(item);
        // An index outside Units, including -1, falls back to Unit.
        return item.units != null && index >= 0 && index < item.units.length ? item.units[index] : item.unit;
    }

    /**
     * The per-unit table entry for the item's unit state: the position of that state in
     * UnitValues, or the state itself without UnitValues (-1 when it matches none).
     */
    static int getUnitIndex(CarConfigEntity item) {
        // Example: without UnitValues, state 1 selects entry 1; with UnitValues {2, 0}, state 0
        // selects entry 1 and state 1 gives -1.
        if (item.unitValues == null) {
            return item.unitState;
        }
        for (int i = 0; i < item.unitValues.length; i++) {
            if (item.unitValues[i] == item.unitState) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first two decoded values, 0 where the item has fewer.
     */
    public static int[] getIntPair(CarConfigEntity item) {
        int[] values = item.values;
        // Example: values {7} give {7, 0}; values past the second are ignored.
        return new int[]{values.length > 0 ? values[0] : 0, values.length > 1 ? values[1] : 0};
    }

    public static String getDistanceUnit(Context context) {
        return getSetting(context, "DISTANCE_UNIT") == 1 ? "MI" : "KM";
    }

    public static String getSpeedUnit(Context context) {
        return getSetting(context, "DISTANCE_UNIT") == 1 ? "MPH" : "KM/H";
    }

    public static String getTemperatureUnit(Context context) {
        return getSetting(context, "TEMPERATURE_UNIT") == 1 ? "\u2109" : "\u2103";
    }

    public static String getPressureUnit(Context context) {
        // 1 and any other value, including -1 when the key is unset, fall through to kpa.
        switch (getSetting(context, "PRESSURE_UNIT")) {
            case 0:
                return "psi";
            case 2:
                return "bar";
            default:
                return "kpa";
        }
    }

    /**
     * Kilometres in the user's distance unit.
     */
    public static float convertDistance(float km, Context context) {
        // Example: 100 km becomes about 62.14 when DISTANCE_UNIT is 1; otherwise km is returned
        // unchanged.
        return getSetting(context, "DISTANCE_UNIT") == 1 ? km * 0.621371f : km;
    }

    /**
     * km/h in the user's speed unit.
     */
    public static float convertSpeed(float kmh, Context context) {
        // The same key and the same factor apply, since km to miles and km/h to mph scale alike.
        return convertDistance(kmh, context);
    }

    /**
     * Degrees Celsius in the user's temperature unit.
     */
    public static float convertTemperature(float celsius, Context context) {
        // Example: 20 ℃ becomes 20 * 9 / 5 + 32 = 68 ℉ when TEMPERATURE_UNIT is 1.
        return getSetting(context, "TEMPERATURE_UNIT") == 1 ? celsius * 9 / 5 + 32 : celsius;
    }

    public static long getLongSetting(Context context, String name, long def) {
        return Settings.System.getLong(context.getApplicationContext().getContentResolver(), name, def);
    }

    static int getSetting(Context context, String name) {
        // -1 marks an unset key; the getters test only for 1 (or 0 and 2 for pressure), so an
        // unset key takes their default branch.
        return Settings.System.getInt(context.getApplicationContext().getContentResolver(), name, -1);
    }

    /**
     * A remaining time as {days, months, years}, with months of 30 days and years of 12 months;
     * a part day counts as a day, and a time that has passed as none. For example, 400 days give
     * {10, 1, 1}.
     */
    public static int[] splitDuration(long ms) {
        // This is ceiling division: 1 ms counts as 1 day and exactly 30 days gives {0, 1, 0}; zero
        // or negative ms gives {0, 0, 0}.
        long days = ms <= 0 ? 0 : (ms + DAY_MS - 1) / DAY_MS;
        long months = days / 30;
        return new int[]{(int) (days % 30), (int) (months % 12), (int) (months / 12)};
    }

    /**
     * The track, 0..480 with 240 straight ahead, for a steering angle out of its full lock.
     */
    public static int computeTrack(int angle, int fullLock) {
        // fullLock must not be 0. Division truncates toward zero, so with fullLock 540 an angle of
        // 270 gives 240 + 120 = 360 and -1 gives 240; angles past the lock are clamped.
        return clampTrack(240 + angle * 240 / fullLock);
    }

    /**
     * The track for a steering angle in tenths of a degree, full lock at 540 degrees.
     */
    public static int convertSteeringAngle(int angle) {
        // Example: 2700 (270°) gives 240 + 120 = 360; 5400 and -5400 reach 480 and 0.
        return clampTrack(240 + angle * 240 / 5400);
    }

    static int clampTrack(int track) {
        return track > 480 ? 480 : (track < 0 ? 0 : track);
    }

    /**
     * A radar distance in cm (0xFF: nothing seen) as a level 1 (nearest) to 11, 0 for nothing.
     */
    public static int convertRadarDistance(byte distance) {
        // The mask reads the byte as unsigned, 0..255; 0 gives level 1, 254 gives 254 * 11 / 255 +
        // 1 = 11, and 0xFF gives 0.
        return toRadarLevel(distance & 0xff, 0xff);
    }

    /**
     * A radar step 1 (nearest) to 4 as a level 1 to 11, 0 for none (0 or out of range).
     */
    public static int convertRadarLevel(byte step) {
        // Steps 1 to 4 give levels 1, 3, 6 and 9; for example, step 2 is 1 * 11 / 4 + 1 = 3. Step
        // 5 and above reach the limit and give 0, as do 0 and negative bytes.
        return step < 1 ? 0 : toRadarLevel(step - 1, 4);
    }

    /**
     * A radar range 0 (nearest) to 99 as a level 1 to 11, 0 for nothing seen (100 and up).
     */
    public static int convertRadarRange(int range) {
        // Example: 0 gives 1, 50 gives 50 * 11 / 100 + 1 = 6, and 99 gives 11.
        return toRadarLevel(range, 100);
    }

    /**
     * value below limit as a level 1 to 11, 0 at or above limit, as CarInfoManager.scaleValue.
     */
    static int toRadarLevel(int value, int limit) {
        // For value 0..limit-1, integer division keeps value * 11 / limit within 0..10, so levels
        // stay 1..11.
        return value < limit ? value * 11 / limit + 1 : 0;
    }
}
