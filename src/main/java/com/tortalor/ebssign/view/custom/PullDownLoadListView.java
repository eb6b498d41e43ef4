/*
 * Adds pull-to-refresh to ListView through a header hidden by negative top padding. The touch
 * handler halves the downward drag measured from where the first row was visible, turning it into
 * header padding and a PULL or RELEASE state. Lifting in RELEASE switches to REFRESHING, shows the
 * whole header and calls the listener; state stays there until onRefreshComplete resets it to DONE
 * and hides the header. Subclasses read state as well.
 */
package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.R;

/**
 * 下拉刷新的 ListView。自带一个不可点击的头部（position 0），
 * 在顶部下拉超过头部高度后松开即回调 OnTopRefreshListener，请求结束后调用 onRefreshComplete。
 */
public class PullDownLoadListView extends ListView {

    public interface OnTopRefreshListener {
        void onRefresh();
    }

    /**
     * Header states: hidden, pulled below the threshold, pulled past it, and waiting for the
     * refresh to finish.
     */
    protected static final int DONE = 0;
    protected static final int PULL = 1;
    protected static final int RELEASE = 2;
    protected static final int REFRESHING = 3;

    protected int state = DONE;

    private View headView;
    private TextView headText;
    private int headHeight;
    // 下拉起点，-1 表示不在顶部
    private float startY = -1;
    private OnTopRefreshListener topListener;

    public PullDownLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = LayoutInflater.from(context).inflate(R.layout.list_refresh_head, null);
        headText = (TextView) headView.findViewById(R.id.refreshHeadText);
        // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
        // layout.
        headView.measure(0, 0);
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        // isSelectable false keeps taps on the header from firing item clicks.
        addHeaderView(headView, null, false);
    }

    public void setonTopRefreshListener(OnTopRefreshListener listener) {
        topListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts tracking mid-gesture once the list scrolls back to the top, so a drag
                // begun lower can still pull the header.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && state != REFRESHING) {
                    // Halving adds resistance: with a 60 px header, a 150 px drag gives pull 75 >
                    // 60, so RELEASE with top padding 15.
                    int pull = (int) ((ev.getY() - startY) / 2);
                    if (pull > 0) {
                        setState(pull > headHeight ? RELEASE : PULL);
                        headView.setPadding(0, pull - headHeight, 0, 0);
                    } else if (state != DONE) {
                        onRefreshComplete();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == RELEASE) {
                    setState(REFRESHING);
                    headView.setPadding(0, 0, 0, 0);
                    if (topListener != null) {
                        topListener.onRefresh();
                    } else {
                        // Without a listener the refresh ends at once, so the list does not stay
                        // in REFRESHING.
                        onRefreshComplete();
                    }
                } else if (state == PULL) {
                    onRefreshComplete();
                }
                break;
        }
        // The event is always passed on, so normal scrolling still works.
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            headText.setText(newState == RELEASE ? R.string.list_release_refresh
                    : newState == REFRESHING ? R.string.list_refreshing : R.string.list_pull_refresh);
        }
    }

    /**
     * 刷新结束（未在刷新时调用也无妨），收起头部
     */
    public void onRefreshComplete() {
        setState(DONE);
        headView.setPadding(0, -headHeight, 0, 0);
    }
}
