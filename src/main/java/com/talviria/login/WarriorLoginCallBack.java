/*
 * Callback through which a login reports success with a typed result, a cancellation, or a failure
 * message.
 */
package com.talviria.login;

public interface WarriorLoginCallBack<RESULT> {
    /**
     * 成功回调
     */
    void onSuccess(RESULT loginResult);

    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 失败回调
     */
    void onFailed(String errMsg);
}
