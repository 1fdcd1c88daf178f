/*
 * Decodes image files at reduced size, and stamps a watermark onto a copy of a bitmap.
 */
package com.selvelix.jwt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Image file helpers.
 */
public class ImageUtil {

	/** Reads the image file scaled down by a power of two until it fits width x height. */
	public static Bitmap readBitmapAutoSize(String filePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass only fills in outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// The sample doubles while halving again would still reach either bound. For a 4000x3000
		// file asked for 1000x1000, it goes 1, 2, 4 and decodes to 1000x750.
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/** A copy of src with the mark image in its lower right corner (when given) and the lines of text at its lower left. */
	public static Bitmap createWatermark(Bitmap src, Bitmap mark, String[] lines) {
		// The Canvas needs a mutable ARGB_8888 copy, and src is left untouched.
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		if (mark != null) {
			canvas.drawBitmap(mark, out.getWidth() - mark.getWidth(), out.getHeight() - mark.getHeight(), null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// The text size is one 24th of the height, but never under 12: a 480 px image gets 20.
		paint.setTextSize(Math.max(12, out.getHeight() / 24));
		// The first baseline is placed so the last one sits 4 px above the bottom. Three lines at
		// size 20 on a 480 px image go 436, 456, 476.
		float y = out.getHeight() - paint.getTextSize() * (lines.length - 1) - 4;
		for (String line : lines) {
			canvas.drawText(line, 4, y, paint);
			y += paint.getTextSize();
		}
		return out;
	}
}
