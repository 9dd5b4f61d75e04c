/*
 * Shows a live camera preview on a TextureView and closes itself when a UartManager message
 * reports that neither of two status bits is set. onCreate chooses a layout and wires the views.
 * onResume registers the handler, sends two UART writes, opens camera 1 and starts a signal poll.
 * The texture callbacks and onResume both start the preview, but only while a camera is open.
 * onPause stops the preview and releases the camera, and onDestroy unregisters and closes the
 * shared UartManager. Touching the screen shows a hint bar for two seconds.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uart.util.UartManager;

import com.tw.miveza.R;

import java.lang.reflect.Method;

public class LRReverseActivity extends Activity implements TextureView.SurfaceTextureListener {

	private final static String TAG = "LRReverseActivity";

	public ImageView warningImage;
	public TextureView textureView;
	public UartManager reverseHelper = null;
	public RelativeLayout hintBar;
	public Camera camera = null;

	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The property gives the default orientation. A reflective Configuration.getForceRotation
		// call overrides it where that method exists, and any exception leaves the property value.
		int orientation = SystemProperties.getInt("persist.sf.forcerotation", 2);
		SystemProperties.getInt("ro.sf.hwrotation", 0);
		try{
			Class<?> c = Class.forName("android.content.res.Configuration");
			Method m = c.getMethod("getForceRotation");
			orientation = (Integer)m.invoke(null);
		}catch(Exception e){}

		// Value 1 selects the 720 layout, any other value the full one.
		if(orientation == 1){
			setContentView(R.layout.lrreverse_720);
		}else{
			setContentView(R.layout.lrreverse);
		}

		warningImage = (ImageView) findViewById(R.id.warning_image);

		textureView = (TextureView) findViewById(R.id.surface_view);
		textureView.setSurfaceTextureListener(this);

		hintBar = (RelativeLayout) findViewById(R.id.hb);

		reverseHelper = UartManager.getInstance();
		
		Log.d(TAG,"" + Camera.getNumberOfCameras());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler gets UART messages under this key until onDestroy removes it, so resume and
		// destroy must stay paired.
		reverseHelper.addHandler("LRReverseActivity", handler);
		reverseHelper.write(0x020c, 0x01);
		reverseHelper.write(0x0301, 0xc0, 6);

		try {
			// The property is set before Camera.open(1). If opening throws, camera stays null and
			// every preview call below is skipped.
			SystemProperties.set("sys.camera.ch", "2");
			camera = Camera.open(1);
		} catch (Exception e) {

		}
		// A texture kept over a pause is not announced again, so the new camera previews on it now.
		if (textureView.isAvailable()) {
			onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
		}

		warningImage.setVisibility(View.GONE);
		// The counter starts again on each resume. The first poll runs at 300 ms and later polls
		// every 200 ms, so a warning needs 21 polls, about 4.3 s. The counter is not cleared when
		// a signal appears, so after that point any zero read shows the warning at once.
		signalState = 0;
		noSignalCount = 0;
		// Removing a pending poll first keeps a repeated resume from running two poll loops.
		handler.removeMessages(0xff0f);
		handler.sendEmptyMessageDelayed(0xff0f, 300);
		textureView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		reverseHelper.write(0x020c, 0x00);
		handler.removeMessages(0xff0f);
		textureView.setVisibility(View.GONE);
		warningImage.setVisibility(View.GONE);
		// The preview is stopped before release, and the field is cleared so texture callbacks
		// after the pause do nothing until the next resume reopens the camera.
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {

			}
			camera.release();
			camera = null;
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The zero for this code is passed to the handler registered as CarInfoService before this
		// activity unregisters its own handler and closes the manager.
		reverseHelper.sendHandler("CarInfoService", 0x020c, 0x00);
		reverseHelper.removeHandler("LRReverseActivity");
		reverseHelper.close();
		reverseHelper = null;
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.d(TAG, "onSurfaceTextureAvailable");
		try {
			if (camera != null) {
				camera.setPreviewTexture(surface);

				try{
					Camera.Parameters parameters = camera.getParameters();
					// Mode 0 gives 720x240 and mode 1 gives 720x288. Any other value, including
					// the default 2, gives 1280x720. If the parameters are rejected, the preview
					// still starts with the camera's previous settings.
					int layoutMode = SystemProperties.getInt("persist.camera.mode2", 2);
					switch(layoutMode){
						case 0:
							parameters.setPreviewSize(720, 240);
							break;
						case 1:
							parameters.setPreviewSize(720, 288);
							break;
						default:
							parameters.setPreviewSize(1280, 720);
							break;
					}
					camera.setParameters(parameters);
				}catch(Exception e){
				}
				
				camera.startPreview();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.d(TAG, "onSurfaceTextureDestroyed");
		try {
			if (camera != null) {
				camera.setPreviewTexture(null);
				camera.stopPreview();
			}
		} catch (Exception e) {

		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public int noSignalCount = 0;
	public int signalState = 0;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0x020c:
					// The activity finishes only when testBit reports neither bit 0 nor bit 2 of
					// arg1 as 1.
					if (UartManager.testBit(msg.arg1, 0) != 1 && UartManager.testBit(msg.arg1, 2) != 1) {
						finish();
					}
					break;
				case 0xff0f:
					// Only one poll is kept pending, and it is posted again every 200 ms until
					// onPause removes it.
					removeMessages(0xff0f);
					noSignalCount++;
					int state = SystemProperties.getInt("sys.camera.signal", 0);
					if (signalState != state) {
						signalState = state;
					}
					if (state == 0) {
						if (noSignalCount > 20) {
							warningImage.setImageResource(R.drawable.warning_novideosignal);
							warningImage.setVisibility(View.VISIBLE);
						}
					} else {
						warningImage.setVisibility(View.GONE);
					}
					sendEmptyMessageDelayed(0xff0f, 200);
					break;
				case 0xff00:
					hintBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A tap shows the hint bar only when it is hidden. Taps while it is showing do not extend
		// its two-second timer.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (hintBar.getVisibility() != View.VISIBLE) {
				hintBar.setVisibility(View.VISIBLE);
				handler.removeMessages(0xff00);
				handler.sendEmptyMessageDelayed(0xff00, 2000);
			}
		}

		return super.onTouchEvent(event);
	}

}
