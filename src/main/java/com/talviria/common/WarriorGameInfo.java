/*
 * Tracks total play time across launches and keeps it in a local SQLite table through
 * WarriorSQLiteTools. init must run first: it starts a timer, creates the table and reads any
 * stored total. After that, a Timer posts a message every ten seconds to a Handler on the init
 * thread's looper, which adds the elapsed time and writes the total back. onPause saves the total
 * and stops the timer from posting, and onResume measures the paused span so that
 * calLifeCycleDuration can subtract it. All state sits in fields of the instance returned by
 * getInstance.
 */
package com.talviria.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talviria.core.WarriorGame;
import com.talviria.dbHelper.WarriorSQLiteTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏数据信息统计（本地化）
 *
 * getLifetimeDurationWithMinute 运行时间（分钟）
 * getLifetimeDurationWithSec 运行时间（秒）
 *
 */
public class WarriorGameInfo {
    private static final String TAG = "WarriorGameInfo";

    private static WarriorGameInfo m_Inst;
    /**
     * Lazily creates the shared instance on first call and returns it afterwards.
     */
    public static WarriorGameInfo getInstance() {
        if(m_Inst == null) {
            m_Inst = new WarriorGameInfo();
        }
        return m_Inst;
    }

    /**
     * Table name, column names and row keys; the arrays stay null until createDataTable runs
     * inside init.
     */
    private String m_DataTable = "warrior_game_info";
    private String[] m_DbFields = null;
    private String[] m_DataKeyList = null;
    private Activity m_BindActivity;
    private boolean m_IsInited;

    //生命时长
    private long m_LifeCycleDuration = 0;
    //启动时间点
    private long m_LaunchTimeStamp = 0;
    //最近一次记录时间点
    private long m_LifeCycleLastRecordTimeStamp = 0;
    //游戏暂停时时长
    private long m_LifeCyclePauseDuration = 0;
    //游戏暂停时的时间点
    private long m_LifeCyclePauseLastTimeStamp = 0;
    //游戏暂停时是否停用timer记录生命时长
    private boolean m_IsPauseLifeCycleTimer = false;

    /**
     * A second call only logs and returns. The timer is registered before the table exists, but
     * its first tick comes 1000 ms later and is handled on this thread's looper, so it is
     * processed after init returns.
     */
    public void init(Activity act){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }

        m_IsInited = true;
        m_BindActivity = act;

