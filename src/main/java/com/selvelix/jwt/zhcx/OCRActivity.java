package com.selvelix.jwt.zhcx;

import android.app.Activity;

/**
 * The camera reading of an ID number for SFZH (answers RESULT_OK with extra "sfzh"). Only its
 * name so far: the reading comes with the ID-card input.
 */
public class OCRActivity extends Activity {
}
