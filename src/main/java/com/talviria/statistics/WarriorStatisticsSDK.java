/*
 * Keeps an init-once flag and the AppsFlyer id for the data channel. init needs no activity, and a
 * repeated call logs an error and changes nothing.
 */
package com.talviria.statistics;

import android.util.Log;

/**
 * 数据通道
 */
public class WarriorStatisticsSDK {
    private static final String TAG = "WarriorStatisticsSDK";

    private static WarriorStatisticsSDK m_Inst;
    public static WarriorStatisticsSDK getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorStatisticsSDK();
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
     * Not guarded by init, so it may be called at any time; the last id set wins.
     */
    public void setAppsFlyerId(String appsFlyerId){
        m_AppsFlyerId = appsFlyerId;
    }
}