        registerLifeCycleTimeLooper();
        createDataTable();
        launchAndReadDataTable();
    }

    /**
     * 创建数据库表
     */
    private void createDataTable(){
        // The table works as a key/value store: "id" holds the row key and "value" holds the
        // number as text.
        m_DbFields = new String[]{"id", "value"};
        m_DataKeyList = new String[]{"lifetime_duration"};

        String dbName = "warrior_sdk_db";

        WarriorSQLiteTools.getInstance().openOrCreateDatabase(m_BindActivity, dbName);

        Map<String, String> map = new HashMap<String, String>();
        map.put(m_DbFields[0], "varchar(30)");
        map.put(m_DbFields[1], "varchar(20)");
        WarriorSQLiteTools.getInstance().createDataTable(dbName, m_DataTable, map);
    }

    /**
     * 启动监听读取数据
     */
    private void launchAndReadDataTable(){
        // Both timestamps start now, so time before init is never counted.
        m_LifeCycleLastRecordTimeStamp = System.currentTimeMillis();
        m_LaunchTimeStamp = System.currentTimeMillis();

        //启动/读取数据
        List<Map<String, String>> dataList = WarriorSQLiteTools.getInstance().queryData("warrior_sdk_db",
                m_DataTable, m_DbFields, null, null, null, null, null, null);
        for(int i = 0; i < dataList.size(); i++){
            Map<String,String> dataMap = dataList.get(i);

            // Only the "lifetime_duration" row is read and other ids are ignored; with no such row
            // the total stays 0.
            if(dataMap.get(m_DbFields[0]).equals(m_DataKeyList[0])){
                m_LifeCycleDuration = Long.valueOf(dataMap.get(m_DbFields[1]));

                if(WarriorGame.getInstance().getDebugMode())
                    Log.e(TAG, "读取sql中的时长:" + m_LifeCycleDuration);
            }
        }
    }

    private void isResetData(){
    }

    /**
     * 注册生命添加计时器
     */
    private void registerLifeCycleTimeLooper(){
        // The Handler is bound to the looper of the thread that called init, so the duration
        // update and the database write run there rather than on the Timer thread.
        final Handler _lifeHandler =  new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                calLifeCycleDuration();
                cacheLifeCycleDuration2Local();
            }
        };

        // First tick after 1000 ms, then one every 10000 ms; while paused the task returns without
        // posting, so nothing is added or written.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //暂停的情况下不做计时
                if(m_IsPauseLifeCycleTimer)
                    return;

                Message message = new Message();
                message.what = 1;
                _lifeHandler.sendMessage(message);
            }
        }, 1000, 10000);
    }

    /**
     * 缓存生命时长至缓存
     */
    private void cacheLifeCycleDuration2Local(){
        //缓存
        Map<String, String> map = new HashMap<String, String>();
        // The id is always "lifetime_duration", so replaceData keeps overwriting one row with the
        // total in milliseconds.
        map.put(m_DbFields[0], m_DataKeyList[0]);
        map.put(m_DbFields[1], String.valueOf(m_LifeCycleDuration));
        WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);

        if(WarriorGame.getInstance().getDebugMode())
            Log.e(TAG, "存储生命周期时长到本地:" + m_LifeCycleDuration);
    }

    /**
     * 计算生命暂停时间段
     */
    private void calLifeCyclePauseDuration(){
        // The span runs from the timestamp onPause sets as its last step until now.
        m_LifeCyclePauseDuration = System.currentTimeMillis() - m_LifeCyclePauseLastTimeStamp;
    }

    /**
     * 生命周期时长计算
     */
    public void calLifeCycleDuration(){
        //生命时长
        long nowTime = System.currentTimeMillis();
        // Example: last record 12,000 ms (set by onPause), resumed at 20,000 so the pause is
        // 8,000, next tick at 25,000: 25,000 − 12,000 − 8,000 = 5,000 ms added.
        long addDuration = nowTime - m_LifeCycleLastRecordTimeStamp;

        //处理游戏暂停时间不计入时长的问题
        if(m_LifeCyclePauseDuration > 0){
            addDuration -= m_LifeCyclePauseDuration;
            // Cleared so the same pause is subtracted only once.
            m_LifeCyclePauseDuration = 0;
        }

        m_LifeCycleDuration += addDuration;

        m_LifeCycleLastRecordTimeStamp = nowTime;

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "当前时长:" + m_LifeCycleDuration);
        }
    }

    ///////////////////////////////////////////////////////

    //生命周期
    public void onResume(){
        if(!m_IsInited)
            return;

        // The pause is measured only after onPause ran; a repeated onResume finds the flag cleared
        // and adds nothing.
        if(m_IsPauseLifeCycleTimer){
            calLifeCyclePauseDuration();
        }
        m_IsPauseLifeCycleTimer = false;

        if(WarriorGame.getInstance().getDebugMode())
            Log.e(TAG, "onResume");
    }

    public void onPause(){
        if(!m_IsInited)
            return;

        // Set before saving, so any timer tick from now on skips posting.
        m_IsPauseLifeCycleTimer = true;

        if(WarriorGame.getInstance().getDebugMode())
            Log.e(TAG, "onPause");

        // Saves the total up to this moment, so it is stored even if the process ends while
        // paused.
        calLifeCycleDuration();
        cacheLifeCycleDuration2Local();

        // Taken after the save; onResume or onDestroy measure the paused span from here.
        m_LifeCyclePauseLastTimeStamp = System.currentTimeMillis();
    }

    public void onDestroy(){
        if(!m_IsInited)
            return;

        // Errors during the final update are logged and not rethrown.
        try {
            // Closed while paused: the paused span is left out, as onResume does.
            if(m_IsPauseLifeCycleTimer){
                calLifeCyclePauseDuration();
            }
            calLifeCycleDuration();
            cacheLifeCycleDuration2Local();
        } catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    //////////////////////////////////////////////////

    /**
     * 获得玩家本地时长（分钟）
     * @return
     */
    public long getLifetimeDurationWithMinute(){
        // Adds the time since the last record first, so the value is current; 185,000 ms gives 3
        // because the divisions truncate.
        calLifeCycleDuration();
        return m_LifeCycleDuration/1000/60;
    }

    /**
     * 通过启动时间获得玩家本地时长（秒）
     * @return
     */
    public long getLifetimeDurationWithSec(){
        // Returns the cumulative total kept across launches, not the time since this launch;
        // 185,000 ms gives 185.
        calLifeCycleDuration();
        return m_LifeCycleDuration/1000;
    }


    /**
     * Measured from the timestamp set in launchAndReadDataTable, so it covers only the current
     * launch.
     */
    public long getLaunchDurationTime(){
        long nowTime = System.currentTimeMillis();
        return (nowTime - m_LaunchTimeStamp) / 1000;
    }


}
