/*
 * Binds MySignatureItem entries to adapter_my_signature rows, each with a signature image, a
 * custom or system label taken from getFileSourceFrom, and the creation time. Each row also has
 * set-default and delete actions, both forwarded to the SignatureOperateListener. The current
 * default, marked by getIsValidVersion, shows an already-default label and no delete action. Other
 * items offer set-default and show delete unless their source is 1. Images load through
 * UniversalImageLoader with loading and failure drawables, and rows are recycled through a
 * ViewHolder in the view tag.
 */
package com.tortalor.ebssign.view.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.UniversalImageLoader;
import com.tortalor.ebssign.view.my.model.MySignatureItem;

import java.util.List;

public class MySignatureAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public Context mContext;
	public List<MySignatureItem> groupList;
	/**
	 * One loader is created in the constructor and reused for every row.
	 */
	private UniversalImageLoader imageLoader;
	/**
	 * Optional; it is checked at click time, so taps do nothing until setSignatureOperateListener
	 * is called.
	 */
	private SignatureOperateListener operateListener;

	public MySignatureAdapter(Context mContext,
							  List<MySignatureItem> groupList) {
		super();
		this.mContext = mContext;
		this.groupList = groupList;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = new UniversalImageLoader(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MySignatureItem signItem = groupList.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.adapter_my_signature, null);
			holder = new ViewHolder();
			holder.signatureImg = (ImageView)convertView.findViewById(R.id.signatureImg);
			holder.signatureTypeText = (TextView) convertView
					.findViewById(R.id.signatureTypeText);
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.delText = (TextView) convertView.findViewById(R.id.delText);
			holder.defaultText = (TextView) convertView
					.findViewById(R.id.defaultText);

			convertView.setTag(holder);
		}

		// Source 0 is labelled custom, and any other value is labelled system.
		if (signItem.getFileSourceFrom() == 0) {
			holder.signatureTypeText.setText(mContext.getString(R.string.customize_signature));
		} else {
			holder.signatureTypeText.setText(mContext.getString(R.string.system_signature));
		}
		holder.dateText.setText(signItem.getCreateTime());

		// For the default item the delete action is hidden whatever its source, and defaultText is
		// left unselected.
		if (signItem.getIsValidVersion()) {
			holder.defaultText.setText(mContext.getString(R.string.already_set_default));
			holder.defaultText.setSelected(false);
			holder.delText.setVisibility(View.GONE);
		} else {
			holder.defaultText.setText(mContext.getString(R.string.set_default));
			holder.defaultText.setSelected(true);
			// 只有自定义签章是可以被删除的
			if (signItem.getFileSourceFrom() == 1) {
				holder.delText.setVisibility(View.GONE);
			} else {
				holder.delText.setVisibility(View.VISIBLE);
			}
		}

		// Visibility and selected state are reset on every bind so a recycled row does not keep
		// the state of the item it showed before.
		holder.delText.setSelected(true);
		// Listeners are recreated each bind so they act on the item now shown; delete passes only
		// the file id, while set-default passes the whole item.
		holder.delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operateListener != null){
					operateListener.deleteSign(signItem.getFileId());
				}
			}
		});
		// This listener is attached even for the current default, so tapping its already-default
		// label still calls setDefault.
		holder.defaultText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operateListener != null){
					operateListener.setDefault(signItem);
				}
			}
		});

		// The image is requested on every bind with loading and failure drawables and a null final
		// argument.
		imageLoader.imgLoaderNoRepeat(signItem.getFileUrl(),
				holder.signatureImg, R.drawable.ic_loading_default,
				R.drawable.ic_loading_fail, null);

		return convertView;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public ImageView signatureImg;
		public TextView signatureTypeText;
		public TextView dateText;
		public TextView delText;
		public TextView defaultText;
	}

	public void setSignatureOperateListener(
			SignatureOperateListener operateListener) {
		this.operateListener = operateListener;
	}

	public interface SignatureOperateListener {
		void deleteSign(String fileId);

		void setDefault(MySignatureItem signItem);
	}
}
