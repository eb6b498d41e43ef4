/*
 * Base for list adapters over BaseItem rows: subclasses build rows in getView with mInflater,
 * while count, item lookup and ids come from the list handed over by setList.
 */
package com.tortalor.ebssign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.tortalor.ebssign.model.BaseItem;

import java.util.List;

/**
 * 列表适配器基类。setList 保存调用者的同一个 list（不复制），调用者改动后再 notifyDataSetChanged。
 * 子类实现 getView。
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<BaseItem> list;

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<BaseItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here, unlike getCount, so callers must pass a position below
		// getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when rows before it are inserted or
		// removed.
		return position;
	}
}
