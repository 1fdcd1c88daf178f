/*
 * Keeps the open screens in one static list. The static add, remove and size calls and the
 * singleton's activityList field all share that list, so exit and test teardown see what addActy
 * recorded.
 */
package com.selvelix.jwt.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// app Acty 管理类
public class Const {
    /**
     * Entries are held statically until removeActy is called.
     */
    private static List<Activity> m_actys = new ArrayList<>();

    private static final Const CONST = new Const();

    /** The screens still open, the same list that addActy and removeActy keep. */
    public List<Activity> activityList = m_actys;

    public static Const getConst() {
        return CONST;
    }

    /**
     * Duplicates are kept, so an activity added twice needs two removeActy calls.
     */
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
                // remove drops the first equal element, which is the one just found at i.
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
