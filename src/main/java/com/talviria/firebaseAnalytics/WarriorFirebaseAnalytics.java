/*
 * Binds an activity once for Firebase analytics. The first init stores it; later calls log an
 * error under the class tag and keep the first activity.
 */
package com.talviria.firebaseAnalytics;

import android.app.Activity;
import android.util.Log;

/**
 * Firebase 数据分析
 */
public class WarriorFirebaseAnalytics {
    private static final String TAG = "WarriorFirebaseAnalytics";

    private static WarriorFirebaseAnalytics m_Inst;
    public static WarriorFirebaseAnalytics getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorFirebaseAnalytics();
        }
        return m_Inst;
    }

    private boolean m_IsInited = false;
    private Activity m_BindAct;

    /**
     * The singleton outlives any one activity, so a later activity's init is refused; the tests
     * clear m_Inst by reflection to start over.
     */
    public void init(Activity act){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindAct = act;
    }
}
