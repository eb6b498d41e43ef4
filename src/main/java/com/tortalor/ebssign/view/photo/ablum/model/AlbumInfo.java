/*
 * One image folder: its display name, its images, and the first image used as the cover.
 */
package com.tortalor.ebssign.view.photo.ablum.model;

import java.util.List;

/**
 * 专辑（文件夹）
 */
public class AlbumInfo {
    public String bucketName;
    public List<PhotoInfo> imageList;

    public String getName_album() {
        return bucketName;
    }

    public List<PhotoInfo> getList() {
        return imageList;
    }

    /**
     * 封面：第一张图片
     */
    public String getImage_id() {
        // Requires a non-empty imageList. An empty or null list throws here and in getPath_file.
        return imageList.get(0).imageId;
    }

    public String getPath_file() {
        return imageList.get(0).imagePath;
    }
}
