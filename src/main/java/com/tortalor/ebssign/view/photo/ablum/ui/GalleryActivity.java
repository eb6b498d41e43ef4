/*
 * Lists device images grouped by folder in a grid and opens GalleryPhotoActivity for the folder
 * that is tapped. On creation it resets the shared selection list in SavePicture and stores the
 * fresh folder list there, and the grid adapter is built from that stored list. The tapped
 * position is passed as "gallerySubscript", so it is an index into SavePicture.galleryImageList.
 * When the photo screen returns RESULT_OK, this screen closes too.
 */
package com.tortalor.ebssign.view.photo.ablum.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.photo.ablum.adapter.ImageBucketAdapter;
import com.tortalor.ebssign.view.photo.ablum.model.AlbumInfo;
import com.tortalor.ebssign.view.photo.ablum.model.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按文件夹列出系统图片，点击相册进入 GalleryPhotoActivity 选择照片
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * Request code for the photo picker. Only this code together with RESULT_OK closes the screen.
	 */
	private static final int SELECT_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		initTitle(getString(R.string.select_album));

		// 每次打开相册都从未选择开始
		SavePicture.picImgList = new ArrayList<>();
		// Queried on the main thread each time the screen is created. Grid positions equal indexes
		// into this list.
		SavePicture.galleryImageList = getAlbums();

		GridView albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setAdapter(new ImageBucketAdapter(mContext, SavePicture.galleryImageList));
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, GalleryPhotoActivity.class);
				intent.putExtra("gallerySubscript", position);
				startActivityForResult(intent, SELECT_PHOTO);
			}
		});
	}

	/**
	 * 查询系统图片，按文件夹分组，新的在前
	 */
	private List<AlbumInfo> getAlbums() {
		// LinkedHashMap keeps folders in the order they are first seen. Because rows arrive newest
		// first, the folder holding the newest image comes first, and each folder's own list is
		// also newest first.
		Map<String, AlbumInfo> albums = new LinkedHashMap<>();
		// The column order fixes the indexes read below: 0 is the image id, 1 the folder id, 2 the
		// folder name and 3 the file path.
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor yields an empty list and therefore an empty grid.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoInfo photo = new PhotoInfo();
				photo.imageId = cursor.getString(0);
				photo.imagePath = cursor.getString(3);
				// Images are grouped by folder id rather than by name, so two folders with the
				// same display name stay separate.
				AlbumInfo album = albums.get(cursor.getString(1));
				if (album == null) {
					album = new AlbumInfo();
					album.bucketName = cursor.getString(2);
					album.imageList = new ArrayList<>();
					albums.put(cursor.getString(1), album);
				}
				album.imageList.add(photo);
			}
			cursor.close();
		}
		return new ArrayList<>(albums.values());
	}

	/**
	 * 选好照片（已放入 SavePicture.imgList）后回到创建合同页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
			finish();
		}
	}
}
