/*
 * Immutable holder for the user ID that a successful login hands to the success callback.
 */
package com.talviria.login;

public class WarriorLoginResult {
    private final String userId;

    /**
     * 登录结果
     */
    public WarriorLoginResult(String userId) {
        this.userId = userId;
    }

    /**
     * 获取用户Id
     */
    public String getUserId() {
        return userId;
    }
}
