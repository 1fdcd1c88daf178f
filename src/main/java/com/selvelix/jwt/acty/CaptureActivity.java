package com.selvelix.jwt.acty;

import android.app.Activity;

/**
 * The camera barcode scan for SFZH (answers RESULT_OK with extra "result"). Only its name so far:
 * the scan comes with the ID-card input.
 */
public class CaptureActivity extends Activity {
}
