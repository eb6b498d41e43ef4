package com.tortalor.ebssign.view.photo.ablum.model;

import java.util.List;

/**
 * 专辑（文件夹）
 */
public class ImageBucket {
    /**
     * Starts at 0; nothing in this class keeps it equal to the size of imageList.
     */
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
