/*
 * Runs a full-screen camera preview for an auxiliary video input and follows signal presence and
 * signal type through sysfs files under /sys/devices/tp2850. onResume selects channel 1, registers
 * the handler with UartManager and posts message 65293. That message opens the camera through
 * openCamera and starts a poll (message 65295) that reruns every 100 ms until onPause removes it.
 * The poll, message 517 and updateSignalUi share noSignalCount, hasSignal and noSignalShown to
 * decide when to reopen the camera and when to show the no-signal image. Image settings from
 * shared preferences are written through UartManager before each camera open, and touches are
 * scaled and sent the same way.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import uart.util.UartManager;

import com.tw.miveza.R;

import java.io.BufferedReader;
import java.io.FileReader;

public class T5_LRReverseActivity extends Activity implements SurfaceHolder.Callback {

    public UartManager twUtil = null;
    public Toast toast;
    public Camera camera = null;
    /**
     * Set back to 4 on every resume; openCamera opens this id.
     */
    public int cameraId = 4;
    public SurfaceView surfaceView = null;
    public ImageView warningImage;
    /**
     * Counts polls since the last reset; the 65295 poll reopens the camera when it reaches 5 and
     * shows the warning once it passes 10.
     */
    public int noSignalCount = 0;
    /**
     * Holds the last value read from the type file. It starts at 0, so the first nonzero type seen
     * while a signal is present also forces a camera reopen.
     */
    public int signalType = 0;
    /**
     * Set once in onCreate. When it is true, openCamera never opens the camera and only posts the
     * not-supported toast.
     */
    public boolean reverseMode = false;
    /**
     * Starts true, so the first openCamera starts polling instead of showing the warning; message
     * 517 overwrites it.
     */
    public boolean hasSignal = true;
    /**
     * Replaced by the display size in onCreate and by the surface size in surfaceChanged;
     * sendTouch divides by each of these minus one.
     */
    public int screenWidth = 1024;
    public int screenHeight = 600;
    public RelativeLayout controlLayout;

    public boolean previewRunning = false;
    /**
     * Keeps the warning image from being set again on every silent cycle; it is cleared on resume
     * and whenever a poll sees a signal.
     */
    public boolean noSignalShown = false;
    public boolean resumed = false;

    /**
     * Static, with the activity passed explicitly. If a camera is already open it goes straight to
     * the UI update. Each setting is 100 plus the stored offset, clamped to 0..255: offset 0 gives
     * 100, 200 gives 255, and -150 gives 0. Exceptions from opening or configuring are swallowed,
     * so camera can stay null while updateSignalUi and setPreviewVisible still run.
     */
    public static void openCamera(T5_LRReverseActivity activity) {
        if (activity.reverseMode) {
            activity.handler.sendEmptyMessage(65294);
            return;
        }

        if (activity.camera == null) {
            try {
                int brightness = 100 + activity.getPrefInt("brightness", 0);
                if (brightness < 0) {
                    brightness = 0;
                } else if (brightness > 255) {
                    brightness = 255;
                }

                int contrast = 100 + activity.getPrefInt("contrast", 0);
                if (contrast < 0) {
                    contrast = 0;
                } else if (contrast > 255) {
                    contrast =255;
                }
                int saturation = 100 + activity.getPrefInt("saturation", 0);
                if (saturation < 0) {
                    saturation = 0;
                } else if (saturation > 255) {
                    saturation =255;
                }
                activity.setImageParams(brightness, contrast, saturation);
                activity.camera = Camera.open(activity.cameraId);
                Camera.Parameters cameraParams = activity.camera.getParameters();
                cameraParams.setPreviewSize(1920, 480);
                activity.camera.setParameters(cameraParams);
            } catch (Exception e) {
            }
        }
        // updateSignalUi either schedules the next poll or shows the warning before the surface is
        // made visible; making the surface visible lets surfaceCreated attach the camera and start
        // the preview.
        activity.updateSignalUi();
        activity.setPreviewVisible(true);
    }

    /**
     * Messages 517 and 524 are not posted anywhere in this class; 65280 and 65293 to 65295 are
     * posted by this class itself.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 517:
                    hasSignal = message.arg1 != 0;
                    // While paused the signal is only kept; the session start on resume shows it.
                    if (resumed) {
                        updateSignalUi();
                    }
                    break;
                case 524:
                    // Finishes the activity unless testBit reports 1 for bit 0 or for bit 2 of
                    // arg1.
                    if (UartManager.testBit(message.arg1, 0) != 1 && UartManager.testBit(message.arg1, 2) != 1) {
                        finish();
                        break;
                    }
                    break;
                case 65280:
                    controlLayout.setVisibility(View.GONE);
                    break;
                // Posted 10 ms after resume. openCamera may already have queued a poll through
                // updateSignalUi, so both messages are removed and a single 65295 is queued at 50
                // ms, leaving exactly one poll pending.
                case 65293:
                    noSignalCount = 0;
                    openCamera(T5_LRReverseActivity.this);
                    removeMessages(65295);
                    removeMessages(65293);
                    sendEmptyMessageDelayed(65295, 50);
                    break;
                case 65294:
                    // Tell the user that this aux input is not supported
                    if (toast != null) {
                        toast.setText(R.string.not_support_aux_input);
                        toast.show();
                        break;
                    }
                    break;
                case 65295:
                    // Poll the video decoder for a signal and reopen the camera when it changes
                    removeMessages(65295);
                    noSignalCount++;
                    // readIntFromFile returns 0 on any read or parse failure, so a missing or
                    // unreadable file counts as no signal.
                    if (readIntFromFile("/sys/devices/tp2850/signal") != 0) {
                        // On a type change, setPreviewVisible(false) runs before release. This
                        // stops the preview while the camera still exists and clears
                        // previewRunning, so openCamera can show the surface again.
                        if (signalType != readIntFromFile("/sys/devices/tp2850/type")) {
                            signalType = readIntFromFile("/sys/devices/tp2850/type");
                            setPreviewVisible(false);
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            openCamera(T5_LRReverseActivity.this);
                        } else {
                            warningImage.setVisibility(View.GONE);
                        }
                        noSignalShown = false;
                        noSignalCount = 0;
                    } else {
                        // On the fifth silent poll, about half a second at 100 ms each, the camera
                        // is restarted once per cycle.
                        if (noSignalCount == 5) {
                            setPreviewVisible(false);
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            openCamera(T5_LRReverseActivity.this);
                            // the reopen shows the flag's signal state; the silent polls go on
                            // counting
                            noSignalCount = 5;
                        }
	                    // The eleventh silent poll shows the warning, but only the first time
	                    // since resume or since the signal returned, and resets the count to 0.
	                    // While the input stays silent, the reopen at 5 therefore repeats every 11
	                    // polls.
	                    if (noSignalCount > 10) {
	                        if (!noSignalShown) {
                                warningImage.setImageResource(R.drawable.warning_novideosignal);
                                warningImage.setVisibility(View.VISIBLE);
		                        noSignalShown = true;
                            }
	                        noSignalCount = 0;
	                    }
                    }
                    // Reposted even when updateSignalUi, reached through openCamera with no
                    // signal, removed the poll, so polling continues until onPause.
                    sendEmptyMessageDelayed(65295, 100);
                    break;
            }
        }
    };

    /**
     * Forwards every touch event on the surface, not only ACTION_DOWN, and returns false so the
     * listener does not consume the event.
     */
    class SurfaceTouchListener implements View.OnTouchListener {
        SurfaceTouchListener() {
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            T5_LRReverseActivity.this.sendTouch((int) motionEvent.getX(), (int) motionEvent.getY());
            // Acts only when the controls are hidden: it shows them and hides them 2000 ms later
            // through 65280. Touches while the controls are visible do not extend the timer.
            if (T5_LRReverseActivity.this.controlLayout.getVisibility() != View.VISIBLE) {
                T5_LRReverseActivity.this.controlLayout.setVisibility(View.VISIBLE);
                T5_LRReverseActivity.this.handler.removeMessages(65280);
                T5_LRReverseActivity.this.handler.sendEmptyMessageDelayed(65280, 2000);
            }
            return false;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        boolean auxUnsupported;
        super.onCreate(savedInstanceState);
        int screen = SystemProperties.getInt("ro.sf.rotation", 0);
        int layout = R.layout.ts9_lrreverse_720;
        // Rotation 0 or 180 picks ts9_lrreverse; any other rotation picks the 720 layout.
        if (screen == 0 || screen == 180) {
            layout = R.layout.ts9_lrreverse;
        }
        setContentView(layout);
        // One toast is reused by message 65294, so repeated messages update it instead of stacking
        // new toasts.
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        this.twUtil = UartManager.getInstance();
        setChannel(1);
        this.warningImage = (ImageView) findViewById(R.id.warning_image);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        Display d = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        this.screenWidth = point.x;
        this.screenHeight = point.y;

        SurfaceHolder holder = this.surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.controlLayout = (RelativeLayout) findViewById(R.id.hb);
        this.surfaceView.setOnTouchListener(new SurfaceTouchListener());

        // reverseMode is true only when the tp9930 id file reads 2 and the tvd type is 2 on model
        // 2, or 0 or 6 otherwise. A failed read yields 0, which leaves it false.
        if (readIntFromFile("/sys/devices/tp9930/id") == 2) {
            boolean tvdMatches;
            if (isModel2()) {
                if (getTvdType() == 2) {
                    tvdMatches = true;
                } else {
                    tvdMatches = false;
                }
            } else {
                int type = getTvdType();
                if (type == 0 || type == 6) {
                    tvdMatches = true;
                } else {
                    tvdMatches = false;
                }
            }
            if (tvdMatches) {
                auxUnsupported = true;
            } else {
                auxUnsupported = false;
            }
        } else {
            auxUnsupported = false;
        }
        this.reverseMode = auxUnsupported;
    }

    /**
     * Both queued messages are removed first, so no poll reopens the camera after it is released;
     * the preview is hidden before the release.
     */
    public void onPause() {
        this.resumed = false;
        this.handler.removeMessages(65293);
        this.handler.removeMessages(65295);
        setPreviewVisible(false);
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
        // Channel 0 is written only when the tp9930 id is 2 and the tvd type is 1 on model 2 or 5
        // otherwise; in every other case channel 1 stays selected.
        if (readIntFromFile("/sys/devices/tp9930/id") == 2) {
            boolean resetChannel;
            if (isModel2()) {
                if (getTvdType() == 1) {
                    resetChannel = true;
                } else {
                    resetChannel = false;
                }
            } else if (getTvdType() == 5) {
                resetChannel = true;
            } else {
                resetChannel = false;
            }
            if (resetChannel) {
                setChannel(0);
            }

        }
        this.warningImage.setVisibility(View.GONE);
        // Pairs with the 40448 write of 7 in onResume.
        this.twUtil.write(40448, 135);
        super.onPause();
    }

    /**
     * Starts from the ro.tw.version property, then lets a non-empty first line of
     * /system/etc/version replace it. Any failure keeps the earlier value, and the result is an
     * empty string when neither source has text.
     */
    public static String readVersion() {
        String version = "";
        try {
            String property = SystemProperties.get("ro.tw.version");
            if (property != null && property.length() > 0) {
                version = property;
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader("/system/etc/version"));
                String str = in.readLine();
                if (str != null && str.length() > 0) {
                    version = str;
                }
                in.close();
            } catch (Exception e) {

                if (in != null) {
                    in.close();
                }
            } catch (Throwable th) {

                if (in != null) {
                    in.close();
                }
                throw th;
            }
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(version)) {

        }
        return version;
    }

    public void onResume() {
        super.onResume();
        // resumed lets message 517 update the UI, and clearing noSignalShown lets the warning
        // appear again in this session.
        this.resumed = true;
        this.noSignalShown = false;
        setChannel(1);
        readVersion().contains("N6502");
        this.cameraId = 4;
        this.twUtil.write(40448, 7);
        // Registered under the name that onDestroy removes; the 517 write is sent after the
        // handler is registered.
        this.twUtil.addHandler("AuxInActivity", this.handler);
        // The camera is not opened here but by message 65293, 10 ms later.
        this.handler.sendEmptyMessageDelayed(65293, 10);
        setAuxMode(true);
        this.twUtil.write(517, 255);

    }

    /**
     * Once twUtil is null, setChannel and setImageParams skip their writes.
     */
    public void onDestroy() {
        this.twUtil.removeHandler("AuxInActivity");
        setAuxMode(false);
        this.twUtil.close();
        this.twUtil = null;
        super.onDestroy();
    }

    /**
     * The menu key returns false, so it is reported as not handled; other keys go to Activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Parses the first line as a decimal integer. Any exception, including a missing file, an
     * empty file or non-numeric text, gives 0, so a stored 0 cannot be told apart from a failure.
     */
    public final int readIntFromFile(String path) {
        Exception lastError;
        int ret = 0;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path));
            String str = null;
            str = in.readLine();
            ret = Integer.parseInt(str);
            in.close();
        } catch (Exception readError) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeError) {
                    lastError = closeError;
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeError) {
                    lastError = closeError;
                }
            }
            throw th;
        }
        return ret;
    }

    /**
     * Returns the result of the UartManager write carrying this request; onCreate and onPause
     * compare it with fixed values.
     */
    public int getTvdType() {
        return this.twUtil.write(65523, 0, 0, "car_reverse\ntvd_type");
    }

    /**
     * True when the seventh character of readVersion is 2; the version must have at least seven
     * characters, or charAt throws.
     */
    public final boolean isModel2() {
        boolean result;
        String modelStr = new String(new char[]{readVersion().charAt(6)});
        if (modelStr.equals("2")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reads from the private preferences file named after the package and returns def when the key
     * is absent.
     */
    public final int getPrefInt(String key, int def) {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(key, def);
    }

    /**
     * Sends an rwrite command for the tp2850 channel file; it does nothing once twUtil is null.
     */
    public final void setChannel(int ch) {
        if (this.twUtil != null) {
            this.twUtil.write(40730, 1, 0, "rwrite /sys/devices/tp2850/channel " + ch);
        }
    }

    /**
     * Scales each coordinate to 0..255 using the current size minus one: with width 1024, x 1023
     * gives 255 and x 512 gives 127 after integer division.
     */
    public void sendTouch(int x, int y) {
        this.twUtil.write(2050, (x * 255) / (this.screenWidth - 1), (y * 255) / (this.screenHeight - 1));
    }

    public final void setImageParams(int brightness, int contrast, int saturation) {
        if (this.twUtil != null) {
            this.twUtil.write(40730, 1, 0, "rwrite /sys/devices/tp2850/brightness " + brightness);
            this.twUtil.write(40730, 1, 0, "rwrite /sys/devices/tp2850/contrast " + contrast);
            this.twUtil.write(40730, 1, 0, "rwrite /sys/devices/tp2850/saturation " + saturation);
        }
    }

    /**
     * Called with true from onResume and with false from onDestroy.
     */
    public void setAuxMode(boolean enable) {
        if (enable) {
            this.twUtil.write(769, 192, 6);
        } else {
            this.twUtil.write(40465, 192, 134);
        }
    }

    /**
     * previewRunning makes repeated calls no-ops. Showing only makes the surface visible, and the
     * preview itself starts in surfaceCreated. The flag is set even when camera is null, so later
     * show calls do nothing until a hide call clears it.
     */
    public void setPreviewVisible(boolean visible) {
        if (visible && !this.previewRunning) {
            this.previewRunning = true;
            if (this.camera != null) {
                this.surfaceView.setVisibility(View.VISIBLE);
            }
        } else if (!visible && this.previewRunning) {
            if (this.camera != null) {
                this.camera.stopPreview();
                this.surfaceView.setVisibility(View.GONE);
            }
            this.previewRunning = false;
        }
    }

    /**
     * Down events at activity level get the same forwarding and control timer as the surface
     * listener.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sendTouch((int) event.getX(), (int) event.getY());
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

    /**
     * With a signal, this hides the warning, zeroes the count and restarts polling after 50 ms.
     * Without one, it stops polling and shows the warning, and in reverseMode it also posts the
     * toast. Polling then resumes only when a caller reposts 65295, as the poll itself does.
     */
    public final void updateSignalUi() {
        if (this.hasSignal) {
            this.warningImage.setVisibility(View.GONE);
            this.noSignalCount = 0;
            this.handler.removeMessages(65295);
            this.handler.sendEmptyMessageDelayed(65295, 50);
            return;
        }
        this.handler.removeMessages(65295);
        this.warningImage.setImageResource(R.drawable.warning_novideosignal);
        this.warningImage.setVisibility(View.VISIBLE);
        if (this.reverseMode) {
            this.handler.sendEmptyMessage(65294);
        }
    }

    /**
     * Attaches the open camera and starts the preview; errors are ignored and leave the surface
     * blank.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (this.camera != null) {
                this.camera.setPreviewDisplay(surfaceHolder);
                this.camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    /**
     * From here on, touch scaling follows the surface size instead of the display size.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Stops the preview but leaves previewRunning unchanged.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }

}
