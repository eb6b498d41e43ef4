/*
 * Holds one drawable resource id as a list row; the id is 0 until set.
 */
package com.tortalor.ebssign.model;

/**
 * 本地图片项：只保存一张 drawable 图片的资源 id（欢迎页轮播用）
 */
public class PhotoItem implements BaseItem {

	private int resPhotoId;

	public int getResPhotoId() {
		return resPhotoId;
	}

	public void setResPhotoId(int resPhotoId) {
		this.resPhotoId = resPhotoId;
	}
}
