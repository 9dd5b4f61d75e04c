/*
 * Shows a camera preview for an auxiliary input and checks the signal through a UartManager write
 * instead of sysfs files. onResume opens camera 6, or 7 when opening 6 throws, attaches it to the
 * surface and calls updateSignalUi. Polling (message 65295, every 100 ms) starts only once
 * hasSignal is true, which message 517 sets when its arg1 is nonzero. Each poll starts or stops
 * the preview through setPreviewVisible and shows the no-signal image after more than 10 polls.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uart.util.UartManager;

import com.tw.miveza.R;

public class T7_LRReverseActivity extends Activity implements SurfaceHolder.Callback {

    public UartManager twUtil = null;
    public Camera camera = null;
    /**
     * Becomes 7 when opening 6 fails and is never set back, so later resumes open camera 7
     * directly.
     */
    public int cameraId = 6;
    public SurfaceView surfaceView = null;
    public ImageView warningImage;
    /**
     * Incremented by every poll whether or not a signal is present, and reset only in
     * updateSignalUi.
     */
    public int noSignalCount = 0;
    /**
     * Starts false, so the first resume shows the warning and does not poll until message 517
     * arrives with a nonzero arg1.
     */
    public boolean hasSignal = false;
    public int screenWidth = 1024;
    public int screenHeight = 600;
    public RelativeLayout controlLayout;

    public boolean previewRunning = false;
    public boolean resumed = false;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 517:
                    T7_LRReverseActivity.this.hasSignal = message.arg1 != 0;
                    // While paused the signal is only kept; onResume shows it.
                    if (T7_LRReverseActivity.this.resumed) {
                        T7_LRReverseActivity.this.updateSignalUi();
                    }
                    break;
                case 524:
                    if (UartManager.testBit(message.arg1, 0) != 1 && UartManager.testBit(message.arg1, 2) != 1) {
                        T7_LRReverseActivity.this.finish();
                        break;
                    }
                    break;
                case 65280:
                    T7_LRReverseActivity.this.controlLayout.setVisibility(View.GONE);
                    break;
                case 65295:
                    // Ask the MCU whether the selected camera has a signal
                    removeMessages(65295);
                    T7_LRReverseActivity.this.noSignalCount++;

                    // A nonzero result shows the preview and hides the warning. The argument is 2
                    // for camera 6 and 3 for camera 7.
                    if (T7_LRReverseActivity.this.twUtil.write(40733, T7_LRReverseActivity.this.cameraId - 4) != 0) {
                        T7_LRReverseActivity.this.setPreviewVisible(true);
                        T7_LRReverseActivity.this.warningImage.setVisibility(View.GONE);
                    } else {
                        T7_LRReverseActivity.this.setPreviewVisible(false);
                        // The count is not reset while a signal is present, so after more than 10
                        // polls a drop shows the warning on the first silent poll. Otherwise the
                        // warning appears on the eleventh poll after a reset and is set again on
                        // each later silent poll.
                        if (T7_LRReverseActivity.this.noSignalCount > 10) {
                            T7_LRReverseActivity.this.warningImage.setImageResource(R.drawable.warning_novideosignal);
                            T7_LRReverseActivity.this.warningImage.setVisibility(View.VISIBLE);
                        }
                    }
                    sendEmptyMessageDelayed(65295, 100);
                    break;
            }
        }
    };

    /**
     * Polling is removed before the preview is hidden and the camera released, so no queued poll
     * uses the released camera.
     */
    public void onPause() {
        this.resumed = false;
        this.handler.removeMessages(65295);

        setPreviewVisible(false);

        this.warningImage.setVisibility(View.GONE);
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
        this.twUtil.write(40448, 135);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        this.resumed = true;
        this.twUtil.write(40448, 7);
        this.twUtil.addHandler("AuxInActivity", this.handler);

        setAuxMode(true);
        this.twUtil.write(517, 255);
        try {
            this.camera = Camera.open(this.cameraId);
            getPrefInt("brightness", 0);
            getPrefInt("contrast", 0);
            getPrefInt("saturation", 0);
        } catch (Exception e) {

            // Falls back to camera 7 when 6 cannot be opened; cameraId stays 7 for the poll
            // argument and for later resumes.
            this.cameraId = 7;
            this.camera = Camera.open(7);
        }
        // A surface kept over a pause is not created again, so the new camera is attached now.
        surfaceCreated(this.surfaceView.getHolder());
        // Shows the warning or starts polling, depending on the last hasSignal.
        updateSignalUi();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                this.twUtil.write(2050, (x * 255) / (this.screenWidth - 1), (y * 255) / (this.screenHeight - 1));
                if (this.controlLayout.getVisibility() != View.VISIBLE) {
                    this.controlLayout.setVisibility(View.VISIBLE);
                    this.handler.removeMessages(65280);
                    this.handler.sendEmptyMessageDelayed(65280, 2000);
                    break;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public final int getPrefInt(String key, int def) {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(key, def);
    }

    /**
     * With a signal, the count is zeroed and polling restarts after 300 ms. Without one, polling
     * stops, the preview hides and the warning shows until another 517 message arrives.
     */
    public final void updateSignalUi() {
        if (this.hasSignal) {
            this.warningImage.setVisibility(View.GONE);
            this.noSignalCount = 0;
            this.handler.removeMessages(65295);
            this.handler.sendEmptyMessageDelayed(65295, 300);
            return;
        }
        this.handler.removeMessages(65295);
        setPreviewVisible(false);
        this.warningImage.setImageResource(R.drawable.warning_novideosignal);
        this.warningImage.setVisibility(View.VISIBLE);
    }

    public void setAuxMode(boolean enable) {
        if (enable) {
            this.twUtil.write(769, 192, 6);
        } else {
            this.twUtil.write(40465, 192, 134);
        }
    }

    /**
     * Unlike the T5 variant, the preview is started here, so surfaceCreated must already have
     * attached the camera to the surface.
     */
    public void setPreviewVisible(boolean visible) {
        if (visible && !this.previewRunning) {
            this.previewRunning = true;
            if (this.camera != null) {
                this.surfaceView.setVisibility(View.VISIBLE);
                this.camera.startPreview();
            }

        } else if (!visible && this.previewRunning) {
            if (this.camera != null) {
                this.camera.stopPreview();
                this.surfaceView.setVisibility(View.GONE);
            }
            this.previewRunning = false;
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screen = SystemProperties.getInt("ro.sf.rotation", 0);
        int layout = R.layout.ts9_lrreverse;
        // Any rotation other than 0 or 180 uses the 720 layout.
        if (!(screen == 0 || screen == 180)) {
            layout = R.layout.ts9_lrreverse_720;
        }
        setContentView(layout);
        this.warningImage = (ImageView) findViewById(R.id.warning_image);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        SurfaceHolder holder = this.surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.controlLayout = (RelativeLayout) findViewById(R.id.hb);
        this.twUtil = UartManager.getInstance();

    }

    public void onDestroy() {
        this.twUtil.removeHandler("AuxInActivity");
        setAuxMode(false);
        this.twUtil.close();
        this.twUtil = null;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Only attaches the display; starting the preview is left to setPreviewVisible.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {

            if (this.camera != null) {
                this.camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the preview but leaves previewRunning set, so a later setPreviewVisible(true) call
     * does not restart it.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }

}
