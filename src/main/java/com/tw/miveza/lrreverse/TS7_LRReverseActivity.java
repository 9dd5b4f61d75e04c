/*
 * Shows a camera preview for an auxiliary video input. The preview is started on every resume, and
 * the signal state is read from system properties. onResume sets sys.camera.ch, loads
 * persist.camera.ic into cameraIc, opens camera 0, calls setPreview(true) and arms a poll. The
 * handler's 200 ms poll reads sys.camera.signal only to show or hide the warning image, never to
 * stop the preview. setPreview chooses the preview size from persist.camera.mode2 and cameraIc.
 * onPause stops and releases the camera and ends the poll, and onDestroy unregisters the handler
 * and closes twUtil.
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

public class TS7_LRReverseActivity extends Activity implements SurfaceHolder.Callback {
    public UartManager twUtil = null;
    public Camera camera = null;
    public SurfaceView previewView = null;
    public ImageView warningImage;
    public RelativeLayout overlay;
    /**
     * Poll ticks since onResume. Only onResume resets it, so once it passes 20, every zero reading
     * of sys.camera.signal shows the warning at once.
     */
    public int noSignalCount = 0;
    /**
     * Defaults used by the touch scaling until surfaceChanged reports the real size.
     */
    public int surfaceWidth = 1024;
    public int surfaceHeight = 600;
    public boolean previewRunning = false;
    /**
     * onResume overwrites this with persist.camera.ic, which defaults to 0 there rather than to
     * this initial 1. setPreview uses it to choose a width of 960 or 720.
     */
    public int cameraIc = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int width = getResources().getDisplayMetrics().widthPixels;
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

        twUtil.write(0x9e00, 6);
        twUtil.addHandler("AuxInActivity", handler);

        setAuxInput(true);

        try {

            // Set before Camera.open, inside the same try, so an exception here also skips opening
            // the camera.
            SystemProperties.set("sys.camera.ch", "2");

            cameraIc = SystemProperties.getInt("persist.camera.ic", 0);

            // If opening fails, camera stays null. setPreview, the surface callbacks and onPause
            // all check for null.
            camera = Camera.open(0);
        } catch (Exception e) {
        }

        // Starts the preview without waiting for any signal report. If camera is null,
        // previewRunning still becomes true.
        setPreview(true);

        warningImage.setVisibility(View.GONE);
        noSignalCount = 0;
        handler.removeMessages(65295);
        // The first tick comes 300 ms later and then every 200 ms.
        handler.sendEmptyMessageDelayed(65295, 300);
    }

    @Override
    public void onPause() {

        // Stops the preview only if previewRunning is set. The wrapped stopPreview below lets
        // release run even if that second stop throws.
        setPreview(false);

        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }

        handler.removeMessages(65294);
        handler.sendEmptyMessage(65294);

        // Ends the poll so that no tick runs while paused.
        handler.removeMessages(65295);

        warningImage.setVisibility(View.GONE);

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
                // With the default 600-high surface, y = 599 scales to 255, and y = 300 scales to
                // 76500/599 = 127 after integer division.
                int x = (int) event.getX();
                int y = (int) event.getY();
                // send the touch point scaled to 0..255
                twUtil.write(0x802, x * 0xff / (surfaceWidth - 1), y * 0xff / (surfaceHeight - 1));

                // A touch that finds the overlay hidden shows it and schedules message 65280 to
                // hide it 2000 ms later. Further touches while it is shown do not extend that
                // time.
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

                        // A zero reading hides the warning for the first 20 ticks and shows it
                        // afterwards. Tick 21 lands 300 + 20*200 = 4300 ms after onResume. A
                        // nonzero reading always hides it.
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
                    // Mode 1 gives a height of 288, and mode 0 or any other value gives 240.
                    // cameraIc 1 gives a width of 960 and any other value gives 720, so mode 1
                    // with cameraIc 0 yields 720x288.
                    int mode = SystemProperties.getInt("persist.camera.mode2", 0);
                    switch (mode) {
                        case 1:
                            if (cameraIc != 1) {
                                parameters.setPreviewSize(720, 288);
                            } else {
                                parameters.setPreviewSize(960, 288);
                            }
                            break;
                        case 0:
                        default:
                            if (cameraIc != 1) {
                                parameters.setPreviewSize(720, 240);
                            } else {
                                parameters.setPreviewSize(960, 240);
                            }
                            break;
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
