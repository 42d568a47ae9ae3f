/*
 * Gives the default locale's country code in upper case, using the root locale; it is empty when
 * that locale has no country.
 */
package com.talviria.common;

import java.util.Locale;

/**
 * 通用工具
 */
public class WarriorUtil {
    /**
     * 设备的国家码，大写（如 "US"）
     */
    public static String GetCountryCode(){
        return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    }
}
