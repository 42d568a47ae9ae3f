/*
 * Sends Facebook game requests, and reads or deletes the requests the current user has received;
 * every action first checks that WarriorFacebookLogin reports a login. invite builds a
 * GameRequestDialog on demand, registers it on the held CallbackManager and forwards its result to
 * the latest InviteCallback. getRecommenders fetches the user's app requests over HTTPS on a new
 * thread, returns each request's data payload and records the request ids. deleteRecommendersData
 * then sends one delete request per recorded id. setCallbackManager must be called before the
 * first invite, because registration uses whatever manager is held at that time.
 */
package com.talviria.invite;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;
import com.talviria.login.WarriorFacebookLogin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WarriorFacebookInvite {

    private static final String TAG = "Warrior FacebookInvite";
    private static WarriorFacebookInvite m_Inst;

    /**
     * Rebuilt when null or when invite receives a different activity, so one dialog is tied to one
     * activity and one callback manager.
     */
    private GameRequestDialog m_RequestDialog = null;
    private CallbackManager m_CallbackManager = null;
    /**
     * Filled only by a successful getRecommenders response and read by deleteRecommendersData; it
     * is cleared only when a response contains a data array.
     */
    private List<String> m_RequestIDList = new ArrayList<>();
    /**
     * Replaced on each invite; the dialog callback reports to whichever callback is current when
     * the result arrives.
     */
    private InviteCallback m_InviteCallback = null;
    private Activity m_BindActivity = null;

    public static WarriorFacebookInvite getInstance(){
        if(m_Inst == null){
            m_Inst = new WarriorFacebookInvite();
        }
        return m_Inst;
    }

    public void setCallbackManager(CallbackManager callbackManager){
        this.m_CallbackManager = callbackManager;
        // 登录换了回调管理器：下次邀请时在新的管理器上重新注册
        this.m_RequestDialog = null;
    }

    private void registerCallback(Activity bindActivity){
        m_BindActivity = bindActivity;
        m_RequestDialog = new GameRequestDialog(bindActivity);
        // The dialog result reaches this callback only when the activity forwards its activity
        // results to this CallbackManager.
        m_RequestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // 发送成功
                Log.e(TAG, "邀请成功：" + result.getRequestRecipients().toString());
                Log.e(TAG, "邀请requestId ：" + result.getRequestId());

                if(m_InviteCallback != null) m_InviteCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                if(m_InviteCallback != null) m_InviteCallback.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "邀请失败:" + e.toString());
                if(m_InviteCallback != null) m_InviteCallback.onFailed();
            }
        });
    }

    /**
     * 邀请好友一起游戏
     * @param bindActivity  绑定的activity
     * @param title 邀请消息
     * @param data  传递附加的数据
     * @param inviteCallback    邀请结果回调
     */
    public void invite(Activity bindActivity, String title, Map<String, String> data, InviteCallback inviteCallback){
        if(!WarriorFacebookLogin.getInstance().isLogged()) {
            Log.d(TAG, "please login with facebook first");
            if(inviteCallback != null) inviteCallback.onFailed();
            return;
        }

        // Activities are compared by reference, so a new activity instance causes a fresh dialog
        // and registration.
        if(m_RequestDialog == null || m_BindActivity != bindActivity){
            registerCallback(bindActivity);
        }
        m_InviteCallback = inviteCallback;

        // The map is serialized with fastjson and sent as the request's data string, which
        // getRecommenders later returns for each request.
        String json = JSON.toJSONString(data);

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(title)
                .setData(json)
                .build();

        m_RequestDialog.show(content);
    }

    /**
     * 获取邀请者信息
     */
    public void getRecommenders(GetRecommenderCallback<GetRecommenderResult> getRecommenderCallback){
        if(!WarriorFacebookLogin.getInstance().isLogged()) {
            Log.d(TAG, "please login with facebook first");
            // Failure is reported synchronously on the caller's thread; the empty data string is
            // unused on this path.
            requestRecommenderCallback(getRecommenderCallback, false, "");
            return;
        }

        String token = AccessToken.getCurrentAccessToken().getToken();
        final String _urlStr = "https://graph.facebook.com/me/apprequests?access_token=" + token;

        // Android forbids network I/O on the main thread, so the request runs on a new thread, and
        // the callback is invoked on that background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpRequestGet(_urlStr, (result, data) -> requestRecommenderCallback(getRecommenderCallback, result, data));
            }
        }).start();
    }

    /**
     * Example: a body whose data array holds two entries, each with data and id, yields two
     * recommender strings and replaces m_RequestIDList with their two ids. A body without a data
     * key still succeeds, with an empty list, and keeps the old ids.
     */
    private void requestRecommenderCallback(GetRecommenderCallback<GetRecommenderResult> callback, boolean result, String data){
        List<String> recommenderList = new ArrayList<>();

        GetRecommenderResult _result = new GetRecommenderResult();

        if(result){
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject.containsKey("data")) {
                JSONArray jsonRequestData = jsonObject.getJSONArray("data");
                int length = jsonRequestData.size();
                m_RequestIDList.clear();

                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonRequestData.getJSONObject(i);
                    recommenderList.add(object.getString("data"));
                    m_RequestIDList.add(object.getString("id"));
                }
            }

            _result.result = true;
            _result.recommenders = recommenderList;
            callback.onSuccess(_result);
        }
        else{
            _result.result = false;
            callback.onFailed(_result);
        }
    }

    /**
     * 删除邀请者信息
     */
    public void deleteRecommendersData(){
        if(!WarriorFacebookLogin.getInstance().isLogged()) {
            Log.d(TAG, "please login with facebook first");
            return;
        }

        AccessToken curAccessToken = AccessToken.getCurrentAccessToken();
        // Starts one thread and one GET with method=delete per stored id; responses are ignored
        // and the id list is not cleared afterwards.
        for(int i=0; i<m_RequestIDList.size(); i++){
            String _url = "https://graph.facebook.com/" + m_RequestIDList.get(i) + "?method=delete&access_token=" + curAccessToken.getToken();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpRequestGet(_url, null);
                }
            }).start();
        }
    }

    /**
     * Blocking HTTPS GET with 10-second connect and read timeouts. A non-null callback gets true
     * and the whole body on HTTP 200, with line breaks dropped because lines are joined without
     * separators. It gets false and an empty string on any other status, and false with the
     * exception message on any exception.
     */
    private void httpRequestGet(String url, IRequestCallback callback){
        try {
            URL _url = new URL(url);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) _url.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("accept", "*/*");
            httpsURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpsURLConnection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 设置连接主机超时时间
            httpsURLConnection.setConnectTimeout(10000);
            // 设置从输入流读取返回内容超时时间
            httpsURLConnection.setReadTimeout(10000);
            // 建立实际的连接
            httpsURLConnection.connect();

            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String temp = null;
                StringBuffer sbf = new StringBuffer();
                while ((temp = reader.readLine()) != null) {
                    sbf.append(temp);
                }
                reader.close();

                if(callback != null) callback.DecodeFunc(true, sbf.toString());
            }
            else{
                Log.d(TAG, "访问url报错 : " + httpsURLConnection.getResponseCode());

                if(callback != null) callback.DecodeFunc(false, "");
            }
            httpsURLConnection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

            if(callback != null) callback.DecodeFunc(false, e.getMessage());
        }
    }

    /**
     * Receives the outcome of httpRequestGet on the thread that made the request.
     */
    public interface IRequestCallback{
        void DecodeFunc(boolean result, String data);
    }
}
