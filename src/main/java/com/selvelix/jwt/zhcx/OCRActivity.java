/*
 * When the surface is created, the camera opens and asks for one preview frame. Each frame becomes
 * a grey bitmap handed to a new OCR thread, and the answer arrives on handler, which either ends
 * the screen or asks for the next frame. The camera field is shared by the surface callbacks, the
 * flash toggle and handler, and it is null whenever no camera is open.
 */
package com.selvelix.jwt.zhcx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.CommonActivity;

/**
 * The camera reading of an ID number for SFZH: preview frames are read by IdentityCertificate_OCR
 * one at a time until one holds a valid number, which goes back as RESULT_OK with extra "sfzh".
 * Back leaves with nothing.
 */
public class OCRActivity extends CommonActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	/** The OCR's answer: a number ends the screen, "" asks for the next frame. */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String sfzh = (String) msg.obj;
			// Any text other than "" counts as a number and ends the screen.
			if (!"".equals(sfzh)) {
				setResult(RESULT_OK, new Intent().putExtra("sfzh", sfzh));
				finish();
			} else if (camera != null) {
				camera.setOneShotPreviewCallback(OCRActivity.this);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhcx_sfz_ocr);
		((SurfaceView) findViewById(R.id.sfvCamera)).getHolder().addCallback(this);
		((ToggleButton) findViewById(R.id.toggleButton1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				if (camera != null) {
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A busy or refused camera throws. A device with no back camera gives null, and the
			// next call on it throws. Both cases end the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback means the next frame is asked for only after an answer, so only
			// one frame is ever being read.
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
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Reads the frame's grey levels (NV21's first plane) aside. */
	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = c.getParameters().getPreviewSize();
		int[] grey = new int[size.width * size.height];
		for (int i = 0; i < grey.length; i++) {
			// Preview data is NV21, whose first width*height bytes hold brightness. Each byte goes
			// into R, G and B with full alpha, so Y 0x80 gives 0xFF808080.
			int y = data[i] & 0xff;
			grey[i] = 0xff000000 | (y << 16) | (y << 8) | y;
		}
		Bitmap bitmap = Bitmap.createBitmap(grey, size.width, size.height, Bitmap.Config.ARGB_8888);
		new Thread(new IdentityCertificate_OCR(this, handler, bitmap)).start();
	}
}
