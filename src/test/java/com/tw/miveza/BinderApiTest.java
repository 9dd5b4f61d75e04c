/*
 * Checks the service's binder codes end to end through the start. Each test boots, feeds MCU
 * frames and call commands through run, and compares the printed reply lines, MCU writes and the
 * client's recorded callbacks.
 */
package com.tw.miveza;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.carinfo.callback.CarInfoBroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BinderApiTest extends CarTest {

    String reply(int code) {
        // Returns the latest reply line for the code; a code that was never answered makes get(-1)
        // throw.
        return printed("reply " + code + ": ").get(printed("reply " + code + ": ").size() - 1);
    }

    @Test
    public void aRegisteredClientReadsTheSpeed() throws Exception {
        // boot registers the client through code 1 before the frame arrives.
        run("boot", "mcu 1291 5000 1800", "call 18");

        assertEquals("reply 18: [50, 0]", reply(18));
    }

    @Test
    public void unregisteringStopsCallbacksAndSpeedReporting() throws Exception {
        run("boot", "call 2");
        assertEquals(0, CarInfoBroadcaster.getInstance().callbacks.getRegisteredCallbackCount());
        // Boot's registration made the first 1291 write, as the getter test's list shows, so index
        // 1 is the write that follows call 2.
        assertEquals("MCU write 1291 0 0", printed("MCU write 1291").get(1));

        run("mcu 1291 5000 1800");
        assertEquals(Collections.emptyList(), start.client.calls("onSpeedChanged"));
    }

    @Test
    public void requestDataResendsEveryState() throws Exception {
        run("boot", "mcu 1292 0 0 05 00", "mcu 1281 1 0 00 13 88", "mcu 524 2 0", "mcu 516 1 0");
        // Clearing the record leaves only what call 3 resends.
        start.client.calls.clear();
        run("call 3");

        assertEquals(Arrays.asList("updateFuelLevel(12.8, V)"), start.client.calls("updateFuelLevel"));
        assertEquals(Arrays.asList("setEnabled(true)"), start.client.calls("setEnabled"));
        assertEquals(Arrays.asList("updateSpeed(50.0, km/h)"), start.client.calls("updateSpeed"));
        assertEquals(Arrays.asList("setCode(2)"), start.client.calls("setCode"));
        assertEquals(Arrays.asList("setRunning(true)"), start.client.calls("setRunning"));
        // The parenthesis keeps other names that start with setState out of the count.
        assertEquals(2, start.client.calls("setState(").size());
        assertEquals(4, printed("MCU write 1281 10").size());
    }

    @Test
    public void code37GivesTheTyresAndTheirUnitIndex() throws Exception {
        run("boot", "call 37");
        // Before any tyre frame the reply already has its five values; each later frame changes
        // the first value and the trailing index together.
        assertEquals("reply 37: [0.0, -1.0, -1.0, -1.0, 1.0]", reply(37));

        run("mcu 1281 2 0 01 96 00", "call 37");
        assertEquals("reply 37: [150.0, -1.0, -1.0, -1.0, 1.0]", reply(37));
        run("mcu 1281 2 0 01 FA 01", "call 37");
        assertEquals("reply 37: [50.0, -1.0, -1.0, -1.0, 0.0]", reply(37));
        run("mcu 1281 2 0 01 FA 02", "call 37");
        assertEquals("reply 37: [2.0, -1.0, -1.0, -1.0, 2.0]", reply(37));
    }

    @Test
    public void code58GivesTheRadarInTheCallbacksOrder() throws Exception {
        run("boot", "mcu 1287 0 0 00 01 02 03 0A 09 08 07 06 0A", "call 58");

        String order = "10, 9, 8, 7, 0, 0, 0, 0, 4, 3, 2, 1, 0, 0, 0, 0";
        assertEquals("reply 58: [" + order + "]", reply(58));
        // The reply and the callback carry the same sixteen values in the same order.
        assertEquals(Arrays.asList("onRadarChanged(" + order + ")"), start.client.calls("onRadarChanged"));
    }

    @Test
    public void speedReportingIsSwitchedByTheGetters() throws Exception {
        run("boot", "call 46", "call 47", "call 59", "call 19");

        // There is one write per step: boot's registration, then codes 46, 47, 59 and 19 in turn,
        // so only code 47 writes 0 0.
        assertEquals(Arrays.asList("MCU write 1291 3 0", "MCU write 1291 0 0", "MCU write 1291 3 0",
                "MCU write 1291 3 0", "MCU write 1291 3 0"), printed("MCU write 1291"));
        assertEquals("reply 59: 240", reply(59));
    }

    @Test
    public void otherCodesGoToTheBinderAndTheDescriptorIsAnswered() throws Exception {
        run("boot", "call 99", "call 1598968902", "call 6");

        // Code 99 is not handled by the binder; 1598968902 is IBinder.INTERFACE_TRANSACTION and
        // gets the descriptor; code 6 is read as a normal reply.
        assertEquals("reply 99: not handled", reply(99));
        assertEquals("reply 1598968902: com.tw.miveza.CarServiceAidl", reply(1598968902));
        assertTrue(reply(6).endsWith(" -1"));
    }
}
