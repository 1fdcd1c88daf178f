/*
 * Shows a swipeable full-screen gallery whose images come from one of several sources, chosen by
 * the "DISPLAY_MODE" intent extra. onCreate reads the extras into the one array that belongs to
 * that mode, builds a row of page-indicator dots, and then attaches the pager adapter. Both the
 * dots and the adapter get their count from getImagesCount, so they stay the same length. The
 * adapter builds one ImageView per page through getBitmapFromArray and tags it so onPageSelected
 * can find it again. The static showImageBytes helpers write raw bytes to temp files and open them
 * in temp-file mode, and onDestroy deletes those files.
 */
package com.selvelix.jwt.zhifa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gov.dalvenia.util.ZLibUtils;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.component.ZoomListener;
import com.selvelix.jwt.component.ZoomState;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ZoomImageActivity extends JWTActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * These are the values of the "DISPLAY_MODE" extra. FILE_TEMP loads images exactly like FILE
	 * but deletes the files on destroy, and RES fills no array, so it shows zero pages.
	 */
	public static final int DISPLAY_MODE_BITMAP = 0;
	public static final int DISPLAY_MODE_URL = 1;
	public static final int DISPLAY_MODE_FILE = 2;
	public static final int DISPLAY_MODE_RES = 3;
	public static final int DISPLAY_MODE_FILE_TEMP = 4;

	/**
	 * Only the array that matches display_mode is filled: mImage in bitmap mode, imgUrls in URL
	 * mode, filePaths in both file modes.
	 */
	Parcelable[] mImage;
	Parcelable[] mThumb;
	private String[] imgUrls;
	private String[] filePaths;

	private int display_mode;
	ZoomListener zoomListener;

	private ViewPager mViewPager;

	private ZoomState mZoomState;

	private LinearLayout imageListLayout;
	private File cachePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image);


		zoomListener = new ZoomListener();

		mViewPager = (ViewPager) findViewById(R.id.image_viewpager);
		mViewPager.setOnPageChangeListener(this);
		zoomListener.setViewPager(mViewPager);

		imageListLayout = (LinearLayout) findViewById(R.id.image_list);
		// initDisplayImage must run before initSmallImage and setAdapter, because both read the
		// count through display_mode and the filled array; run earlier, they would see no pages.
		initDisplayImage();
		initSmallImage();
		mViewPager.setAdapter(mPagerAdapter);

	}

	private void initSmallImage() {
		int count = getImagesCount();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Adds one dot per page, with the first marked current because the pager opens on page 0;
		// from the second dot on, each gets 10dp of left padding.
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(ctx);
			image.setScaleType(ImageView.ScaleType.MATRIX);
			image.setLayoutParams(params);
			if (i == 0) {
				image.setImageResource(R.drawable.page_now);
			} else {
				image.setPadding(CommonUtil.dip2px(ctx, 10), 0, 0, 0);// 与左边空出10dp
				image.setImageResource(R.drawable.page);
			}
			imageListLayout.addView(image);
		}
	}

	private void initDisplayImage() {
		Intent intent = getIntent();
		Bundle intentParams = intent.getExtras();

		// Bundle.getInt returns 0 for a missing key, so an intent without "DISPLAY_MODE" falls
		// into bitmap mode.
		display_mode = intentParams.getInt("DISPLAY_MODE");

		switch (display_mode) {
		case DISPLAY_MODE_BITMAP:
			if (intentParams != null) {
				String[] imagebyte = intentParams.getStringArray("images");
				List<Bitmap> imageList = new ArrayList<Bitmap>();
				// Each string is Base64-decoded, then zlib-decompressed, then decoded as an image;
				// BitmapFactory returns null for bytes it cannot decode, and such a page shows
				// empty.
				for(String b64s:imagebyte){
					byte[] b = Base64.decode(b64s, Base64.DEFAULT);
					b = ZLibUtils.decompress(b);
					Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
					imageList.add(bm);
				}
				mImage = imageList.toArray(new Bitmap[imageList.size()]);
			}
			break;
		case DISPLAY_MODE_URL:
			if (intentParams != null) {
				imgUrls = intentParams.getStringArray("urls");
			}
			break;
		case DISPLAY_MODE_FILE:
		case DISPLAY_MODE_FILE_TEMP:
			filePaths = intentParams.getStringArray("filepaths");
			break;
		case DISPLAY_MODE_RES:
			break;
		default:
			break;
		}
	}

	/**
	 * instantiateItem returns the ImageView itself as the page key, which is why isViewFromObject
	 * compares by identity and destroyItem can remove the key as a view.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return getImagesCount();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			l.gravity = Gravity.CENTER;
			final ImageView imageView = new ImageView(ctx);
			imageView.setOnTouchListener(zoomListener);
			imageView.setLayoutParams(l);
			// The "view_" + position tag is the only link between a page number and its view, used
			// by onPageSelected.
			imageView.setTag("view_" + position);
			((ViewPager) container).addView(imageView);
			// Network reads must not run on the UI thread, so URL pages are fetched on a new
			// thread and the bitmap is handed back via post; on any exception the stack trace is
			// printed and the page stays blank.
			if (display_mode == DISPLAY_MODE_URL) {
				// 网络图片在后台读取，读完后在界面线程显示
				final int page = position;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap bitmap = getBitmapFromArray(page);
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imageView.setImageBitmap(bitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				return imageView;
			}
			try {
				Bitmap bitmap = getBitmapFromArray(position);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageView;
		}
	};

	/**
	 * position indexes the current mode's array, so it must be below getImagesCount; RES mode
	 * returns null, and URL mode throws on a malformed URL or a failed read.
	 */
	private Bitmap getBitmapFromArray(int position) throws Exception {
		Bitmap bitmap = null;
		switch (display_mode) {
		case DISPLAY_MODE_BITMAP:
			bitmap = (Bitmap) mImage[position];
			break;
		case DISPLAY_MODE_URL:
			URL url = new URL(imgUrls[position]);
			bitmap = BitmapFactory.decodeStream(url.openStream());
			break;
		case DISPLAY_MODE_FILE:
		case DISPLAY_MODE_FILE_TEMP:
			bitmap = ImageUtil.readBitmapAutoSize(filePaths[position], 1024, 768);
			break;
		case DISPLAY_MODE_RES:
			break;
		}
		return bitmap;
	}

	@Override
	public void onDestroy() {
		// 如果是临时图片 退出时删除图片
		if(display_mode == DISPLAY_MODE_FILE_TEMP){
			for(String path:filePaths){
				File f = new File(path);
				f.delete();
			}
		}
		super.onDestroy();
	}

	private void resetZoomState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	/**
	 * Writes the bytes to a temp file in the default temp directory, then opens it in
	 * DISPLAY_MODE_FILE_TEMP so the file is removed when the viewer closes.
	 */
	public static void showImageBytes(Context context, byte[] b) {
		try {
			Intent intent = new Intent();
			File cacheImgFile = File.createTempFile("cache_", ".jpg");
			FileOutputStream fos = new FileOutputStream(cacheImgFile);
			// Writes in 32 KB slices and shrinks the last one: for 70000 bytes it writes 32768,
			// 32768, then 4464, after which off reaches 70000 and the loop ends.
			int step = 1024 * 32;
			for (int off = 0; off < b.length; off += step) {
				if (off + step > b.length)
					step = b.length - off;
				fos.write(b, off, step);
			}
			String[] filepaths = new String[1];
			filepaths[0] = cacheImgFile.getAbsolutePath();
			intent.putExtra("filepaths", filepaths);
			intent.putExtra("DISPLAY_MODE", ZoomImageActivity.DISPLAY_MODE_FILE_TEMP);
			intent.setClass(context, ZoomImageActivity.class);
			context.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the "/jwt/cache/" directory under external storage, creating it and any missing
	 * parents when absent.
	 */
	private static File initCachePath() {

		String strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/jwt/cache/";
		File cachePath = new File(strImgPath);
		if (!cachePath.exists()) {
			cachePath.mkdirs();
		}
		return cachePath;
	}

	/**
	 * Each byte array goes to its own temp file in the external cache directory, and the paths
	 * keep the list's order, so item i becomes page i; an IOException on any item stops the
	 * launch.
	 */
	public static void showImageBytes(Context context, List<byte[]> picList) {
		try {
			Intent intent = new Intent();
			List<String> imgFiles = new ArrayList<String>();
			for (byte[] b : picList) {
				File cacheImgFile = File.createTempFile("cache_", ".jpg",
						initCachePath());
				FileOutputStream fos = new FileOutputStream(cacheImgFile);
				int step = 1024 * 32;
				for (int off = 0; off < b.length; off += step) {
					if (off + step > b.length)
						step = b.length - off;
					fos.write(b, off, step);
				}
				imgFiles.add(cacheImgFile.getAbsolutePath());
			}
			String[] filepaths = new String[imgFiles.size()];
			imgFiles.toArray(filepaths);
			intent.putExtra("filepaths", filepaths);
			intent.putExtra("DISPLAY_MODE", ZoomImageActivity.DISPLAY_MODE_FILE_TEMP);
			intent.setClass(context, ZoomImageActivity.class);
			context.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Only the new page and its two neighbours are repainted, which is enough when the
		// selection moves one page at a time.
		ImageView v = (ImageView) imageListLayout.getChildAt(position);
		v.setImageResource(R.drawable.page_now);

		if (position - 1 >= 0) {
			v = (ImageView) imageListLayout.getChildAt(position - 1);
			v.setImageResource(R.drawable.page);
		}

		if (position + 1 < imageListLayout.getChildCount()) {
			v = (ImageView) imageListLayout.getChildAt(position + 1);
			v.setImageResource(R.drawable.page);
		}

		// Finds the selected page's view by its adapter tag, sets FIT_CENTER again and requests a
		// redraw.
		ImageView imgView = (ImageView) mViewPager.findViewWithTag("view_"
				+ position);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.postInvalidate();
	}

	/**
	 * Returns 0 when the mode's array is null, for RES mode and for an unknown mode.
	 */
	private int getImagesCount() {
		int count = 0;
		switch (display_mode) {
		case DISPLAY_MODE_BITMAP:
			count = (mImage == null ? 0 : mImage.length);
			break;
		case DISPLAY_MODE_URL:
			count = (imgUrls == null ? 0 : imgUrls.length);
			break;
		case DISPLAY_MODE_FILE:
		case DISPLAY_MODE_FILE_TEMP:
			count = (filePaths == null ? 0 : filePaths.length);
			break;
		case DISPLAY_MODE_RES:
			break;
		}
		return count;
	}
}
