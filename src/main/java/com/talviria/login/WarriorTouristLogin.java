/*
 * Supplies guest logins with the device's Android ID, read from system settings on first use and
 * cached in the shared instance.
 */
package com.talviria.login;

import android.app.Activity;
import android.provider.Settings;

public class WarriorTouristLogin {
    private static final String TAG = "WarriorTouristLogin";

    private static WarriorTouristLogin m_Inst;

    public static WarriorTouristLogin getInstance()
    {
        if (m_Inst == null)
            m_Inst = new WarriorTouristLogin();
        return m_Inst;
    }

    private     boolean     m_IsInited = false;              // 初始化标识
    private     String      m_AndroidId = "";

    /**
     * 获取用户Id
     */
    public String getAndroidId(Activity activity) {
        // An empty cache means the ID was not read yet or the last read failed, so the lookup is
        // tried again.
        if (m_AndroidId.equals("")) {
            try {
                m_AndroidId = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
            }
            catch (Exception ex) {
                m_AndroidId = "";
            }
            finally {
                // Returning from finally yields the cached value whether the lookup succeeded or
                // threw.
                return m_AndroidId;
            }
        }
        return m_AndroidId;
    }
}
