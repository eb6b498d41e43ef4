/*
 * Plain data holder for one image entry, with no logic of its own: each field is only stored
 * through a setter and, for some, read back through a getter.
 */
package com.tortalor.ebssign.model;

import android.graphics.Bitmap;

/**
 * 合同照片：相册选中的图片（imgURL），或添加按钮的图标（photoId 非 0）
 */
public class ImageItem {
	private String imgURL;
	private Bitmap bitmap;
	private String photoName;
	/**
	 * Being an int field, this stays 0 until setPhotoId is called.
	 */
	private int photoId;

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
}
