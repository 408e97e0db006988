package com.example.yeelens.other;

import android.os.Environment;

public class SDcardUtil {
    /**
     * True when external storage is mounted.
     */
    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
