/*
 * Keeps the activity and config key for interstitial ad control, both set once by init. A later
 * init only logs an error under the class tag and keeps the first values.
 */
package com.talviria.configControl;

import android.app.Activity;
import android.util.Log;

/**
 * 插屏广告配置控制
 */
public class WarriorInterstitialControl {
    private static final String TAG = "WarriorInterstitialControl";

    private static WarriorInterstitialControl m_Inst;
    public static WarriorInterstitialControl getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorInterstitialControl();
        }
        return m_Inst;
    }

    private boolean m_IsInited = false;
    private Activity m_BindAct;
    private String m_ConfigKey = "";

    /**
     * In the tests a second call passes "other_key"; m_ConfigKey still holds the first key.
     */
    public void init(Activity act, String configKey){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindAct = act;
        m_ConfigKey = configKey;
    }
}
