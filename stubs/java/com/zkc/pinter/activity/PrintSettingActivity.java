/*
 * Stand-in for the vendor device SDK's printer settings screen of the zkc Bluetooth printer (the
 * device cannot be had here). It does no hardware work: a plain, empty Activity.
 */
package com.zkc.pinter.activity;

import android.app.Activity;

public class PrintSettingActivity extends Activity {
}
