/*
 * Shows one album's photos in a grid and turns the photos picked there into ImageItem entries in
 * the shared SavePicture lists. The album comes from SavePicture.galleryImageList at the index
 * passed as the "gallerySubscript" extra, and ImageGridAdapter draws it. The adapter reports the
 * current pick count through TextCallback, and it gets mHandler so it can post message 0. The
 * picked paths are read from adapter.map. Finishing with the complete button appends them to
 * SavePicture.picImgList and then copies picImgList into SavePicture.imgList, up to 9 entries. The
 * back case only appends to picImgList.
 */
package com.tortalor.ebssign.view.photo.ablum.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.ImageUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.photo.ablum.adapter.ImageGridAdapter;
import com.tortalor.ebssign.view.photo.ablum.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GalleryPhotoActivity extends BaseActivity{

	private GridView photoGrid;
	private TextView selectNumText;
	private Button completeBtn;
	
	private List<PhotoInfo> dataList;
	private int gallerySubscript;
	private ImageGridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photo_activity);
		initTitle(getString(R.string.photograph));
		initView();
	}
	
	/**
	 * The adapter is given this handler; message 0 shows the up_to_nine toast, and any other code
	 * is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(getResources().getString(R.string.up_to_nine));
				break;
			}
		}
	};
	
	private void initView() {
		dataList = new ArrayList<PhotoInfo>();
		// A missing extra gives -1, so dataList stays the empty list created above and the grid
		// shows nothing.
		gallerySubscript = getIntent().getIntExtra("gallerySubscript", -1);
		if(gallerySubscript >= 0) {
			dataList = SavePicture.galleryImageList.get(gallerySubscript).getList();
		}
		
		photoGrid = (GridView) findViewById(R.id.photoGrid);
		// A fully transparent selector hides the default press highlight on grid cells.
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(GalleryPhotoActivity.this, dataList, mHandler);
		photoGrid.setAdapter(adapter);
		selectNumText = (TextView) findViewById(R.id.selectNumText);
		
		completeBtn = (Button) findViewById(R.id.completeBtn);
		completeBtn.setOnClickListener(onClickListener);
		
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// The counter adds the adapter's count to what picImgList already holds, e.g. 2
				// saved plus 3 picked here shows 5.
				int picCount = SavePicture.picImgList.size()+count;
				selectNumText.setText(getString(R.string.already_select_photo) + picCount);
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap redraws every cell so that selection marks set by the adapter show up.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//完成按钮
			case R.id.completeBtn:
				// Paths are taken from the values of adapter.map, so their order is the map's
				// iteration order.
				ArrayList<String> selectList=new ArrayList<String>();
				Collection<String> selectC = adapter.map.values();
				Iterator<String> selectIt = selectC.iterator();
				while (selectIt.hasNext()) {
					selectList.add(selectIt.next());
				}
				for(int i = 0; i < selectList.size(); i ++) {
					try {
						ImageItem image = new ImageItem();
						image.setImgURL("file://"+selectList.get(i));
						image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext, Uri.parse(selectList.get(i))));
						image.setPhotoName(ImageUtil.getPhotoName());
						SavePicture.picImgList.add(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This walks all of picImgList from index 0, not only the items added above, and
				// stops adding once imgList holds 9; e.g. with 7 in imgList and 4 in picImgList,
				// only the first 2 are copied.
				for(int i = 0; i < SavePicture.picImgList.size(); i++) {
					if(SavePicture.imgList.size() < 9) {
						SavePicture.imgList.add(SavePicture.picImgList.get(i));
					}
				}
				// RESULT_OK tells the calling screen that imgList may have changed.
				setResult(RESULT_OK);
				finish();
				break;
			//返回按钮
			case R.id.titleLeftText:
				// The back path also appends the picks to picImgList, but it leaves imgList alone
				// and sets no result.
				ArrayList<String> list=new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				while (it.hasNext()) {
					list.add(it.next());
				}
				for(int i = 0; i < list.size(); i++) {
					try {
						ImageItem image = new ImageItem();
						image.setImgURL("file://"+list.get(i));
						image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext, Uri.parse(list.get(i))));
						image.setPhotoName(ImageUtil.getPhotoName());
						SavePicture.picImgList.add(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
				break;
			}
		}
	};
}
