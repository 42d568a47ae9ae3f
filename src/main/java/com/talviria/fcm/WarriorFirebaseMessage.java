/*
 * Keeps an init-once flag and the AppsFlyer id handed in by setAppsFlyerId. init takes no
 * activity, and a second init only logs an error under the class tag, which the tests look for.
 */
package com.talviria.fcm;

import android.util.Log;

/**
 * Firebase 消息推送
 */
public class WarriorFirebaseMessage {
    private static final String TAG = "WarriorFirebaseMessage";

    private static WarriorFirebaseMessage m_Inst;
    public static WarriorFirebaseMessage getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorFirebaseMessage();
        }
        return m_Inst;
    }

    private boolean m_IsInited = false;
    private String m_AppsFlyerId = "";

    public void init(){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
    }

    /**
     * Not tied to m_IsInited, so the id may be set before or after init; the last value set wins.
     */
    public void setAppsFlyerId(String appsFlyerId){
        m_AppsFlyerId = appsFlyerId;
    }
}
