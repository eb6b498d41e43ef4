/*
 * Adapter that shows one cell per album from the supplied AlbumInfo list, recycling cell views
 * through a tag-held holder. Each cell gets a square thumbnail sized to half the screen width
 * minus spacing, plus the album name and its photo count in parentheses.
 */
package com.tortalor.ebssign.view.photo.ablum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.DensityUtil;
import com.tortalor.ebssign.util.ThumbnailsUtil;
import com.tortalor.ebssign.util.UniversalImageLoader;
import com.tortalor.ebssign.view.photo.ablum.model.AlbumInfo;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter{
	private List<AlbumInfo> dataList;
	private Context mContext;
	private UniversalImageLoader imgLoader;
	private int windowsWidth, spaceDp;
	
	public ImageBucketAdapter(Context context, List<AlbumInfo> arrayList) {
		mContext = context;
		dataList = arrayList;
		imgLoader = new UniversalImageLoader(context);
		
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		// 15dp converted to pixels, used as the spacing term in the cell width.
		spaceDp = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getView reads items straight from dataList, so no item object is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumInfo item = dataList.get(position);

		Holder holder = null;
		if(convertView != null)
			holder = (Holder) convertView.getTag();

		// A recycled view without a Holder tag is treated like no view, and a fresh layout is
		// inflated.
		if(convertView == null || holder == null){
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_bucket_item, null);
			holder.galleryDefaultImg = (ImageView) convertView.findViewById(R.id.galleryDefaultImg);
			holder.galleryName = (TextView) convertView.findViewById(R.id.galleryName);
			holder.galleryCount = (TextView) convertView.findViewById(R.id.galleryCount);
			convertView.setTag(holder);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.galleryDefaultImg.getLayoutParams();
		// Two columns with the spacing taken twice: a 1080px screen and 45px spacing give (1080 -
		// 90) / 2 = 495px, and the height matches to keep the thumbnail square.
		params.width = (windowsWidth - spaceDp*2)/2;
		params.height = params.width;
		holder.galleryDefaultImg.setLayoutParams(params);
		
		holder.galleryName.setText(item.getName_album());
		holder.galleryCount.setText(mContext.getString(R.string.left_parenthesis) + item.getList().size() + mContext.getString(R.string.right_parenthesis));
			
		// The thumbnail source comes from ThumbnailsUtil.MapgetHashValue using the album's image
		// id and file path, with ic_refresh_loading_default passed as the drawable.
		imgLoader.imgLoader(ThumbnailsUtil.MapgetHashValue(item.getImage_id(), item.getPath_file()),
                            holder.galleryDefaultImg,
                            R.drawable.ic_refresh_loading_default,
                            false);
		return convertView;
	}
	
	
	private class Holder {
		private ImageView galleryDefaultImg;
		private TextView galleryName;
		private TextView galleryCount;
	}
	
}
