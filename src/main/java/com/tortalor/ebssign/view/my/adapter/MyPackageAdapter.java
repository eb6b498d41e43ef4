/*
 * Binds MyPackageItem entries to adapter_my_package rows. Each row shows the package content and a
 * validity range built from the start and expiry timestamps. For product type 1 it also shows how
 * many contracts are left and used, with a progress bar of the used share. Other types hide those
 * three views, and rows are recycled through a ViewHolder kept in the view tag.
 */
package com.tortalor.ebssign.view.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.DateTimeUtil;
import com.tortalor.ebssign.view.my.model.MyPackageItem;

import java.util.List;

public class MyPackageAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public Context mContext;
	/**
	 * The caller's list is kept and read on each getCount and getView call.
	 */
	public List<MyPackageItem> groupList;

	public MyPackageAdapter(Context mContext,
			List<MyPackageItem> groupList) {
		super();
		this.mContext = mContext;
		this.groupList = groupList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPackageItem packageItem = groupList.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.adapter_my_package, null);
			holder = new ViewHolder();
			holder.packageNameText = (TextView) convertView
					.findViewById(R.id.packageNameText);
			holder.packageNumText = (TextView) convertView
					.findViewById(R.id.packageNumText);
			holder.validityText = (TextView) convertView
					.findViewById(R.id.validityText);
			holder.alreadySignProgressBar = (ProgressBar) convertView
					.findViewById(R.id.alreadySignProgressBar);
			holder.alreadySignNumText = (TextView) convertView
					.findViewById(R.id.alreadySignNumText);

			convertView.setTag(holder);
		}

		holder.packageNameText.setText(packageItem.getBillContent());
		// Both timestamps are parsed with the pattern "yyyy-MM-dd'T'HH:mm:ss", reformatted as
		// "yyyy-MM-dd" by DateTimeUtil.greenTimeToStr, and joined by R.string.to to form "start to
		// end".
		holder.validityText.setText(DateTimeUtil.greenTimeToStr(packageItem.getAuthStartTime(), "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd") + mContext.getString(R.string.to) + DateTimeUtil.greenTimeToStr(packageItem.getAuthExpireTime(), "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
		// Only product type 1 carries sign counts; every other type hides the count texts and the
		// bar.
		if (packageItem.getProductType() == 1) {
			holder.packageNumText.setText(mContext.getString(R.string.can_sign_contract)
					+ packageItem.getSignCountLeft() + mContext.getString(R.string.number));// 剩余可签约合同数
			// The max is left plus used, so the bar shows the used share: 7 left and 3 used gives
			// max 10 and progress 3, a bar 30% full.
			holder.alreadySignProgressBar
					.setMax(packageItem.getSignCountLeft() + packageItem.getSignCount());
			holder.alreadySignProgressBar.setProgress(packageItem.getSignCount());
			holder.alreadySignNumText.setText(mContext.getString(R.string.already_sign)
					+ packageItem.getSignCount() + mContext.getString(R.string.number));// 已签约
			// Visibility is set explicitly in both branches because a recycled row may last have
			// shown an item of the other type.
			holder.packageNumText.setVisibility(View.VISIBLE);
			holder.alreadySignProgressBar.setVisibility(View.VISIBLE);
			holder.alreadySignNumText.setVisibility(View.VISIBLE);
		} else {
			holder.packageNumText.setVisibility(View.GONE);
			holder.alreadySignProgressBar.setVisibility(View.GONE);
			holder.alreadySignNumText.setVisibility(View.GONE);
		}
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
		public TextView packageNameText;
		public TextView packageNumText;
		public TextView validityText;
		public ProgressBar alreadySignProgressBar;
		public TextView alreadySignNumText;
	}
}
