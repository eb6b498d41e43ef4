/*
 * Base for list screens: a subclass calls initListView after setContentView, then fills list and
 * builds adapter for the RefreshListView with id listView.
 */
package com.tortalor.ebssign.view;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.adapter.BaseListAdapter;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.view.custom.RefreshListView;

import java.util.List;

/**
 * 列表页面基类：列表数据、适配器和上下拉刷新的 listView，分页字段在 BaseActivity。
 */
public class BaseListActivity extends BaseActivity {

	protected List<BaseItem> list;
	protected BaseListAdapter adapter;
	protected RefreshListView listView;

	/**
	 * 查找布局中的 listView，须在 setContentView 之后调用
	 */
	protected void initListView() {
		// A view with this id that is not a RefreshListView throws ClassCastException here.
		listView = (RefreshListView) findViewById(R.id.listView);
	}
}
