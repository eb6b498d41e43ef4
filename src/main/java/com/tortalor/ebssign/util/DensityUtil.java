/*
 * Converts density-independent pixels to pixels and reads the screen width through a lazily
 * created singleton that holds no state.
 */
package com.tortalor.ebssign.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtil {
    private static DensityUtil instance;

    public static synchronized DensityUtil getInstance() {
        if (instance == null) {
            instance = new DensityUtil();
        }
        return instance;
    }

    public int dipToPixels(Context context, int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5 pixels.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
