/*
 * Checks reverse handling. A 524 frame starts or ends reverse, and the app then opens a screen
 * chosen by ro.board.platform or manager().model, or asks another app to open one. Reverse only
 * opens once the 267 frame REVERSE_ON has arrived, when persist.camera.reverse does not forbid it,
 * and when a features-19 item exists; bit 2 of the 524 value opens it without asking. The later
 * tests drive the opened screen through its ActivityController: the no-signal warning, the hint
 * bar after a touch, preview after a pause, and the back button.
 */
package com.tw.miveza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.tw.miveza.lrreverse.LRReverseActivity;
import com.tw.miveza.lrreverse.T3L_LRReverseActivity;
import com.tw.miveza.lrreverse.T5_LRReverseActivity;
import com.tw.miveza.lrreverse.T7_LRReverseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReverseCameraTest extends CarTest {
    /**
     * The 267 frame that enables reverse; without it a 524 frame opens nothing.
     */
    static final String REVERSE_ON = "mcu 267 0 0 00 00 00 00 00 00 00 00 00 00 00 00 80";

    void boot(String board) throws Exception {
        // The platform property must be set before boot for the screen to follow it.
        run("prop ro.board.platform " + board, "boot", REVERSE_ON);
    }

    @Test
    public void reverseOpensTheBoardsScreen() throws Exception {
        boot("t3");
        run("mcu 524 1 0");

        assertEquals(Arrays.asList("com.tw.miveza/.lrreverse.T3L_LRReverseActivity"), opened());
        assertTrue(start.activities.get(0).get() instanceof T3L_LRReverseActivity);
        // Opening the screen writes 524 1 back to the MCU, together with a write on 769.
        assertTrue(printed("MCU write ").containsAll(Arrays.asList("MCU write 524 1", "MCU write 769 192 6")));
    }

    @Test
    public void eachBoardHasItsScreen() throws Exception {
        boot("sc8830");
        String[][] boards = {{"sp9853i", "TS9_"}, {"t8", "T8P_"}, {"sp7731e", "TS7_"}, {"sc8830", ""},
                {"t7", "T7_"}, {"mercury", "T5_"}, {"rk3399", null}};
        // mercury and t7 ask the MCU: the car answers 5 to 65523
        run("mcu 65523 5 0");
        for (String[] board : boards) {
            // Each board is opened and closed again, so the next one starts fresh and no screen
            // stays open at the end. rk3399 opens the other app's screen, com.tw.rightview.
            manager().model = board[0];
            run("mcu 524 1 0", "mcu 524 0 0");
        }

        List<String> expected = new ArrayList<>();
        for (String[] board : boards) {
            expected.add(board[1] == null ? "com.tw.rightview/.LRReverseActivity"
                    : "com.tw.miveza/.lrreverse." + board[1] + "LRReverseActivity");
        }
        assertEquals(expected, opened());
        assertEquals(0, start.activities.size());

        manager().model = "ums512";
        // On ums512 reverse sends an open broadcast and starts no activity.
        run("mcu 524 4 0");
        Intent open = shadowOf(start.app).getBroadcastIntents().get(shadowOf(start.app).getBroadcastIntents().size() - 1);
        assertEquals("com.tw.openapk.action.Activity", open.getAction());
        assertEquals("com.tw.rightview_open", open.getStringExtra("open_action"));
    }

    @Test
    public void reverseIsLeftClosedWhenTheCarOrTheCameraSaySo() throws Exception {
        // REVERSE_ON has not been sent yet, so nothing opens.
        run("prop ro.board.platform t3", "boot", "mcu 524 1 0", "mcu 524 0 0");
        assertEquals(0, opened().size());

        run(REVERSE_ON, "prop persist.camera.reverse 0", "mcu 524 1 0", "mcu 524 0 0");
        assertEquals(0, opened().size());
        // A 267 frame with a final byte of 01 also keeps reverse closed.
        run("prop persist.camera.reverse 1",
                "mcu 267 0 0 00 00 00 00 00 00 00 00 00 00 00 00 80 00 00 00 00 00 00 00 01", "mcu 524 1 0", "mcu 524 0 0");
        assertEquals(0, opened().size());
        // bit 2 opens it without asking
        run("mcu 524 4 0");
        assertEquals(1, opened().size());
    }

    @Test
    public void withoutAFeature19ItemReverseOpensNothing() throws Exception {
        boot("t3");
        // Removes the last item, the one with features 19.
        manager().items.remove(manager().items.size() - 1);
        run("mcu 524 4 0");

        assertEquals(0, opened().size());
    }

    @Test
    public void theScreenWarnsWithoutSignalShowsItsBarOnATouchAndClosesWhenReverseEnds() throws Exception {
        boot("sc8830");
        run("mcu 524 4 0");
        LRReverseActivity screen = (LRReverseActivity) start.activities.get(0).get();

        // The warning appears between 4200 and 4400 ms without signal.
        run("wait 4200");
        assertEquals(View.GONE, screen.warningImage.getVisibility());
        run("wait 200");
        assertEquals(View.VISIBLE, screen.warningImage.getVisibility());

        // A touch shows the hint bar, and it hides after 2000 ms.
        run("touch 100 100");
        assertEquals(View.VISIBLE, screen.hintBar.getVisibility());
        run("wait 1900");
        assertEquals(View.VISIBLE, screen.hintBar.getVisibility());
        run("wait 100");
        assertEquals(View.GONE, screen.hintBar.getVisibility());

        // Ending reverse destroys the screen and writes 524 0.
        run("mcu 524 0 0");
        assertTrue(screen.isDestroyed());
        assertEquals(Arrays.asList("MCU write 524 1", "MCU write 524 0"), printed("MCU write 524"));
    }

    /** The board's screen, opened as reverse starts; the car answers 5 to the boards that ask. */
    ActivityController<? extends Activity> open(String board) throws Exception {
        boot("sc8830");
        run("mcu 65523 5 0");
        manager().model = board;
        run("mcu 524 1 0");
        return start.activities.get(0);
    }

    @Test
    public void aScreenPreviewsAgainOnTheTextureItKeptOverAPause() throws Exception {
        ActivityController<? extends Activity> controller = open("sc8830");
        LRReverseActivity screen = (LRReverseActivity) controller.get();
        // Gives the texture view a surface before the pause, so resuming previews on it again.
        screen.textureView.setSurfaceTexture(new SurfaceTexture(false));
        controller.pause().resume();

        assertTrue(shadowOf(screen.camera).isPreviewing());
    }

    @Test
    public void t5WarnsAfterItsRetryAndStartsNoPollWhilePaused() throws Exception {
        ActivityController<? extends Activity> controller = open("mercury");
        T5_LRReverseActivity screen = (T5_LRReverseActivity) controller.get();
        // the decoder reads no signal while the MCU's flag stays on
        run("wait 1000");
        assertEquals(View.GONE, screen.warningImage.getVisibility());
        run("wait 300");
        assertEquals(View.VISIBLE, screen.warningImage.getVisibility());

        // While paused, a 517 frame and a wait leave camera null, so no poll has started.
        controller.pause();
        run("mcu 517 1 0", "wait 1000");
        assertNull(screen.camera);
    }

    @Test
    public void t7AttachesItsSurfaceOnResumeAndStartsNoPollWhilePaused() throws Exception {
        ActivityController<? extends Activity> controller = open("t7");
        T7_LRReverseActivity screen = (T7_LRReverseActivity) controller.get();
        // Resuming attaches the SurfaceView's holder as the camera's preview display.
        controller.pause().resume();
        assertSame(screen.surfaceView.getHolder(), shadowOf(screen.camera).getPreviewDisplay());

        // The screen is paused and torn down before the wait, and the test only requires that
        // nothing throws.
        controller.pause();
        run("mcu 517 1 0");
        controller.stop().destroy();
        run("wait 1000");
    }

    @Test
    public void theBackButtonClosesTheScreen() throws Exception {
        // a forced rotation other than 1 or 2 takes the full layout
        run("prop persist.sf.forcerotation 0");
        boot("sc8830");
        // Bit 2 opens the screen directly, and the first touch shows the bar that holds the back
        // button.
        run("mcu 524 4 0");
        Activity screen = start.activities.get(0).get();
        run("touch 100 100");
        int[] back = new int[2];
        screen.findViewById(R.id.back).getLocationInWindow(back);
        // One pixel inside the back button's top-left corner, in window coordinates.
        run("touch " + (back[0] + 1) + " " + (back[1] + 1));

        assertTrue(screen.isFinishing());
    }
}
