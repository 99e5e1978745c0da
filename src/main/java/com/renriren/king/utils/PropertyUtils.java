/*
 * Reads Android system properties through reflection and caches the debug switches derived from
 * them. Each flag accessor reads its property on the first call and treats exactly "1" as true. It
 * keeps the answer in a static field for the rest of the process, so changing the property later
 * has no effect until restart.
 */
package com.renriren.king.utils;

import android.text.TextUtils;

import com.renriren.king.logger.Log;

import java.lang.reflect.Method;

public class PropertyUtils {

    private static Boolean sIsLogEnabled;
    private static Boolean sIsUUDebugMode;
    private static Boolean sIsIgnoreInstall;
    private static Boolean sIsIgnoreAdb;
    private static Boolean sIsIgnoreAntiFraud;
    private static Integer sAttributeSource;

    public static boolean isLogEnabled() {
        if (sIsLogEnabled != null) {
            return sIsLogEnabled;
        }
        sIsLogEnabled = TextUtils.equals("1", getProperty("debug.idiom.log.enabled", "0"));
        return sIsLogEnabled;
    }

    public static boolean isUUDebugMode() {
        if (sIsUUDebugMode != null) {
            return sIsUUDebugMode;
        }
        sIsUUDebugMode = TextUtils.equals("1", getProperty("debug.idiom.debug.mode", "0"));
        return sIsUUDebugMode;
    }

    public static boolean isIgnoreAdb() {
        if (sIsIgnoreAdb != null) {
            return sIsIgnoreAdb;
        }
        sIsIgnoreAdb = TextUtils.equals("1", getProperty("debug.open.ignore.adb", "0"));
        return sIsIgnoreAdb;
    }

    public static boolean isIgnoreAntiFraud() {
        if (sIsIgnoreAntiFraud != null) {
            return sIsIgnoreAntiFraud;
        }
        sIsIgnoreAntiFraud = TextUtils.equals("1", getProperty("debug.open.ignore.antifraud", "0"));
        return sIsIgnoreAntiFraud;
    }


    /**
     * SystemProperties is not in the public SDK, so it is looked up by name, and the class object
     * serves as receiver because get is static. Any reflection failure is logged and the default
     * is returned.
     */
    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(systemProperties, key, defaultValue);
        } catch (Exception e) {
            Log.e("Log", "getProperty exception: " + e.getMessage());
        }
        return defaultValue;
    }


    public static int getAttributeSource() {
        if (sAttributeSource != null) {
            return sAttributeSource;
        }
        // Only a successful parse is cached: "3" caches 3, while an empty or non-numeric value
        // such as "abc" returns 0 and is read again on the next call.
        String value = getProperty("debug.clean.attributeSource", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                sAttributeSource = Integer.valueOf(value);
            } catch (Exception e) {
            }
        }
        if (sAttributeSource == null) {
            return 0;
        }
        return sAttributeSource;
    }

}
