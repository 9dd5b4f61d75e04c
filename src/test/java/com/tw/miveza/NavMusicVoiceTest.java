/*
 * Covers what the app sends outward. Navigation broadcast fields go to the MCU as writes on 1298,
 * but only the fields that the latest 1298 flag frame enables. Music metadata and road names
 * become UART packets once the UART property is set and the service has started. Voice commands
 * run the matching item, which either writes key frames on 1281 or opens an app. showItem is also
 * driven directly to check how an item's extras are built into the launch Intent.
 */
package com.tw.miveza;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.car.model.CarConfigEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavMusicVoiceTest extends CarTest {

    @Test
    public void navigationFieldsGoToTheMcuByTheirFlags() throws Exception {
        // The flag frame comes first, so the broadcast is filtered by it.
        run("boot", "mcu 1298 0 0 07 06 00 00 00 00",
                "broadcast AUTONAVI_STANDARD_BROADCAST_SEND EXTRA_STATE=8 TYPE=1 CUR_ROAD_NAME=Main NEXT_ROAD_NAME=Ring"
                        + " CAMERA_DIST=300 CAMERA_TYPE=2 NEW_ICON=4");

        // Each write holds a field number, a byte count and the bytes. Texts are UTF-16
        // big-endian, so "Main" takes 8 bytes, and numbers go low byte first, so 300 is 2C 01.
        // NEW_ICON is written nowhere because its flag is off.
        assertEquals(Arrays.asList("MCU write 1298 255", "MCU write 1298 0 1 01", "MCU write 1298 1 1 01",
                "MCU write 1298 2 8 00 4D 00 61 00 69 00 6E", "MCU write 1298 3 8 00 52 00 69 00 6E 00 67",
                "MCU write 1298 10 2 2C 01", "MCU write 1298 11 1 02"), printed("MCU write 1298 "));
    }

    @Test
    public void withoutFlagsOrWithOthersOnlyTheirFieldsAreSent() throws Exception {
        run("boot", "broadcast AUTONAVI_STANDARD_BROADCAST_SEND TYPE=1",
                "mcu 1298 0 0 02 00 00 00 00 20", "broadcast AUTONAVI_STANDARD_BROADCAST_SEND EXTRA_STATE=9 TYPE=1 CUR_ROAD_NAME=A");

        // Across both broadcasts only these writes appear. The second broadcast sends just field 0
        // and its one-letter road name, "A" as 00 41.
        assertEquals(Arrays.asList("MCU write 1298 255", "MCU write 1298 0 1 00", "MCU write 1298 2 2 00 41"),
                printed("MCU write 1298"));
    }

    @Test
    public void numbersAndTextsGoWithTheirByteCounts() throws Exception {
        // flags: SAPA_DIST, ROUTE_REMAIN_TIME_STRING, NEXT_NEXT_TURN_ICON, SEG_ASSISTANT_ACTION
        run("boot", "mcu 1298 0 0 08 00 00 50 00 04", "broadcast AUTONAVI_STANDARD_BROADCAST_SEND SAPA_DIST=300"
                + " ROUTE_REMAIN_TIME_STRING=1h NEXT_NEXT_TURN_ICON=5 SEG_ASSISTANT_ACTION=2");

        // The two-character time "1h" needs 4 bytes, 00 31 00 68.
        assertEquals(Arrays.asList("MCU write 1298 255", "MCU write 1298 4 2 2C 01", "MCU write 1298 29 4 00 31 00 68",
                "MCU write 1298 31 1 05", "MCU write 1298 43 1 02"), printed("MCU write 1298"));
    }

    @Test
    public void musicAndRoadNamesGoToTheUartService() throws Exception {
        // The wait lets the UART open before the broadcasts, which are then sent as packets.
        run("prop car.infoservcie.uart true", "boot", "wait 5000",
                "broadcast com.tw.music.info musicaArtist=Ab musicAlbum=C", "mcu 40704 3 133 Rd");

        assertEquals(Arrays.asList("UART open /dev/ttyS2 at 115200", "UART setReceiver"), printed("UART ").subList(0, 2));
        // After the A5 header and a type byte (02 artist, 03 album, 01 song), the length comes low
        // byte first, then the text in UTF-16 little-endian: "Ab" is 04 00 41 00 62 00.
        assertEquals(Arrays.asList("UART packet A5 00 00 00 02 23 04 00 41 00 62 00",
                "UART packet A5 00 00 00 03 23 02 00 43 00", "UART packet A5 00 00 00 01 23 04 00 52 00 64 00"),
                printed("UART packet"));
        assertEquals("Rd", manager().musicInfo.getSongName());
        assertEquals(1, manager().musicInfo.playState);
        assertEquals(5, manager().musicInfo.progress);

        // Incoming UART bytes are only logged as hex under LS123.
        start.uart.receive(new byte[]{0x0A, (byte) 0xFF});
        assertEquals("onUartDataUpdate:  0A FF", ShadowLog.getLogsForTag("LS123").get(ShadowLog.getLogsForTag("LS123").size() - 1).msg);
    }

    @Test
    public void aLongPacketCarriesItsLengthInTwoBytes() throws Exception {
        run("prop car.infoservcie.uart true", "prop persist.tw.uart.ttys /dev/ttyS9", "boot", "wait 5000");
        // 150 characters need 300 bytes, so the length is 2C 01.
        String artist = new String(new char[150]).replace('\0', 'x');
        run("broadcast com.tw.launcher.musicinfo msg_Artist=" + artist);

        String packet = printed("UART packet").get(0);
        assertTrue(packet.startsWith("UART packet A5 00 00 00 02 23 2C 01 78 00 78 00"));
        // 8 header bytes plus 300 text bytes; the two words "UART packet" are not counted.
        assertEquals(8 + 300, packet.split(" ").length - 2);
        // persist.tw.uart.ttys picks the device instead of the default /dev/ttyS2.
        assertEquals(1, printed("UART open /dev/ttyS9 at 115200").size());
    }

    @Test
    public void voiceCommandsSendKeysAndOpenApps() throws Exception {
        run("boot");
        // a car item before the voice items
        manager().items.add(0, manager().items.remove(manager().items.size() - 1));
        // Voice code 1 writes key down (01 01) and then key up (01 00), padded with zero to the
        // item's 3-byte sendType. Code 2 opens music, and so does the 1281 frame with command 9.
        run("call 62 1 0", "call 62 2 0", "mcu 1281 9 0 21");

        assertEquals(Arrays.asList("MCU write 1281 12 3 01 01 00", "MCU write 1281 12 3 01 00 00"),
                printed("MCU write 1281 12"));
        assertEquals(Arrays.asList("com.tw.music/.MusicActivity Bundle[{music=Bundle[{source=1, track=3}]}]",
                "com.tw.music/.MusicActivity Bundle[{music=Bundle[{source=1, track=3}]}]"), opened());
    }

    CarConfigEntity keyItem(int code) {
        // Builds a key item sent on 0x0D and puts it first in the list, ahead of the theme's
        // items; the four sendType entries make every write 4 bytes long.
        CarConfigEntity item = new CarConfigEntity();
        item.voiceControlIds = new int[]{code};
        item.sendType = new int[4];
        item.keyDownType = new int[]{0x02, 0x11};
        item.keyUpType = new int[]{0x02, 0x10};
        item.dataType_Send = 0x0D;
        manager().items.add(0, item);
        return item;
    }

    @Test
    public void keyFramesAreDownThenUpOrTheSendDataAlone() throws Exception {
        run("boot");
        CarConfigEntity twoCodes = keyItem(7);
        twoCodes.voiceControlIds = new int[]{7, 8};
        keyItem(9).sendData = new int[]{0x05, 0x06, 0x07};
        // With two codes, the first sends the down frame and the second the up frame, one write
        // each. The item with sendData sends just that data, padded to 4 bytes.
        run("call 62 7 0", "call 62 8 0", "call 62 9 0");

        assertEquals(Arrays.asList("MCU write 1281 13 4 02 11 00 00", "MCU write 1281 13 4 02 10 00 00",
                "MCU write 1281 13 4 05 06 07 00"), printed("MCU write 1281 13"));
    }

    /**
     * Shows a hand-built item for the music activity and returns the Intent that was started, or
     * null when none was.
     */
    Intent show(String key, String[] labels, int[] ints, String[] strings) {
        CarConfigEntity item = new CarConfigEntity();
        item.packageName = "com.tw.music";
        item.activity = "com.tw.music.MusicActivity";
        item.bundleKey = key;
        item.bundleIntKeys = labels;
        item.bundleIntValues = ints;
        item.bundleStringValues = strings;
        manager().showItem(item);
        return shadowOf(start.app).getNextStartedActivity();
    }

    @Test
    public void extrasAreIntsOrStringsUnderTheBundleKeyOrPlain() throws Exception {
        run("boot");
        String[] labels = {"a", "b"};

        // With a bundle key, the int values go into a nested bundle under that key, each by its
        // label.
        Bundle ints = show("key", labels, new int[]{1, 2}, null).getBundleExtra("key");
        assertEquals(2, ints.getInt("b"));
        // Without a bundle key, the strings become plain extras on the Intent.
        Intent plain = show(null, labels, null, new String[]{"x", "y"});
        assertEquals("com.tw.music/.MusicActivity", plain.getComponent().flattenToShortString());
        assertEquals("y", plain.getStringExtra("b"));
        // a list that does not fit the keys gives an empty bundle
        assertTrue(show(null, labels, new int[]{1}, null).getExtras().isEmpty());
    }
}
