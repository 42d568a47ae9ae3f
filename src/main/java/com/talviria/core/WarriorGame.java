/*
 * Central entry point of the SDK. init reads a key/value XML resource into a config map, starts
 * the play-time tracker and the statistics channel, and then starts each optional SDK that the
 * config enables. The login methods choose between tourist login (device id) and Facebook login by
 * WarriorLoginType code. The lifecycle methods forward to WarriorGameInfo, and setAppsFlyerId
 * passes an id on to several analytics singletons. getGameConfig needs init to have run first,
 * because the map is only created in loadGameConfigParams.
 */
package com.talviria.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talviria.bi.WarriorBI;
import com.talviria.common.WarriorGameInfo;
import com.talviria.common.WarriorLoginType;
import com.talviria.common.WarriorUtil;
import com.talviria.configControl.WarriorInterstitialControl;
import com.talviria.fcm.WarriorFirebaseMessage;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.login.WarriorFacebookLogin;
import com.talviria.login.WarriorLoginCallBack;
import com.talviria.login.WarriorLoginResult;
import com.talviria.login.WarriorTouristLogin;
import com.talviria.statistics.WarriorStatisticsSDK;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *游戏核心
 *
 * isLogged Login SetDebugMode 游戏基础管理
 * onResume onPause onDestroy onActivityResult 游戏生命周期管理
 */
public class WarriorGame {
    private static final String TAG = "WarriorGame";

