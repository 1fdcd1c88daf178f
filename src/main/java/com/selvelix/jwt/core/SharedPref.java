/*
 * Wraps the private preferences file "share", with int, String and boolean overloads of one getter
 * and one setter. One editor is kept for the object's life, and each setter commits at once, so
 * the value is on disk when the setter returns. Getters return the given default when the key is
 * absent.
 */
package com.selvelix.jwt.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private SharedPreferences m_sps;
    private SharedPreferences.Editor m_editor;

    public SharedPref(Context context) {
        m_sps = context.getSharedPreferences(
                "share", Context.MODE_PRIVATE);
        m_editor=m_sps.edit();
    }

    public void setPrefValue(String sKey, int nValue) {
        m_editor.putInt(sKey, nValue);
        m_editor.commit();
    }

    public int getPrefValue(String sKey, int nDefValue) {
        return m_sps.getInt(sKey, nDefValue);
    }

    public void setPrefValue(String sKey, String sValue) {
        m_editor.putString(sKey, sValue);
        m_editor.commit();
    }

    public String getPrefValue(String sKey, String sDefValue) {
        return m_sps.getString(sKey, sDefValue);
    }

    public void setPrefValue(String sKey, boolean bValue) {
        m_editor.putBoolean(sKey, bValue);
        m_editor.commit();
    }

    public boolean getPrefValue(String sKey, boolean bDefValue) {
        return m_sps.getBoolean(sKey, bDefValue);
    }
}
