package com.tortalor.ebssign.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.tortalor.ebssign.system.MyApplication;

import java.util.HashMap;

/**
 * 相册封面缩略图：按图片 id 查系统缩略图，没有则用原图
 */
public class ThumbnailsUtil {
    private static HashMap<String, String> hash = new HashMap<>();

    /**
     * 返回可直接加载的 file:// 地址
     */
    public static String MapgetHashValue(String imageId, String path) {
        // A failed or empty lookup is cached as null too, so each id is queried at most once and
        // later calls use the original path.
        if (!hash.containsKey(imageId)) {
            String thumb = null;
            try {
                Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                        MyApplication.getContext().getContentResolver(), Long.parseLong(imageId),
                        MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        thumb = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            hash.put(imageId, thumb);
        }
        String thumb = hash.get(imageId);
        return "file://" + (StringUtil.isEmpty(thumb) ? path : thumb);
    }
}
