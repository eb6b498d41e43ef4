/*
 * Queries the MediaStore through the content resolver and turns each matching row into a
 * LocalFileItem holding its name, MIME type and file path. Two independent scans are offered:
 * audio files larger than one mebibyte, and files of any caller-chosen MIME types. Each method
 * reads all rows into a new list, closes the cursor and returns the list, with no sort order
 * requested.
 */
package com.tortalor.ebssign.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tortalor.ebssign.system.MyApplication;
import com.tortalor.ebssign.view.sign.model.LocalFileItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 获取系统各种类型的文件
 */

public class ScanSystemFile {

    /**
     * Captured once when the class is initialised; scanMusicFile uses it, while scanAllFile asks
     * MyApplication for the context again.
     */
    public static Context context = MyApplication.getContext();

    /**
     * 扫描外部储存的音乐文件
     */
    public static ArrayList<LocalFileItem> scanMusicFile(){
        ArrayList<LocalFileItem> fileList;
        Uri musicUri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The size test is strict: a file of exactly 1048576 bytes (1024 × 1024) is not returned,
        // one of 1048577 is.
        String selections= MediaStore.Audio.Media.SIZE+">?";//size > 1M
        String[] selectionArgs=new String[]{"1048576"};//1M
        fileList = new ArrayList<>();
        // Ten columns are fetched, but the loop below reads only the display name, MIME type and
        // data path.
        String[] projection=new String[]{"_id", "_display_name",
                "title", "duration",  // 时长
                "artist", "album",   //专辑名称
                "year", "mime_type",  //mime_type 文件类型
                "_size", "_data"
        };
        // The sort order is null, so rows, and therefore the list, come back in the provider's
        // default order.
        Cursor cursor=context.getContentResolver()
                .query(musicUri,projection,selections,selectionArgs,null);
        while (cursor.moveToNext()) {
            String fileName=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            String mimeType=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
            String filePath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // Logs every row found, so a large music library produces one log line per file.
            HhxhLog.e("Name,Type,data",fileName+" ,"+mimeType+", "+filePath);
            LocalFileItem file = new LocalFileItem();
            file.setFileName(fileName);
            file.setFileType(mimeType);
            file.setFilePath(filePath);
            fileList.add(file);
        }
        // Closed only after every row has been copied into the list.
        cursor.close();
        return fileList;
    }



    /**
     * 扫描外部储存的文件
     */
    public static ArrayList<LocalFileItem> scanAllFile(String[] selectionArgs){
        // Only these three columns are read, in the same order as the getters in the loop below.
        String[] PROJECTION = {
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };
        // The "external" Files collection covers every media type, so only the MIME filter narrows
        // it; for example, selectionArgs {"application/pdf", "text/plain"} builds the selection
        // "mime_type in (?,?)".
        Uri collection = MediaStore.Files.getContentUri("external");
        // One placeholder per MIME type in selectionArgs; rows must match one of them exactly.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (" + TextUtils.join(",", Collections.nCopies(selectionArgs.length, "?")) + ")";

        ContentResolver resolver = MyApplication.getContext().getContentResolver();
        Cursor c = resolver.query(collection,PROJECTION,selection,selectionArgs,null);
        ArrayList<LocalFileItem> fileList = new ArrayList<>();
        while (c.moveToNext()) {
            // TITLE is used here, whereas scanMusicFile uses DISPLAY_NAME for the file name.
            String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            String mimeType=c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            LocalFileItem file = new LocalFileItem();
            file.setFileName(name);
            file.setFileType(mimeType);
            file.setFilePath(path);
            fileList.add(file);
        }
        c.close();
        return fileList;
    }

}
