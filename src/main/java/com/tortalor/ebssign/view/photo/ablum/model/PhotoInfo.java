/*
 * Holds one album image's id, thumbnail path, full image path and selection flag; getPath_absolute
 * returns the full image path.
 */
package com.tortalor.ebssign.view.photo.ablum.model;

import java.io.Serializable;

/**
 * 专辑下面的图片
 */
public class PhotoInfo implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;

    public String getPath_absolute() {
        return imagePath;
    }
}
