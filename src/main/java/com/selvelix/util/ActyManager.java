package com.selvelix.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// app Acty 管理类
public class ActyManager {
    /**
     * Entries are held statically until removeActy is called.
     */
    private static List<Activity> m_actys = new ArrayList<>();

    public static void addActy(Activity acty) {
        m_actys.add(acty);
    }

    /**
     * Only the first equal entry is removed and finished. An activity not in the list is not
     * finished.
     */
    public static void removeActy(Activity acty) {
        for (int i = 0; i < m_actys.size(); i ++) {
            if(m_actys.get(i).equals(acty)) {
                m_actys.remove(acty);
                acty.finish();
                break;
            }
        }
    }

    public static int actySize() {
        return m_actys.size();
    }
}
