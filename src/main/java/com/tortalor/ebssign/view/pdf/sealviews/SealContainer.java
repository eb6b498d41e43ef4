/*
 * Stacks its children in one vertically centered column, lets a single-finger drag move every
 * child, and lets a pinch scale the first child. onMeasure records the widest child and the summed
 * child heights, and onLayout uses them to center the column, so layout depends on a measure pass
 * having run first. Each touch event goes to the ScaleGestureDetector before the drag logic, and
 * the drag is skipped while a pinch is in progress.
 */
package com.tortalor.ebssign.view.pdf.sealviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/*
    包裹 印章 的容器控件
 */
public class SealContainer extends ViewGroup {

    private static final String TAG = "SealContainer";

    private static final int INVALID_POINTER_ID = -1;

    private float posX;
    private float posY;

    /**
     * Pointer position from the previous event, which is the base each move's delta is taken from.
     */
    private float lastX;
    private float lastY;

    private int childMaxWidth;
    private int childMaxHeight;

    /**
     * The pointer driving the drag is tracked by id, because pointer indexes shift as fingers go
     * down and up.
     */
    private int activePointerId;

    private ScaleGestureDetector scaleGestureDetector;

    private float zoom = 1.0f;

    private final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener
            = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            // Worked example: zoom 1.0 with a factor of 0.4 gives 0.4, which is raised to 0.5;
            // zoom 2.0 with a factor of 3 gives 6, which is lowered to 5. The factor is relative
            // to the previous event, so multiplying accumulates the whole gesture.
            zoom = zoom * scaleFactor;

            if (zoom < 0.5f){
                zoom = 0.5f;
            }

            if (zoom > 5){
                zoom = 5f;
            }

            // Only the first child is scaled, and scaling does not change its layout bounds, so
            // the column keeps its measured layout.
            ViewCompat.setScaleX(getChildAt(0), zoom);
            ViewCompat.setScaleY(getChildAt(0), zoom);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    };

    public SealContainer(Context context) {
        this(context, null);
    }

    public SealContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SealContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = getMeasuredWidth() - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = getMeasuredHeight() - getPaddingBottom();

        final int width = Math.min(parentRight - parentLeft, childMaxWidth);
        final int height = parentBottom - parentTop;

        // The column starts where a block childMaxWidth wide and childMaxHeight tall is centered
        // inside the padding.
        int curLeft = parentLeft + (parentRight - parentLeft - childMaxWidth) / 2;
        int curTop = parentTop + (parentBottom - parentTop - childMaxHeight) / 2;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int measuredWidth = child.getMeasuredWidth();
            final int measuredHeight = child.getMeasuredHeight();
            // Worked example: with no padding, a view 300 wide and a widest child of 200 give
            // width 200 and a column start of 50. A child 100 wide is then shifted a further (200
            // - 100) / 2 = 50, so it spans 100 to 200, centered in the view.
            curLeft += (width - measuredWidth) / 2;

            child.layout(curLeft, curTop, curLeft + measuredWidth, curTop + measuredHeight);

            // Reset so each child is centered from the column's left edge, not from the previous
            // child's position.
            curLeft = parentLeft + (parentRight - parentLeft - childMaxWidth) / 2;
            curTop += measuredHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        Log.e(TAG, "Mode: " + widthMode + ", " + heightMode);
        Log.e(TAG, "Size: " +
                MeasureSpec.getSize(widthMeasureSpec) + ", " +
                MeasureSpec.getSize(heightMeasureSpec)
        );

        int maxWidth = 0;
        int maxHeight = 0;

        int childState = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Measure the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            // Widths take the maximum and heights the sum, which matches the single column that
            // onLayout builds.
            maxHeight += child.getMeasuredHeight();

            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        // Stored before the minimum-height adjustment, so onLayout centers the children's own
        // total height.
        childMaxWidth = maxWidth;
        childMaxHeight = maxHeight;

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        // resolveSizeAndState fits the desired size to the parent's spec and carries the
        // children's too-small flags; the height flags are shifted into the height bits.
        setMeasuredDimension(
                resolveSizeAndState(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event goes to the detector first, so it sees the whole gesture even when the drag
        // code below ignores an event.
        scaleGestureDetector.onTouchEvent(motionEvent);

        final int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();

                lastX = x;
                lastY = y;

                activePointerId = motionEvent.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                float x = motionEvent.getX(pointerIndex);
                float y = motionEvent.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleGestureDetector.isInProgress()) {
                    // Worked example: lastX 10 and x 12.7 give dx 2.7. The children move 2 pixels
                    // and lastX becomes 12, so the leftover 0.7 becomes part of the next dx.
                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    posX += dx;
                    posY += dy;

                    for (int i = 0; i < getChildCount(); i++) {
                        // Offsets shift the children's laid-out positions directly, without a
                        // layout pass, and the next onLayout puts them back at the centered
                        // positions.
                        ViewCompat.offsetLeftAndRight(getChildAt(i), (int) dx);
                        ViewCompat.offsetTopAndBottom(getChildAt(i), (int) dy);
                    }
                    // The fraction not moved yet is kept for the next move.
                    x = lastX + (int) dx;
                    y = lastY + (int) dy;
                }

                // Also updated during a pinch, so the first move after the pinch measures from the
                // current finger position instead of jumping.
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = motionEvent.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = motionEvent.getX(newPointerIndex);
                    lastY = motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }
        }

        // Always consumes the event, so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
