/*
 * Keeps the activity and AppsFlyer id for the operations SDK. init stores the activity once, and a
 * repeated call logs an error under the class tag. The id is set separately and at any time.
 */
package com.talviria.warriorAnalytics;

import android.app.Activity;
import android.util.Log;

/**
 * 运营SDK
 */
public class WarriorAnalytics {
    private static final String TAG = "WarriorAnalytics";

    private static WarriorAnalytics m_Inst;
    public static WarriorAnalytics getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorAnalytics();
        }
        return m_Inst;
    }

    private boolean m_IsInited = false;
    private Activity m_BindAct;
    private String m_AppsFlyerId = "";

    /**
     * m_BindAct keeps the first activity given; a later activity's init is refused with only the
     * log line.
     */
    public void init(Activity act){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindAct = act;
    }

    public void setAppsFlyerId(String appsFlyerId){
        m_AppsFlyerId = appsFlyerId;
    }
}
