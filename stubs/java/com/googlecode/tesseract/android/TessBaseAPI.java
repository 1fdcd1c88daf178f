/*
 * Stand-in for tess-two's TessBaseAPI, whose engine is native Android code that can't load here.
 * It hands the picture on to Debian's tesseract command (package tesseract-ocr), which reads it
 * with the variables (such as the character whitelist), language, engine and page mode given.
 * The app's own "sfz" data is not to be had: when the data path holds no tessdata/<lang>.traineddata,
 * Debian's English data (tesseract-ocr-eng) reads the picture. After end() the engine is gone and
 * every other call throws IllegalStateException, as tess-two's does.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TessBaseAPI {

	/** Options for the command: data, language, engine and variables. */
	private final List<String> options = new ArrayList<String>();
	private int pageSegMode = 3;
	/** The picture as a grey PGM file. */
	private File image;
	private boolean ended;

	public void setDebug(boolean debug) {
	}

	public boolean setVariable(String var, String value) {
		alive();
		options.add("-c");
		options.add(var + "=" + value);
		// Always true here, where tess-two answers false for a variable the engine does not know;
		// a wrong name is only passed on to the command after -c.
		return true;
	}

	public boolean init(String datapath, String language, int ocrEngineMode) {
		alive();
		File tessdata = new File(datapath, "tessdata");
		if (new File(tessdata, language + ".traineddata").isFile()) {
			options.add("--tessdata-dir");
			options.add(tessdata.getPath());
		} else {
			language = "eng";
		}
		options.add("-l");
		options.add(language);
		options.add("--oem");
		options.add(String.valueOf(ocrEngineMode));
		return true;
	}

	public void setPageSegMode(int mode) {
		alive();
		pageSegMode = mode;
	}

	/** Keeps the picture's grey levels for the engine. */
	public void setImage(Bitmap bmp) {
		alive();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] grey = new byte[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Only grey levels reach the engine here, weighted 299/587/114 per mille, so pure red
			// 255 gives 76, where tess-two hands the bitmap's colours on.
			grey[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
		}
		try {
			clearImage();
			image = File.createTempFile("tess", ".pgm");
			OutputStream out = new FileOutputStream(image);
			try {
				out.write(("P5\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
				out.write(grey);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("picture not kept", e);
		}
	}

	/** Runs the engine on the picture and returns what it read. */
	public String getUTF8Text() {
		alive();
		List<String> cmd = new ArrayList<String>();
		cmd.add("tesseract");
		cmd.add(image.getPath());
		cmd.add("stdout");
		cmd.addAll(options);
		cmd.add("--psm");
		cmd.add(String.valueOf(pageSegMode));
		try {
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			if (p.waitFor() != 0) {
				throw new IllegalStateException("tesseract failed: " + p.exitValue());
			}
			return text.toString("UTF-8").trim();
		} catch (IOException e) {
			throw new IllegalStateException("tesseract not run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("tesseract interrupted", e);
		}
	}

	/** Forgets the picture. */
	public void clear() {
		alive();
		clearImage();
	}

	/** Ends the engine; it can't be used again. */
	public void end() {
		clearImage();
		ended = true;
	}

	private void clearImage() {
		if (image != null) {
			image.delete();
			image = null;
		}
	}

	private void alive() {
		if (ended) {
			throw new IllegalStateException("engine already ended");
		}
	}
}
