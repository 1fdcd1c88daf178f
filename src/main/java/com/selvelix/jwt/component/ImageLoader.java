/*
 * Loads a bitmap from a URL into an ImageView through a JwtTask subclass. onPreExecute starts an
 * animated progress drawable in the view. exe.executeTask opens the URL stream and decodes it.
 * onPostExecute passes the task's result to exe.showResult, which shows the bitmap, or the default
 * person image on null, and then toasts the elapsed time.
 */
package com.selvelix.jwt.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.handler.MessageHandler;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
	ImageView photo;
	MessageHandler msgHandler;

	public ImageLoader(Context mContext, ImageView photo,
			MessageHandler msgHandler) {
		this.photo = photo;
		this.msgHandler = msgHandler;
		this.ctx = mContext;
	}

	/**
	 * Declared after the constructor but still set there, before any task is created.
	 */
	Context ctx = null;

	public void load(String url) {
		// A new task is made for each load call.
		ExcuteTask excuteTask = new ExcuteTask();
		excuteTask.execute(url);
	}

	private Executeable exe = new Executeable() {

		@Override
		public void showResult(Object rst) {
			if (rst == null) {
				photo.setImageResource(R.drawable.person);
			} else {
				Bitmap bm = (Bitmap) rst;
				photo.setImageBitmap(bm);
			}

		}

		@Override
		public Object executeTask(String... params) throws Exception {
			InputStream in = null;
			try {
				URL url = new URL(params[0]);
				in = url.openStream();
				// decodeStream gives null for undecodable data. Any exception also returns null,
				// so both cases show the default image.
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					// The stream is closed on every path once it was opened.
					in.close();
				}
			}
		}
	};

	class ExcuteTask extends JwtTask {

		public ExcuteTask() {
			super(ImageLoader.this.ctx, ImageLoader.this.msgHandler,
					ImageLoader.this.exe);
		}
		@Override
		protected void onPreExecute() {
			photo.setImageResource(R.drawable.progress_animation);
			// The cast requires progress_animation to be an AnimationDrawable resource.
			AnimationDrawable mLoadingDrawable = (AnimationDrawable) photo
					.getDrawable();
			mLoadingDrawable.start();
		}

		@Override
		public void onPostExecute(Boolean result) {
			// rst and takeTime are fields of JwtTask. The result passed in is not used.
			ImageLoader.this.exe.showResult(rst);
			Toast.makeText(ImageLoader.this.ctx, "耗时" + takeTime + "秒",
					Toast.LENGTH_SHORT).show();
		}
	}
}
