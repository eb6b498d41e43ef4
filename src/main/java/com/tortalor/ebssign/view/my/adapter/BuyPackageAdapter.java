/*
 * Binds a list of BuyPackageItem to adapter_buy_package rows, showing each package's format,
 * range, name and price. Taps on a row's buy text hand that row's item to the BuyListener set
 * through setBuyListener. Rows are recycled with a ViewHolder kept in the view tag.
 */
package com.tortalor.ebssign.view.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.my.model.BuyPackageItem;

import java.util.List;

public class BuyPackageAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	public Context mContext;
	public List<BuyPackageItem> groupList;
	/**
	 * Optional; it is read at click time, so it may be set after rows are drawn, and taps are
	 * ignored while it is null.
	 */
	public BuyListener buyListener;

	public BuyPackageAdapter(Context mContext,
							 List<BuyPackageItem> groupList) {
		super();
		this.mContext = mContext;
		this.groupList = groupList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BuyPackageItem buyItem = groupList.get(position);
		ViewHolder holder = null;
		// A recycled view carries its ViewHolder in the tag; a view without one is treated like no
		// view, and a fresh row is inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.adapter_buy_package, null);
			holder = new ViewHolder();
			holder.packageDescText = (TextView) convertView
					.findViewById(R.id.packageDescText);
			holder.packageValidityText = (TextView) convertView
					.findViewById(R.id.packageValidityText);
			holder.instructionText = (TextView) convertView
					.findViewById(R.id.instructionText);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.priceText);
			holder.buyText = (TextView) convertView
					.findViewById(R.id.buyText);

			convertView.setTag(holder);
		}

		holder.packageDescText.setText(buyItem.getProductFormat());
		holder.packageValidityText.setText(buyItem.getProductRange());
		holder.instructionText.setText(buyItem.getProductName());
		// The price is prefixed with the fullwidth yen/yuan sign, so a price of 99 displays as
		// "￥99".
		holder.priceText.setText("\uffe5" + buyItem.getProductPrice());
		// A new listener is attached on every bind so that a recycled row buys the item now at its
		// position, not the one it showed before.
		holder.buyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buyListener != null) {
					buyListener.buy(buyItem);
				}
			}
		});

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
		// The id is simply the position, so it changes when the list is reordered.
		return position;
	}

	public static class ViewHolder {
		public TextView packageDescText;
		public TextView packageValidityText;
		public TextView instructionText;
		public TextView priceText;
		public TextView buyText;
	}

	public void setBuyListener(BuyListener buyListener) {
		this.buyListener = buyListener;
	}

	public interface BuyListener {
		void buy(BuyPackageItem buyItem);
	}
}
