/*
 * Static, process-wide fields through which other code passes a PDF path, bitmaps, image items and
 * album lists between screens. Nothing here clears them, so each value stays until it is assigned
 * again.
 */
package com.tortalor.ebssign.savedata;

import android.graphics.Bitmap;

import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.view.photo.ablum.model.AlbumInfo;

import java.util.List;

/**
 * 缓存 图片
 */
public class SavePicture {

    public static String pdfPath;

    public static Bitmap mBitmap = null;
    public static List<Bitmap> bmpList = null;
    public static ImageItem mImage = null;
    public static List<ImageItem> imgList = null;

    /**
     * 缓存 手写签名 截图
     */
    public static Bitmap screenBitmap = null;

    public static List<Bitmap> screenBmpList = null;

    /**
     * 相册所有的图片
     */
    public static List<AlbumInfo> galleryImageList = null;

    /**
     * 相册选中的图片
     */
    public static List<ImageItem> picImgList = null;

}
