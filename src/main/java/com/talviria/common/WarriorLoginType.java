/*
 * Integer codes that WarriorGame's login methods dispatch on.
 */
package com.talviria.common;

public class WarriorLoginType {
    // 游客登录方式
    public static int Tourist = 1;
    // Facebook登录
    public static int Facebook = 2;
}
