/*
 * Opens the camera once the preview surface exists, closes it when the surface goes, and asks for
 * one preview frame at a time. Each frame is decoded on its own thread, and the outcome is handed
 * back to the UI thread, which either finishes with the text or asks for the next frame. The
 * camera field is used only on the UI thread and is null while closed, which stops a late decode
 * from re-arming a released camera.
 */
package com.selvelix.jwt.acty;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selvelix.jwt.R;

/**
 * The camera barcode scan for SFZH and the ticket's party tab: preview frames are decoded one at a
 * time until one holds a code, whose text goes back as RESULT_OK with extra "result". Cancel
 * leaves with nothing.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Shared by the decode threads; only one frame is in flight at a time, because the next frame
	 * is requested only after the previous result is back.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	/**
	 * Torch state as last set by the button; it starts off.
	 */
	private boolean light = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.openLight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Each tap flips between torch and off; taps are ignored while no camera is
					// open.
					light = !light;
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(light ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Set after the preview starts; frames come one per request, so this starts the decode
			// loop.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared and the field nulled so that a decode still running cannot
			// request a frame from the released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes the frame (NV21, its first plane the grey levels) aside; no code asks for the next. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		// Read here, before the thread starts, while the camera is still valid.
		final Camera.Size size = c.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
							data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
				} catch (NotFoundException e) {
					// no code in this frame
				} finally {
					// Clears the reader after every attempt, whether a code was found or not.
					reader.reset();
				}
				final String result = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							setResult(RESULT_OK, new Intent().putExtra("result", result));
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}
}
