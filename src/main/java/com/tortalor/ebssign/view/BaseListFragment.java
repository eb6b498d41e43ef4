/*
 * Base for list fragments: a subclass assigns adapter, then passes its inflated root to
 * initEmptyListView, which finds the RefreshListView and binds list, adapter and view.
 */
package com.tortalor.ebssign.view;

import android.view.View;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.adapter.BaseListAdapter;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.view.custom.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Fragment 基类：列表数据、适配器和上下拉刷新的 listView。
 */
public abstract class BaseListFragment extends BaseFragment {

	protected List<BaseItem> list;
	protected BaseListAdapter adapter;
	protected RefreshListView listView;

	/**
	 * 在 adapter 赋值之后调用：找到根布局中的 listView（id listView），绑定 list 和 adapter
	 */
	protected void initEmptyListView(View root) {
		listView = (RefreshListView) root.findViewById(R.id.listView);
		// An existing list is kept, so rows filled before this call stay; adapter must already be
		// non-null or setList throws NullPointerException.
		if (list == null) {
			list = new ArrayList<>();
		}
		adapter.setList(list);
		listView.setAdapter(adapter);
	}
}
