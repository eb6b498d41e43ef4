/*
 * Scroll wheel showing an adapter's items around a selected center row. A drag accumulates a pixel
 * offset; each half row crossed steps the current item and shifts the offset back by a row, and
 * lifting snaps the offset to 0. Index changes go through setCurrentItem, which clamps and
 * notifies all listeners, including changes caused by setAdapter.
 */
package com.tortalor.ebssign.view.custom.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 WheelAdapter 的若干项，中间一行为当前项；上下拖动切换当前项，
 * 当前项变化回调 OnWheelChangedListener。
 */
public class WheelView extends View {

	/**
	 * Rows shown at once; also sets the preferred height to five row heights.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Drag offset in pixels, kept within half a row of the center.
	 */
	private float offset;
	private float lastY;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(density);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the kept index to the new adapter's size, so a shorter adapter can fire a
		// change.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（超出范围时取最近的一项），变化时回调 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Example: 12 items, index 15 becomes 11 and -1 becomes 0; with no items, count-1 is -1
		// and the index ends at 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the text size times max length plus one, so length 4 gives five text sizes.
		int width = adapter == null ? 0 : (int) (paint.getTextSize() * (adapter.getMaximumLength() + 1));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// Draws one extra row on each side (-3..3) so items sliding in during a drag are painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			// Adding a third of the text size roughly centers the baseline in the row.
			float y = centerY + i * itemHeight + offset + paint.getTextSize() / 3;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops ancestors from intercepting the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// 拖过半行即切换到相邻项
				while (offset > itemHeight / 2f && currentItem > 0) {
					setCurrentItem(currentItem - 1);
					offset -= itemHeight;
				}
				while (offset < -itemHeight / 2f && adapter != null && currentItem < adapter.getItemsCount() - 1) {
					setCurrentItem(currentItem + 1);
					offset += itemHeight;
				}
				// At the first or last item the loops stop, so this clamp keeps the drag within
				// half a row.
				offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
