/*
 * Runs Facebook login through the SDK's LoginManager and relays the outcome to a
 * WarriorLoginCallBack. login creates a new callback manager, shares it with
 * WarriorFacebookInvite, registers the relay, logs out and starts a public_profile login. The
 * result arrives only once the host activity forwards onActivityResult here. isLogged and
 * getUserId read the SDK's current access token.
 */
package com.talviria.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talviria.invite.WarriorFacebookInvite;

import java.util.Arrays;

public class WarriorFacebookLogin {
    private static final String TAG = "WarriorFacebookLogin";

    private static WarriorFacebookLogin m_Inst;

    public static WarriorFacebookLogin getInstance()
    {
        if (m_Inst == null)
            m_Inst = new WarriorFacebookLogin();
        return m_Inst;
    }

    private boolean m_IsInited = false;

    private CallbackManager m_CallbackMgr;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first login there is no manager, and the result is dropped.
        if (m_CallbackMgr != null)
            m_CallbackMgr.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登录
     */
    public void login(Activity activity, final WarriorLoginCallBack<WarriorLoginResult> callBack) {
        // A new manager per login means results reach only the callback registered below.
        m_CallbackMgr = CallbackManager.Factory.create();
        // 把邀请的回调管理器同步至登录回调管理器
        WarriorFacebookInvite.getInstance().setCallbackManager(m_CallbackMgr);

        // 注册登录回调事件
        LoginManager.getInstance().registerCallback(m_CallbackMgr,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only the user ID from the new access token is passed on.
                        WarriorLoginResult result = new WarriorLoginResult(loginResult.getAccessToken().getUserId());
                        callBack.onSuccess(result);
                    }

                    @Override
                    public void onCancel() {
                        callBack.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callBack.onFailed(error.getMessage());
                    }
                });

        // 登录前先退出当前账号
        LoginManager.getInstance().logOut();
        // 调用登录
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * 登录判断
     */
    public boolean isLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        return isLoggedIn;
    }

    /**
     * 获取用户信息
     */
    public String getUserId() {
        if (isLogged()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            return token.getUserId();
        }
        // Empty when there is no token or it has expired.
        return "";
    }
}
