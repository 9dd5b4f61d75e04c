/*
 * Shows a camera preview on a TextureView through TWUtil and closes itself on the same status bits
 * as the UART version. onResume posts message 0xff0d, which opens the camera and starts a poll
 * every 100 ms. Each poll reads a signal value returned by twUtil.write. The preview starts only
 * after the same non-zero value is read twice in a row, and the camera is released and reopened
 * after five consecutive mismatches. The static getFirmwareVersion builds the version string used
 * to choose the camera id.
 */
package com.tw.miveza.lrreverse;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.tw.john.TWUtil;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uart.util.UartManager;

import com.tw.miveza.R;

import java.io.BufferedReader;
import java.io.FileReader;

public class T3L_LRReverseActivity extends Activity implements TextureView.SurfaceTextureListener {

	public ImageView warningImage;
	public TextureView textureView;
	public TWUtil twUtil = null;
	public RelativeLayout hintBar;
	public Camera camera = null;
	/**
	 * The signal poll passes cameraId - 4, so the default of 5 queries channel 1.
	 */
	public int cameraId = 5;

	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = SystemProperties.getInt("persist.sf.forcerotation", 2);

		int osRotate = SystemProperties.getInt("ro.sf.rotation", 0);
		// The 720 layout is used for forced rotation 1 or an OS rotation other than 0 and 180, for
		// example 90 or 270.
		if(orientation == 1 || (osRotate != 0 && osRotate != 180)){
			setContentView(R.layout.t3l_lrreverse_720);
		}else{
			setContentView(R.layout.t3l_lrreverse);
		}

		warningImage = (ImageView) findViewById(R.id.warning_image);

		textureView = (TextureView) findViewById(R.id.surface_view);
		textureView.setSurfaceTextureListener(this);

		hintBar = (RelativeLayout) findViewById(R.id.hb);

		twUtil = new TWUtil();
		// finish() only schedules the close, so start() below still runs when open returns
		// non-zero.
		if (twUtil.open(new short[] { 0x020c }) != 0) {
			finish();
		}

