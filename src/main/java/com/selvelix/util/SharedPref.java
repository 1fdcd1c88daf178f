/*
 * Reads and writes string values in the app's private "share" preferences file. One editor is
 * created in the constructor and reused for every write.
 */
package com.selvelix.util;

import android.content.Context;
import android.content.SharedPreferences;

// SharedPreferences 读写封装类
public class SharedPref {
    private SharedPreferences m_sps;
    private SharedPreferences.Editor m_editor;

    public SharedPref(Context ctx) {
        m_sps = ctx.getSharedPreferences("share", Context.MODE_PRIVATE);
        m_editor = m_sps.edit();
    }

    public void setPrefValue(String sKey, String sValue) {
        m_editor.putString(sKey, sValue);
        // commit writes synchronously, so the value is stored before setPrefValue returns.
        m_editor.commit();
    }

    public String getPrefValue(String sKey, String sDefValue) {
        // sDefValue is returned when the key has never been set.
        return m_sps.getString(sKey, sDefValue);
    }

}
