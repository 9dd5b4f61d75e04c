/*
 * Loads the car theme from its APK at boot and checks the result. The items come in theme order
 * with tags parsed into fields, front radar settings are written to Settings.System, and the
 * theme's data requests are written to the MCU on 1281. Where the theme is found depends on the
 * "theme" command and on the APK that placeTestTheme puts at system/etc: with neither, nothing
 * loads, and a malformed value leaves items null while the header's settings and request are still
 * applied.
 */
package com.tw.miveza;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.car.model.CarConfigEntity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThemeTest extends CarTest {

    /**
     * The features of each item, in list order.
     */
    List<Integer> features() {
        List<Integer> result = new ArrayList<>();
        for (CarConfigEntity item : manager().items) {
            result.add(item.features);
        }
        return result;
    }

    /**
     * The first item with these features, or null when none has them.
     */
    CarConfigEntity item(int features) {
        for (CarConfigEntity item : manager().items) {
            if (item.features == features) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theServiceLoadsTheThemesSettingsAndRequestsTheirData() throws Exception {
        run("boot");

        // The two -1 items come first: the key item and the open item.
        assertEquals(Arrays.asList(-1, -1, 60, 67, 5, 76, 77, 8, 9, 11, 13, 15, 19), features());
        assertEquals(0, Settings.System.getInt(start.app.getContentResolver(), "front_Radar_Ioc"));
        // Boot writes the theme's data requests, with command 10 and then the bytes.
        assertEquals(Arrays.asList("MCU write 1281 10 1 03", "MCU write 1281 10 2 01 02"), printed("MCU write 1281"));
        // the theme's log names the line that logged it
        assertTrue(ShadowLog.getLogsForTag("ThemeManager").get(0).msg.contains("(CarService.java:"));
    }

    /** The test theme, always at the system place: the asset cache keeps an APK by its path. */
    void placeTestTheme() throws Exception {
        new File("system/etc").mkdirs();
        // The path is relative to the working directory, and the APK comes from one level above
        // it.
        Files.copy(new File("../test-theme.apk").toPath(), new File("system/etc/CarServiceTheme.apk").toPath());
    }

    @Test
    public void theSdcardThemeGoesBeforeTheSystemOne() throws Exception {
        placeTestTheme();
        run("boot");
        // The 13 items of the default theme are loaded even though a system theme is also present.
        assertEquals(13, manager().items.size());
    }

    @Test
    public void withoutAThemeNothingLoads() throws Exception {
        // Pointing the search elsewhere, with no system theme placed, loads nothing and writes no
        // requests.
        run("theme elsewhere/CarServiceTheme.apk", "boot");
        assertNull(manager().items);
        assertEquals(0, printed("MCU write 1281").size());
    }

    @Test
    public void itemsCarryTheirTags() throws Exception {
        run("boot");

        // Item 0 is the key item, with its down and up bytes and a 3-byte sendType.
        CarConfigEntity key = manager().items.get(0);
        assertArrayEquals(new int[]{1}, key.voiceControlIds);
        assertArrayEquals(new int[]{0x01, 0x01}, key.keyDownType);
        assertArrayEquals(new int[]{0x01, 0x00}, key.keyUpType);
        assertEquals(3, key.sendType.length);
        assertEquals(0x0C, key.dataType_Send);
        assertEquals(0, key.actionType);

        CarConfigEntity open = manager().items.get(1);
        assertEquals(1, open.actionType);
        assertEquals("com.tw.music", open.packageName);
        assertEquals("com.tw.music.MusicActivity", open.activity);
        assertEquals("music", open.bundleKey);
        assertArrayEquals(new String[]{"source", "track"}, open.bundleIntKeys);
        assertArrayEquals(new int[]{1, 3}, open.bundleIntValues);

        // DataN = 0x..: the match byte; DataN = [bits]: the parts in document order
        CarConfigEntity tyre = item(67);
        assertEquals(1281, tyre.dataType_What);
        assertEquals(2, tyre.commandId);
        assertEquals(0x01, tyre.dataMatchValue);
        assertEquals(0, tyre.dataMatchIndex);
        assertArrayEquals(new int[]{1}, tyre.dataIndexes);
        assertArrayEquals(new int[]{-1}, tyre.dataBits.get(1));
        // unitN = 0x..: the unit's match byte; unitN = [bits]: where the unit state is
        assertEquals(0x01, tyre.unitMatchValue);
        assertEquals(0, tyre.unitMatchIndex);
        assertEquals(2, tyre.unitIndex);
        assertArrayEquals(new int[]{0, 1}, tyre.unitBits);
        assertArrayEquals(new String[]{"kpa", "psi", "bar"}, tyre.units);
        assertArrayEquals(new double[]{1, 0.2, 0.01}, tyre.steps, 0);
        assertEquals(300, tyre.upperLimit);
        assertEquals(200, tyre.lowerLimit);

        assertArrayEquals(new int[]{1, 2}, item(60).dataIndexes);
        assertEquals("km/h", item(60).unit);
        assertEquals(0.01, item(60).step, 0);
        assertArrayEquals(new int[]{0, 1, 0, 0}, item(5).entryValues);
    }

    @Test
    public void theSystemThemeStandsInAndAMalformedValueLoadsNoItemsButTheHeader() throws Exception {
        placeTestTheme();
        // The search points elsewhere, so the system theme is used instead. Its malformed value
        // leaves items null, yet the header's front radar settings and its single request (10 1
        // 05) still come through.
        run("theme elsewhere/CarServiceTheme.apk", "boot");

        assertNull(manager().items);
        assertEquals(Arrays.asList("MCU write 1281 10 1 05"), printed("MCU write 1281"));
        assertEquals(1, Settings.System.getInt(start.app.getContentResolver(), "front_Radar_Ioc"));
        assertEquals(0x0B, Settings.System.getInt(start.app.getContentResolver(), "Front_Radar_Ioc_Send_ID"));
        assertEquals("0x01", Settings.System.getString(start.app.getContentResolver(), "Front_Radar_Ioc_Send_Data_Down"));
        assertEquals(2, Settings.System.getInt(start.app.getContentResolver(), "Front_Radar_Ioc_Receive_Data_ID"));
    }
}