		twUtil.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		twUtil.addHandler("LRReverseActivity", handler);
		twUtil.write(0x020c, 0x01);
		twUtil.write(0x0301, 0xc0, 6);
		// The camera is opened in the handler after 50 ms. The texture view is left as it is here
		// and becomes visible only once the poll sees a stable positive signal.
		handler.sendEmptyMessageDelayed(0xff0d, 50);
		warningImage.setVisibility(View.GONE);
	}

	/**
	 * Reads ro.tw.version, lets a non-empty first line of /system/etc/version override it, and
	 * keeps the part before the first underscore. For example, "V8.2.4_x" becomes "V8.2.4". Read
	 * errors are ignored, and if neither source has a value the result is empty.
	 */
	public static String getFirmwareVersion(){
		String verName = "";
		try{
			String tmp = SystemProperties.get("ro.tw.version");
			if (tmp != null && tmp.length() > 0) {
				verName = tmp;
			}
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/system/etc/version"));
				try {
					String ver = reader.readLine();
					if (ver != null && ver.length() > 0) {
						verName = ver;
					}
				} catch (Exception e) {
					if(reader != null ){
						reader.close();
					}
				}finally{
					reader.close();
				}
			} catch (Exception e) {
			}
		}catch(Exception e){

		}
		if(TextUtils.isEmpty(verName)){
			return verName;
		}
		if(verName.contains("_")){
			verName =  verName.split("_")[0];
		}
		return verName;
	}

	@Override
	public void onPause() {
		twUtil.write(0x020c, 0x00);
		handler.removeMessages(0xff0d);
		handler.removeMessages(0xff0f);
		textureView.setVisibility(View.GONE);
		warningImage.setVisibility(View.GONE);
		// Clearing the field makes the next resume's 0xff0d reopen the camera.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		twUtil.write(0x020c, 0x00);
		twUtil.removeHandler("LRReverseActivity");
		twUtil.close();
		twUtil = null;
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.d("LRReverseActivity", "onSurfaceTextureAvailable");
		try {
			// The preview starts here only if the camera was already open when the texture
			// arrived. Otherwise the poll attaches it through getSurfaceTexture.
			if (camera != null) {
				camera.setPreviewTexture(surface);
				camera.startPreview();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.d("LRReverseActivity", "onSurfaceTextureDestroyed");
		try {
			if (camera != null) {
				camera.setPreviewTexture(null);
				camera.stopPreview();
			}
		} catch (Exception e) {

		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public int noSignalCount = 0;
	/**
	 * A value of -1 means the preview has not started since the last 0xff0d.
	 */
	public int stableValue = -1;
	/**
	 * Holds the last non-zero signal seen while waiting for it to repeat.
	 */
	public int candidateValue = -1;
	/**
	 * Counts polls down before the camera is torn down and reopened. Zero means no countdown is
	 * running.
	 */
	public int retryCount = 0;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0x020c:
					if (UartManager.testBit(msg.arg1, 0) != 1 && UartManager.testBit(msg.arg1, 2) != 1) {
						finish();
					}
					break;
				case 0xff0d:
					// Each open resets all poll state, so retries start fresh and the warning
					// counter restarts.
					retryCount = 0;
					stableValue = -1;
					candidateValue = -1;
					noSignalCount = 0;
					if (camera == null) {
						try {
							String boardName = SystemProperties.get("ro.board.platform");
							if(boardName.equals("AllwinnerT3_6.0") || boardName.equals("T3L")
									|| SystemProperties.get("ro.tw.version").contains("N6502")){
								cameraId = 5;
							}
							String verName = getFirmwareVersion();
							if(verName.equals("V8.1.1")){
								cameraId = 5;
							}
							if(verName.equals("V8.2.4")){
								cameraId = 5;
							}
							camera = Camera.open(cameraId);
						} catch (Exception e) {

						}
					}
					removeMessages(0xff0f);
					// The first poll runs after 5 ms and later polls every 100 ms.
					sendEmptyMessageDelayed(0xff0f, 5);
					break;
				case 0xff0f:
					removeMessages(0xff0f);
					noSignalCount++;
					int signal = twUtil.write(0x9f1d,cameraId - 4);
					// the preview is started once the same non-zero signal is read twice in a row
					if (stableValue == -1 && signal != 0) {
						// For example, reads of 3 and then 3 start the preview with stableValue 3.
						// If setting up the preview throws, retryCount becomes 5 and the camera is
						// restarted five polls later.
						if (signal == candidateValue) {
							try {
								if (camera != null) {
									Camera.Parameters params = camera.getParameters();
									camera.setParameters(params);
									camera.setPreviewTexture(textureView.getSurfaceTexture());
									camera.startPreview();
									stableValue = signal;
									noSignalCount = 0;
								}
							} catch (Exception e) {
								retryCount = 5;
								e.printStackTrace();
							}
						} else {
							candidateValue = signal;
						}
					}

					// A poll whose signal equals stableValue reloads the countdown to 5. It
					// therefore reaches zero only after five differing polls in a row, about 500
					// ms. The camera is then released and 0xff0d is posted to reopen it after 100
					// ms.
					if(retryCount > 0){
						retryCount--;
						if(retryCount == 0){
							try{
								if (camera != null) {
									camera.setPreviewTexture(null);
									camera.stopPreview();
									camera.release();
									camera = null;
									stableValue = signal;
								}
								sendEmptyMessageDelayed(0xff0d, 100);
							}catch(Exception e){
								retryCount = 5;
								e.printStackTrace();
							}
						}
					}

					// The view is hidden only when a positive stable value stops matching and no
					// countdown remains.
					if (stableValue == signal) {
						retryCount = 5;
						if(stableValue > 0){
							textureView.setVisibility(View.VISIBLE);
						}
					} else if (stableValue > 0 && retryCount == 0) {
						textureView.setVisibility(View.GONE);
					}

					// The counter is reset by 0xff0d and by a successful preview start. The
					// warning therefore appears on the sixth poll, about 505 ms after a reset, if
					// the signal is then zero.
					if (signal == 0) {
						if (noSignalCount > 5) {
							warningImage.setImageResource(R.drawable.warning_novideosignal);
							warningImage.setVisibility(View.VISIBLE);
						}
					} else {
						warningImage.setVisibility(View.GONE);
					}
					sendEmptyMessageDelayed(0xff0f, 100);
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

		// This works the same as the UART version: a tap shows the hidden hint bar for two seconds
		// without extending an active timer.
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
