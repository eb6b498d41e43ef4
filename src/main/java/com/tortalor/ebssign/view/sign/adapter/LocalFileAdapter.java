/*
 * Shows a list of local files as rows with a name, a path and a type icon chosen from the file's
 * MIME type. The constructor keeps the caller's list, and getCount, getItem and getView all read
 * that same list. getView reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package com.tortalor.ebssign.view.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.view.sign.model.LocalFileItem;

import java.util.List;

public class LocalFileAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, not a copy. Every element must be a LocalFileItem, or the
	 * cast in getView throws ClassCastException.
	 */
	public List<BaseItem> fileLists;
	public Context mContext;
	public LayoutInflater mInflater;

	public LocalFileAdapter(Context context, List<BaseItem> list) {
		mContext = context;
		fileLists = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return fileLists.size();
	}

	@Override
	public Object getItem(int position) {
		return fileLists.get(position);
	}

	/**
	 * The id is just the row index, so a file gets a new id whenever items before it are added or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalFileItem fileItem = (LocalFileItem) fileLists.get(position);
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row that has no ViewHolder tag is treated like no row at all, and a fresh one
		// is inflated.
		if (convertView == null || viewHolder == null) {
			convertView = mInflater.inflate(R.layout.adapter_local_file, null);
			viewHolder = new ViewHolder();
			viewHolder.typeImg = (ImageView) convertView
					.findViewById(R.id.typeImg);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			viewHolder.pathText = (TextView) convertView
					.findViewById(R.id.pathText);
			convertView.setTag(viewHolder);
		}
		// Both texts are set on every call so that a reused row never shows the previous file's
		// name or path.
		viewHolder.nameText.setText(fileItem.getFileName());
		viewHolder.pathText.setText(fileItem.getFilePath());
		
		// Only these four MIME types have an icon. Any other type clears the icon a recycled row kept.
		if("application/msword".equals(fileItem.getFileType())) {
			viewHolder.typeImg.setImageResource(R.drawable.ic_doc);
		}
		else if("application/vnd.ms-works".equals(fileItem.getFileType())) {
			viewHolder.typeImg.setImageResource(R.drawable.ic_wps);
		}
		else if("application/pdf".equals(fileItem.getFileType())) {
			viewHolder.typeImg.setImageResource(R.drawable.ic_pdf);
		}
		else if("application/vnd.ms-excel".equals(fileItem.getFileType())) {
			viewHolder.typeImg.setImageResource(R.drawable.ic_xls);
		}
		else {
			viewHolder.typeImg.setImageDrawable(null);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView typeImg;
		public TextView nameText;
		public TextView pathText;
	}
}
