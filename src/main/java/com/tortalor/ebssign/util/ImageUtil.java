/*
 * Gets images from the camera or the gallery, decodes them at a size bounded by the screen, and
 * saves bitmaps to files. takePhoto and choosePhoto start the picker activities. The caller's
 * onActivityResult then decodes the file written to dirPath + fileName with getSuitableBigBitmap,
 * or the returned Uri with getAlbumsSuitableBigBitmap. Both decoders use sampleSize: they first
 * read only the image bounds and then decode with a power-of-two reduction.
 */
package com.tortalor.ebssign.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具：拍照、相册、按屏幕缩放解码、保存
 */
public class ImageUtil {
    /** 图片目录，以 "/" 结尾 */
    public static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/EbsSign/photo/";

    /**
     * Counter appended to photo names; getPhotoName is synchronized because it increments this
     * field.
     */
    private static int seq = 0;

    /**
     * 新的图片文件名（含扩展名，不含目录）
     */
    public static synchronized String getPhotoName() {
        // The millisecond timestamp can repeat for two calls in the same millisecond, and the
        // counter makes those names differ.
        return "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "_" + (++seq) + ".png";
    }

    /**
     * 打开相机，照片写入 dirPath + fileName
     */
    public static void takePhoto(Activity activity, String dirPath, String fileName, int requestCode) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.tortalor.ebssign.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo into the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选择图片
     */
    public static void choosePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 按屏幕大小缩放解码图片文件
     */
    public static Bitmap getSuitableBigBitmap(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass decodes no pixels; it only fills outWidth and outHeight for sampleSize.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(context, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 相册返回的 Uri：content:// 通过 ContentResolver 读取，其他按文件路径读取
     */
    public static Bitmap getAlbumsSuitableBigBitmap(Context context, Uri uri) {
        // Any scheme other than content, such as file, is treated as a path on disk.
        if (!"content".equals(uri.getScheme())) {
            return getSuitableBigBitmap(context, uri.getPath());
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, so a second stream is opened for the pixel
            // decode. Any failure is printed and null is returned.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(context, options);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Doubles the divisor until both sides fit within the longer screen side. Example: a 1080x1920
     * screen gives max 1920. A 4000x3000 image at divisor 2 is 2000 wide, still above 1920, so the
     * divisor becomes 4 and the image decodes at 1000x750. If the bounds could not be read, the
     * sizes are not positive and 1 is returned.
     */
    private static int sampleSize(Context context, BitmapFactory.Options options) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 保存图片（png 或 jpg，按扩展名），返回完整路径
     */
    public static String saveBitmapToLocal(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // Names ending in .png, in any letter case, are saved as PNG. Every other name, including
        // .jpg, is saved as JPEG at quality 90; PNG ignores the quality value.
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, because errors are only printed.
        return file.getPath();
    }
}
