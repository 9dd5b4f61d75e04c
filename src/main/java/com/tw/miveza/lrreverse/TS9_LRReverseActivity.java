/*
 * Shows a camera preview for an auxiliary video input and runs it only while the last reported
 * signal flag is set. onResume sends fixed writes, registers the handler, sets sys.camera.ch,
 * opens a camera chosen by the ro.tw.version prefix, attaches the surface and calls refreshSignal.
 * Message 517 stores the flag and, while resumed, calls refreshSignal, which either starts the
 * preview and arms a 200 ms poll or stops everything and shows the warning. The poll reads
 * sys.camera.signal only to toggle the warning image. onPause clears resumed, ends the poll and
 * releases the camera before onDestroy closes twUtil.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.tw.john.TWUtil;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uart.util.UartManager;

import com.tw.miveza.R;

public class TS9_LRReverseActivity extends Activity implements SurfaceHolder.Callback {
    public UartManager twUtil = null;
    public Camera camera = null;
    public SurfaceView previewView = null;
    public ImageView warningImage;
    public RelativeLayout overlay;
    /**
     * Poll ticks since refreshSignal last reset it. A nonzero reading of sys.camera.signal does
     * not reset it.
     */
    public int noSignalCount = 0;
    /**
     * Last signal flag carried by message 517. refreshSignal acts on it.
     */
    public boolean hasSignal = false;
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
        int swrotation = SystemProperties.getInt("ro.sf.swrotation", 0);
        // A rotation of 90 or 270, or a forced value of 1, selects the _720 layout.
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

        Log.d("AuxInActivity", "" + Camera.getNumberOfCameras());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        twUtil.write(0x9e00, 6);
        twUtil.addHandler("AuxInActivity", handler);

        setAuxInput(true);

        twUtil.write(0x205, 0xff);

        try {

            SystemProperties.set("sys.camera.ch", "2");

            // Index 0 is used when ro.tw.version starts with that prefix and index 1 otherwise. An
            // open failure leaves camera null, and later uses check for that.
            if (SystemProperties.get("ro.tw.version").startsWith("V11.1.2"))
                camera = Camera.open(0);
            else
                camera = Camera.open(1);

        } catch (Exception e) {
        }
        // A surface kept over a pause is not created again, so the new camera is attached now.
        surfaceCreated(previewView.getHolder());

        // Uses the hasSignal from the last message 517, even one that arrived while paused.
        refreshSignal();
    }

    @Override
    public void onPause() {
        // Cleared first, so a message 517 arriving from here on only stores hasSignal.
        resumed = false;

        handler.removeMessages(65294);
        handler.sendEmptyMessage(65294);

        handler.removeMessages(65295);
        // Runs before release because setPreview needs the camera to stop the preview and hide the
        // view.
        setPreview(false);

        warningImage.setVisibility(View.GONE);

        // The wrapped second stop lets release run even if it throws.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }

        twUtil.write(0x9e00, 0x86);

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
                // With the default 1024x600 surface, a touch at (512, 300) sends 130560/1023 = 127
                // and 76500/599 = 127.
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

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Exceptions are swallowed. One thrown in the 65295 case before the reschedule leaves
            // no tick pending.
            try {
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

                        // A zero reading hides the warning until more than 20 ticks have passed
                        // since refreshSignal, which is 300 + 20*200 = 4300 ms. After that it
                        // shows the warning. A nonzero reading hides it.
                        if (SystemProperties.getInt("sys.camera.signal", 0) == 0) {
                            warningImage.setVisibility(View.GONE);

                            if (noSignalCount > 20) {
                                warningImage.setImageResource(R.drawable.warning_novideosignal);
                                warningImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            warningImage.setVisibility(View.GONE);
                        }

                        sendEmptyMessageDelayed(65295, 200);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    public final void refreshSignal() {

        if (hasSignal) {

            // The preview starts as soon as hasSignal is set. The poll below never stops it.
            setPreview(true);

            warningImage.setVisibility(View.GONE);
            noSignalCount = 0;

            handler.removeMessages(65295);
            handler.sendEmptyMessageDelayed(65295, 300);
        } else {
            // Without a signal, the poll stops, the preview stops and the warning shows at once,
            // with no delay count.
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
        // This stop leaves previewRunning set, so setPreview(true) stays a no-op until
        // setPreview(false) runs.
        if (camera != null)
            camera.stopPreview();
    }

    public void setPreview(boolean on) {
        if (on && !previewRunning) {
            previewRunning = true;
            if (camera != null) {
                previewView.setVisibility(View.VISIBLE);
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    int mode = SystemProperties.getInt("persist.camera.mode2", 0);
                    // With the prefix, mode 1 gives 720x288, mode 0 gives 720x240 and any other
                    // mode gives 1280x720. Without it, mode 1 gives 720x576 and every other mode
                    // gives 720x480. For example, mode 2 yields 1280x720 with the prefix and
                    // 720x480 without it.
                    if (SystemProperties.get("ro.tw.version").startsWith("V11.1.2")) {
                        switch (mode) {
                            case 1:
                                parameters.setPreviewSize(720, 288);
                                break;
                            case 0:
                                parameters.setPreviewSize(720, 240);
                                break;
                            default:
                                parameters.setPreviewSize(1280, 720);
                                break;
                        }
                    } else {
                        switch (mode) {
                            case 1:
                                parameters.setPreviewSize(720, 576);
                                break;
                            case 0:
                            default:
                                parameters.setPreviewSize(720, 480);
                                break;
                        }
                    }
                    // If reading or applying the parameters throws, the error is dropped and
                    // startPreview still runs with the camera's current parameters.
                    camera.setParameters(parameters);
                } catch (Exception e) {
                }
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
