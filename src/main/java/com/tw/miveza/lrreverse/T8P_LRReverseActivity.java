/*
 * Shows a camera preview for an auxiliary video input and keeps it in step with a signal flag and
 * a polled status. onCreate picks a layout, attaches the surface callbacks and takes the
 * UartManager instance. onResume sends fixed writes, registers the handler, opens camera 0 and
 * calls refreshSignal. The handler stores the flag from message 517, finishes on message 524 and
 * runs a 100 ms self-rescheduling poll whose write(0x9f1d) result switches the preview through
 * setPreview. onPause stops the poll and releases the camera, and onDestroy unregisters the
 * handler and closes twUtil.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.tw.john.TWUtil;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uart.util.UartManager;

import com.tw.miveza.R;

public class T8P_LRReverseActivity extends Activity implements SurfaceHolder.Callback {
    public UartManager twUtil = null;
    public Camera camera = null;
    public SurfaceView previewView = null;
    public ImageView warningImage;
    public RelativeLayout overlay;
    /**
     * Counts poll ticks since refreshSignal last reset it. A tick that finds a signal does not
     * reset it, so after the tenth tick any tick without a signal shows the warning at once.
     */
    public int noSignalCount = 0;
    /**
     * Last signal flag carried by message 517. refreshSignal acts on it.
     */
    public boolean hasSignal = false;
    /**
     * Defaults used by the touch scaling until surfaceChanged reports the real surface size.
     */
    public int surfaceWidth = 1024;
    public int surfaceHeight = 600;
    /**
     * Set to true even when camera is null, so later setPreview(true) calls do nothing until
     * setPreview(false) clears it.
     */
    public boolean previewRunning = false;
    /**
     * True between onResume and onPause. Message 517 checks it before refreshing.
     */
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int forcerotation = SystemProperties.getInt("persist.sf.forcerotation", 2);
        int swrotation = SystemProperties.getInt("ro.sf.rotation", 0);
        // A rotation of 90 or 270, or a forced value of 1, selects the _720 layout. A rotation of
        // 0 or 180 with any other forced value keeps the default layout.
        if (forcerotation == 1 || (swrotation != 0 && swrotation != 180))
            setContentView(R.layout.ts9_lrreverse_720);
        else
            setContentView(R.layout.ts9_lrreverse);

        warningImage = (ImageView) findViewById(R.id.warning_image);

        previewView = (SurfaceView) findViewById(R.id.surface_view);
        SurfaceHolder holder = previewView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        overlay = (RelativeLayout) findViewById(R.id.hb);

        twUtil = UartManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        twUtil.write(0x9e00, 7);

        twUtil.addHandler("AuxInActivity", handler);

        twUtil.write(0x9f18, 2);

        setAuxInput(true);

        twUtil.write(0x205, 0xff);

        // If Camera.open throws, camera stays null. surfaceCreated, surfaceDestroyed, setPreview
        // and onPause each check for null before using it.
        try {
            camera = Camera.open(0);
        } catch (Exception e) {
        }
        // A surface kept over a pause is not created again, so the new camera is attached now.
        surfaceCreated(previewView.getHolder());

        // Starts the poll when hasSignal is set, otherwise shows the warning straight away.
        refreshSignal();
    }

    @Override
    public void onPause() {
        resumed = false;

        // Stops the poll so that no later tick calls setPreview once the camera is released.
        handler.removeMessages(65295);

        // Runs before release because setPreview needs the camera to stop the preview and hide the
        // view.
        setPreview(false);

        warningImage.setVisibility(View.GONE);

        if (camera != null) {
            camera.release();
            camera = null;
        }

        twUtil.write(0x9e00, 0x87);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        twUtil.removeHandler("AuxInActivity");
        // Runs before close and nulling, since setAuxInput writes through twUtil.
        setAuxInput(false);
        twUtil.close();
        twUtil = null;
        super.onDestroy();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.back)
            finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With the default 1024-wide surface, x = 1023 scales to 1023*255/1023 = 255, and
                // x = 512 scales to 130560/1023 = 127 after integer division.
                int x = (int) event.getX();
                int y = (int) event.getY();
                // send the touch point scaled to 0..255
                twUtil.write(0x802, x * 0xff / (surfaceWidth - 1), y * 0xff / (surfaceHeight - 1));

                // A touch that finds the overlay hidden shows it and schedules message 65280 to
                // hide it 2000 ms later. Touches while it is shown do not extend that time.
                if (overlay.getVisibility() != View.VISIBLE) {
                    overlay.setVisibility(View.VISIBLE);
                    handler.removeMessages(65280);
                    handler.sendEmptyMessageDelayed(65280, 2000);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // KEYCODE_MENU skips Activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 517:
                    // Any nonzero arg1 counts as a signal.
                    hasSignal = msg.arg1 != 0;
                    // While paused the signal is only kept; onResume shows it.
                    if (resumed) {
                        refreshSignal();
                    }
                    break;

                case 524:
                    // leave unless bit 0 or bit 2 is set
                    if (UartManager.testBit(msg.arg1, 0) != 1 &&
                            UartManager.testBit(msg.arg1, 2) != 1)
                        finish();
                    break;

                case 65280:
                    overlay.setVisibility(View.GONE);
                    break;

                case 65295:
                    // poll the video signal state
                    removeMessages(65295);

                    noSignalCount++;

                    // A result of 1 starts the preview and hides the warning. Any other result
                    // stops the preview.
                    if (twUtil.write(0x9f1d) == 1) {
                        setPreview(true);
                        warningImage.setVisibility(View.GONE);
                    } else {
                        setPreview(false);

                        // refreshSignal arms the first tick 300 ms out, and ticks then repeat
                        // every 100 ms. The count first exceeds 10 on tick 11, about 300 + 10*100
                        // = 1300 ms after the reset.
                        if (noSignalCount > 10) {
                            warningImage.setImageResource(R.drawable.warning_novideosignal);
                            warningImage.setVisibility(View.VISIBLE);
                        }
                    }

                    // Because the earlier removeMessages cleared any duplicate, exactly one poll
                    // stays pending after each tick.
                    sendEmptyMessageDelayed(65295, 100);
                    break;
            }
        }
    };

    public final void refreshSignal() {

        // With a signal, only the warning and the counter are reset and the poll is re-armed; the
        // poll itself starts the preview. Without one, the poll stops and the warning shows
        // immediately.
        if (hasSignal) {

            warningImage.setVisibility(View.GONE);
            noSignalCount = 0;

            handler.removeMessages(65295);
            handler.sendEmptyMessageDelayed(65295, 300);
        } else {
            handler.removeMessages(65295);

            setPreview(false);

            warningImage.setImageResource(R.drawable.warning_novideosignal);
            warningImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored for the touch scaling in onTouchEvent.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This stop leaves previewRunning unchanged, so setPreview(true) stays a no-op until
        // setPreview(false) runs.
        if (camera != null)
            camera.stopPreview();
    }

    public void setPreview(boolean on) {
        if (on && !previewRunning) {
            previewRunning = true;
            if (camera != null) {
                previewView.setVisibility(View.VISIBLE);
                camera.startPreview();
            }
        } else if (!on && previewRunning) {
            if (camera != null) {
                camera.stopPreview();
                previewView.setVisibility(View.GONE);
            }

            previewRunning = false;
        }
    }

    /**
     * The assignment compiles only because UartManager is a TWUtil subtype. true and false each
     * send a different fixed three-value write.
     */
    public void setAuxInput(boolean bEnable) {
        TWUtil util = twUtil;
        if (bEnable) {
            util.write(0x301, 0xc0, 0x6);
        } else {
            util.write(0x9e11, 0xc0, 0x86);
        }
    }

}
