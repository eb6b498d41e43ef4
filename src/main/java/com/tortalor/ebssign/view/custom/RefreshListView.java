/*
 * Extends the pull-down list with load-more at the bottom. Each gesture records its start; on
 * lift, an upward drag beyond the touch slop sets pullUp, and loadMoreAtEnd runs after the lift
 * and whenever scrolling stops, firing the bottom listener when the last row is visible. It shares
 * the inherited state, so top refresh and load-more exclude each other until onRefreshComplete,
 * which also hides the footer text.
 */
package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.tortalor.ebssign.R;

/**
 * 上下拉刷新的 ListView：下拉刷新同 PullDownLoadListView（头部在 position 0），
 * 在最后一行可见时向上拖动（或滑到底部停下）回调 OnBottomRefreshListener 加载更多，底部有一个不可点击的“加载中”尾部。
 */
public class RefreshListView extends PullDownLoadListView implements AbsListView.OnScrollListener {

    public interface OnBottomRefreshListener {
        void onRefresh();
    }

    private View footText;
    private OnBottomRefreshListener bottomListener;
    // 本次手势的起点和方向，向上滑才加载更多
    private float downY = -1;
    private boolean pullUp;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footView = LayoutInflater.from(context).inflate(R.layout.list_refresh_foot, null);
        footText = footView.findViewById(R.id.refreshFootText);
        addFooterView(footView, null, false);
        setOnScrollListener(this);
    }

    public void setonBottomRefreshListener(OnBottomRefreshListener listener) {
        bottomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A MOVE with no recorded start (downY -1) takes its position as the start.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && downY < 0)) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            // Example: start y 500, lift y 380, slop 24: 120 > 24, so pullUp is true; a downward
            // drag sets it false.
            pullUp = downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            downY = -1;
        }
        // The parent's handling runs first, so a lift in RELEASE has already become REFRESHING and
        // load-more is skipped.
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP) {
            loadMoreAtEnd();
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            loadMoreAtEnd();
        }
    }

    /**
     * 向上拖动后最后一行可见且有数据时加载更多
     */
    private void loadMoreAtEnd() {
        // Needs at least one data row besides header and footer: a count of 2 with one of each is
        // empty. pullUp is cleared so one gesture loads once.
        if (pullUp && bottomListener != null && state == DONE
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            pullUp = false;
            // Set directly, so the header text is left unchanged.
            state = REFRESHING;
            footText.setVisibility(View.VISIBLE);
            bottomListener.onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        footText.setVisibility(View.GONE);
    }
}
