/*
 * Adapter for a three-column photo picker whose taps toggle selection. Selection is capped at nine
 * pictures, counting those already held in SavePicture.imgList and SavePicture.picImgList.
 * Selected paths are kept in the public map, and the running count in selectTotal is reported
 * through TextCallback. A tap that would go over the cap instead sends message 0 to the supplied
 * Handler. Each bind redraws the tick and frame from PhotoInfo.isSelected and reattaches the click
 * listener, so the listener always works on the holder and item of the current position.
 */
package com.tortalor.ebssign.view.photo.ablum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.DensityUtil;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.UniversalImageLoader;
import com.tortalor.ebssign.view.photo.ablum.model.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter{
	private TextCallback textcallback = null;
	/**
	 * Selected photo paths, with the path as both key and value, so each path appears at most
	 * once.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private Context mContext;
	private UniversalImageLoader imgLoader;
	private List<PhotoInfo> dataList;
	private int windowsWidth, spaceDp;
	/**
	 * Photos selected through this adapter instance; it starts at 0 and changes only on taps, not
	 * from isSelected values already set in the list.
	 */
	private int selectTotal = 0;
	private Handler mHandler;
	
	public ImageGridAdapter(Context context, List<PhotoInfo> arrayList, Handler handler) {
		mContext = context;
		imgLoader = new UniversalImageLoader(context);
		dataList = arrayList;
		mHandler = handler;
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		spaceDp = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoInfo item = dataList.get(position);

		final Holder holder;
		// Recycled views are assumed to carry the Holder set here.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_grid_item, null);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
			holder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
			holder.frameText = (TextView) convertView.findViewById(R.id.frameText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.photoImg.getLayoutParams();
		// Three columns with the spacing taken three times, less 2dp: a 1080px screen with 45px
		// spacing at density 3 gives (1080 - 135) / 3 - 6 = 309px wide and 309 - 3 = 306px tall,
		// while the frame overlay keeps the full 315px square.
		params.width = (windowsWidth - spaceDp*3)/3 - DensityUtil.getInstance().dipToPixels(mContext,2);
		params.height = params.width - DensityUtil.getInstance().dipToPixels(mContext,1);
		holder.photoImg.setLayoutParams(params);
		
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams)holder.frameText.getLayoutParams();
		frame.width = (windowsWidth - spaceDp*3)/3;
		frame.height = frame.width;
		holder.frameText.setLayoutParams(frame);
		
		imgLoader.imgLoaderNoRepeat("file://"+item.getPath_absolute(),holder.photoImg,R.drawable.ic_default_avatar,false);
		
		if(item.isSelected){
			holder.selectImg.setImageResource(R.drawable.ic_data_select);
			holder.frameText.setBackgroundResource(R.drawable.bg_relatly_line);
		}else{
			holder.selectImg.setImageResource(-1);
			holder.frameText.setBackgroundColor(Color.TRANSPARENT);
		}
		
		holder.photoImg.setOnClickListener(new View.OnClickListener() {
			/**
			 * 选择某张照片，实现选择照片的次数统计
			 */
			public void onClick(View v) {
				String path = dataList.get(position).getPath_absolute();
				// The shared lists are created on first use so that their sizes can be summed.
				if(SavePicture.imgList==null) SavePicture.imgList = new ArrayList<>();					
				if(SavePicture.picImgList==null) SavePicture.picImgList = new ArrayList<>();
				HhxhLog.i("imgList:"+SavePicture.imgList.size()+"----picImgList:"+SavePicture.picImgList.size()+"selectTotal:"+selectTotal);
				// Below the cap any tap toggles: with 3 + 2 + 3 = 8, one more photo can be picked,
				// reaching 9.
				if((SavePicture.imgList.size() + SavePicture.picImgList.size() + selectTotal) < 9){
					
					item.isSelected = !(item.isSelected);
					if (item.isSelected) {
						holder.selectImg.setImageResource(R.drawable.ic_data_select);
						holder.frameText.setBackgroundResource(R.drawable.bg_relatly_line);
						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.put(path, path);
					}else if(!item.isSelected){
						holder.selectImg.setImageResource(-1);
						holder.frameText.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
					}
					
				}else if((SavePicture.imgList.size() + SavePicture.picImgList.size() + selectTotal) >= 9){
					
					// At the cap a selected photo can still be unselected, but a tap on a new one
					// only notifies the handler.
					if(item.isSelected){
						item.isSelected = !(item.isSelected);
						holder.selectImg.setImageResource(-1);
						holder.frameText.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)textcallback.onListen(selectTotal);
						map.remove(path);
					}else{
						Message msg = Message.obtain(mHandler, 0);
						msg.sendToTarget();
					}
					
				}
			}
		});

	return convertView;
	}
	
	class Holder {
		private ImageView photoImg, selectImg;
		private TextView frameText;
	}
	
	public static interface TextCallback {
		public void onListen(int count);
	}
}
