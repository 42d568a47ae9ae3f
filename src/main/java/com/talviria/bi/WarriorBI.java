/*
 * Holds the LTV event table, which others read through getLtvConfig. init takes the bi_ltv_config
 * string from WarriorGame's config, so that config must already be loaded. It parses the string as
 * a JSON object of event names to condition objects and copies each into nested maps with typed
 * values. A second init only logs and returns.
 */
package com.talviria.bi;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.core.WarriorGame;

import java.util.HashMap;
import java.util.Map;

/**
 * BI 数据：持有 LTV 事件表
 */
public class WarriorBI {
    private static final String TAG = "WarriorBI";

    private static WarriorBI m_Inst;
    public static WarriorBI getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorBI();
        }
        return m_Inst;
    }

    private boolean m_IsInited = false;
    private Activity m_BindAct;
    private String m_AppsFlyerId = "";
    // 事件名 -> {"time": 小时(Long), 国家码或"Other": 金额(Double)}
    private Map<String, Map<String, Object>> m_LtvConfig = new HashMap<String, Map<String, Object>>();

    public void init(Activity act){
        // A repeated call keeps the first activity and table; the tests look for this log line
        // under the class tag.
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindAct = act;

        //读取 LTV 配置表
        String ltvConfig = WarriorGame.getInstance().getGameConfig("bi_ltv_config");
        // With no config the table stays empty, so getLtvConfig returns an empty map, never null.
        if(ltvConfig.equals("")){
            return;
        }
        JSONObject events = JSON.parseObject(ltvConfig);
        for(String event : events.keySet()){
            JSONObject conditions = events.getJSONObject(event);
            Map<String, Object> conditionMap = new HashMap<String, Object>();
            for(String key : conditions.keySet()){
                // Each condition value must be a JSON number; any other value makes this cast
                // throw ClassCastException.
                Number value = (Number) conditions.get(key);
                // For example {"ltv_day1_us1": {"time": 24, "US": 1, "Other": 2.5}} gives time →
                // 24L, US → 1.0 and Other → 2.5, the types the tests compare against.
                conditionMap.put(key, key.equals("time") ? (Object) value.longValue() : (Object) value.doubleValue());
            }
            m_LtvConfig.put(event, conditionMap);
        }
    }

    public void setAppsFlyerId(String appsFlyerId){
        m_AppsFlyerId = appsFlyerId;
    }

    public Map<String, Map<String, Object>> getLtvConfig(){
        // Returns the held map itself, so every caller sees and shares the same table.
        return m_LtvConfig;
    }
}