    private static WarriorGame m_Inst;
    public static WarriorGame getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorGame();
        }

        return m_Inst;
    }

    /**
     * Filled once by loadGameConfigParams; it is null until init runs.
     */
    private Map<String,String> m_GameConfigParams;
    private boolean m_IsInited = false;
    private Activity m_BindAct;
    private boolean m_DebugMode = false;
    private String m_AppsFlyerId = "";

    //初始化接口
    public void init(Activity act, int gameConfigName){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }

        // The config must be loaded first, because every step below that depends on the config
        // reads it through getGameConfig; gameConfigName is an XML resource id.
        m_BindAct = act;

        //初始化游戏参数表
        loadGameConfigParams(gameConfigName);


        //初始化游戏数据信息
        WarriorGameInfo.getInstance().init(m_BindAct);

        //初始化数据通道
        WarriorStatisticsSDK.getInstance().init();

        //初始化BISDK
        if(getGameConfig("bi_enable").equals("1")){
            // Only the text "1" enables it; a missing key returns "" and the SDK is skipped.
            WarriorBI.getInstance().init(m_BindAct);
        }

        //初始化运营SDK
        if(!getGameConfig("warrior_analytics_app_key").equals("")) {
            // A non-empty key enables it, and the same rule applies to the interstitial and
            // AppsFlyer checks below.
            WarriorAnalytics.getInstance().init(m_BindAct);
        }

        //FirebaseMessage
        if(getGameConfig("firebase_cloud_message_enable").equals("1")){
            WarriorFirebaseMessage.getInstance().init();
        }

        //FirebaseAnalytics
        if(getGameConfig("firebase_analytics_enable").equals("1")){
            WarriorFirebaseAnalytics.getInstance().init(m_BindAct);
        }

        //初始化插屏SDK
        if(!getGameConfig("warrior_interstitial_config_key").equals("")) {
            WarriorInterstitialControl.getInstance().init(m_BindAct, getGameConfig("warrior_interstitial_config_key"));
        }

        //初始化AppsFlyer
        if(!getGameConfig("warrior_appsflyer_key").equals("")){
            // The key's presence only decides whether AppsFlyer starts; the key value is not
            // passed here.
            AppsFlyerLib.getInstance().start(m_BindAct);
        }


        // Set only after every step has run, so a later repeat call is rejected.
        m_IsInited = true;
    }

    //登录接口
    public void login(Activity activity, int loginType, WarriorLoginCallBack<WarriorLoginResult> warriorLoginCallBack){
        // Tourist login succeeds at once with the Android id as user id, Facebook login reports
        // back through the callback, and any other code goes to onFailed.
        if (loginType == WarriorLoginType.Tourist){
            String userId = WarriorTouristLogin.getInstance().getAndroidId(activity);
            warriorLoginCallBack.onSuccess(new WarriorLoginResult(userId));
        }else if (loginType == WarriorLoginType.Facebook){
            WarriorFacebookLogin.getInstance().login(activity, warriorLoginCallBack);
        }else {
            warriorLoginCallBack.onFailed("loginType is error");
        }
    }

    //判断登录接口
    public boolean isLogged(int loginType){
        // Tourist always counts as logged in; an unknown code logs and returns false.
        if (loginType == WarriorLoginType.Tourist){
            return true;
        }else if (loginType == WarriorLoginType.Facebook){
            return WarriorFacebookLogin.getInstance().isLogged();
        }else {
            Log.e(TAG,"loginType is error");
        }
        return false;
    }

    //获取UserId接口
    public String getLoginUserId(Activity activity, int loginType){
        // An unknown code logs and returns an empty id.
        if (loginType == WarriorLoginType.Tourist){
            return WarriorTouristLogin.getInstance().getAndroidId(activity);
        }else if (loginType == WarriorLoginType.Facebook){
            return WarriorFacebookLogin.getInstance().getUserId();
        }else {
            Log.e(TAG,"loginType is error");
        }
        return "";
    }

    /**
     * 获取游戏配置参数
     * @param key
     * @return
     */
    public String getGameConfig(String key){
        // A missing key logs and returns "", so callers can compare against "" or "1" without null
        // checks.
        if(m_GameConfigParams.containsKey(key)){
            return m_GameConfigParams.get(key);
        }else{
            Log.e(TAG, "key值不存在");
        }
        return "";
    }

    /**
     * 切换测试模式
     * @param mode
     */
    public void setDebugMode(boolean mode){
        m_DebugMode = mode;
    }

    /**
     * 获得测试模式状态
     * @return
     */
    public boolean getDebugMode(){
        return m_DebugMode;
    }

    /**
     * The host activity must call this from its own onActivityResult so that Facebook login
     * receives its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WarriorFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The id is stored and passed to four SDK singletons, whether or not init enabled them.
     */
    public void setAppsFlyerId(String appsFlyerId) {
        m_AppsFlyerId = appsFlyerId;
        WarriorStatisticsSDK.getInstance().setAppsFlyerId(m_AppsFlyerId);
        WarriorBI.getInstance().setAppsFlyerId(m_AppsFlyerId);
        WarriorFirebaseMessage.getInstance().setAppsFlyerId(m_AppsFlyerId);
        WarriorAnalytics.getInstance().setAppsFlyerId(m_AppsFlyerId);
    }

    ////////////////////////////////////////////////////////////////////////

    /**
     * 专门加载游戏参数，可读xml
     * @param gameConfigName
     */
    private void loadGameConfigParams(int gameConfigName){
        // Loads only once; later calls keep the first map.
        if(m_GameConfigParams != null)
            return;

        m_GameConfigParams = new HashMap<String, String>();
        try {
            //解析参数
            Resources res = m_BindAct.getResources();
            // Each <string> start tag's first attribute, whatever its name, becomes the key, and
            // the following TEXT event becomes the value; for example <string
            // name="bi_enable">1</string> gives bi_enable=1.
            XmlResourceParser xpp = res.getXml(gameConfigName);

            int eventType = xpp.getEventType();
            String key = "";
            boolean hasKey = false;
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlResourceParser.START_TAG: {
                        if(xpp.getName().equals("string")){
                            key = xpp.getAttributeValue(0);
                            hasKey = true;
                        }
                        break;
                    }
                    case XmlResourceParser.TEXT: {
                        String _value = xpp.getText();
                        if(hasKey) {
                            m_GameConfigParams.put(key, _value);
                        }
                        break;
                    }
                    case XmlResourceParser.END_TAG: {
                        break;
                    }
                }
                eventType = xpp.next();
            }

            // Only logs if setDebugMode(true) was called before init.
            if(m_DebugMode){
                Log.e(TAG, "游戏参数 -> " + m_GameConfigParams.toString());
            }
        } catch (Exception e){
            // On a parse error the map keeps the entries read so far.
            Log.e(TAG, "解析游戏参数报错" + e.getMessage());
        }
    }

    /**
     * Returns the keys of LTV config entries whose time limit the player is still within and whose
     * cash threshold is met, preferring the country's own threshold and falling back to "Other";
     * entries with neither are skipped.
     */
    public List<String> getLtvEvent(Long lifetime,Double cash){
        String country = WarriorUtil.GetCountryCode();
        List<String> f_list = new ArrayList<>();

        //first条件
        for(Map.Entry<String, Map<String, Object>> entry : WarriorBI.getInstance().getLtvConfig().entrySet()){
            // The hours value is read as a Long and converted to seconds, so lifetime is in
            // seconds. Example: time 24 gives 86,400, so a lifetime of 50,000 with cash 0.8 and a
            // country threshold of 0.5 adds that key.
            Long f_time = (Long)(entry.getValue().get("time")) * 3600;

            if(lifetime <= f_time){
                if(entry.getValue().containsKey(country)){
                    Double f_cash = (Double)(entry.getValue().get(country));
                    if(f_cash <= cash){
                        f_list.add(entry.getKey());
                    }
                }else if(entry.getValue().containsKey("Other")){
                    Double f_cash = (Double)(entry.getValue().get("Other"));
                    if(f_cash <= cash){
                        f_list.add(entry.getKey());
                    }
                }

            }
        }

        // The order follows the iteration order of the config map.
        return f_list;
    }



    ////////////////////////////////////////////////////////////////////////////////////
    //                           游戏生命周期
    ////////////////////////////////////////////////////////////////////////////////////

    public void onResume(){
        // These lifecycle methods only forward to WarriorGameInfo, so the host activity must call
        // them from its matching callbacks for play time to be tracked.
        WarriorGameInfo.getInstance().onResume();
    }

    public void onPause(){
        WarriorGameInfo.getInstance().onPause();
    }

    public void onDestroy(){
        WarriorGameInfo.getInstance().onDestroy();
    }
}
