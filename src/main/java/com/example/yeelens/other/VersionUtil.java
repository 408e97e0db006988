/*
 * Reports the API level of the Android system the app runs on.
 */
package com.example.yeelens.other;

import android.os.Build;

public class VersionUtil {
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
