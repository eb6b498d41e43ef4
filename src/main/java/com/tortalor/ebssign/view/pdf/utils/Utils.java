/*
 * Two display helpers for the seal view: one converts dp to pixels for the current screen, the
 * other encodes a bitmap as PNG bytes.
 */
package com.tortalor.ebssign.view.pdf.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/***********************************************************
 * @Description : 印章视图工具
 ***********************************************************/
public class Utils {

    /**
     * dp 转 px
     */
    public static int getDP(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 1.5
        // gives 15.0 + 0.5, so 15; at density 1.33 it gives 13.3 + 0.5, so 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 图片压缩为 PNG 字节
     */
    public static byte[] bitmapToMemoryBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
