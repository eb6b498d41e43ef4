/*
 * Hosts a movable seal stamp: init places a full-size container holding the seal image followed by
 * its control buttons. The picture is set through the showSeal overloads and read back as a
 * Bitmap, as bytes, or as an on-screen rectangle that allows for the image's scale. Confirm and
 * cancel listeners, and the choice of buttons above or below the image, are passed on to the
 * buttons. The drag callback accepts only the container and clamps its position to this view's
 * padding and size.
 */
package com.tortalor.ebssign.view.pdf.sealviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortalor.ebssign.view.pdf.utils.Utils;

/***********************************************************
 * @Description : 印章 用于处理印章的拖拽、缩放、保存等操作
 ***********************************************************/
public class SealView extends FrameLayout {
    private static final String TAG = SealView.class.getSimpleName();
    private SealContainer container;//印章的容器
    private SealImageView sealImage;//印章图片
    private SealButtons sealButtons;//印章的控制按钮

    /**
     * Only the container can be captured, so a drag never moves the image or the buttons on their
     * own.
     */
    private final ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == container;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // For a 500px-wide view, a 200px child and no padding, left stays within 0..300.
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - child.getWidth();
            return clamp(left, leftBound, rightBound);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight();

            return clamp(top, topBound, bottomBound);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
        }
    };

    /**
     * clamp(-5, 0, 300) is 0 and clamp(350, 0, 300) is 300; if min exceeds max, max wins because
     * it is applied last.
     */
    private static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public SealView(Context context) {
        super(context);
        init(context);
    }

    public SealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The container fills this view, and the image and then the buttons are added to it in that
     * order, both sized to their content.
     */
    private void init(Context context) {
        container = new SealContainer(context);
        ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(container, containerLp);

        sealImage = new SealImageView(context);
        LinearLayout.LayoutParams sealImageLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(sealImage, sealImageLp);

        sealButtons = new SealButtons(context);
        LinearLayout.LayoutParams sealButtonsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(sealButtons, sealButtonsLp);
    }

    /***
     * 设置按钮位置
     * false:按钮线在印章的下面
     * true:按钮线在印章的上面
     */
    public void setButtonsTop(boolean top) {
        sealButtons.setStateTop(top);
    }

    public void showSeal(Bitmap bitmap) {
        sealImage.setImageBitmap(bitmap);
    }

    public void showSeal(BitmapDrawable bitmapDrawable) {
        sealImage.setImageDrawable(bitmapDrawable);
    }

    public void showSeal(@DrawableRes int resId) {
        sealImage.setImageResource(resId);
    }

    /**
     * Needs a bitmap-backed drawable, as set by showSeal; with no drawable getBitmap is called on
     * null, and any other drawable type fails the cast.
     */
    public Bitmap getSealBitmap() {
        BitmapDrawable sealBitmapDrawable = (BitmapDrawable) sealImage.getDrawable();
        return sealBitmapDrawable.getBitmap();
    }

    /**
     * Shares getSealBitmap's precondition before Utils.bitmapToMemoryBytes converts the bitmap.
     */
    public byte[] getSealBytes() {
        Bitmap sealBitmap = getSealBitmap();
        return Utils.bitmapToMemoryBytes(sealBitmap);
    }

    /**
     * Fills the caller's rect in this view's coordinates by adding the container's offset to the
     * image's scaled bounds inside it.
     */
    public void getSealRect(Rect rect) {
        //按缩放后的实际尺寸计算印章区域
        int imageRealWidth = (int) (sealImage.getWidth() * sealImage.getScaleX());
        int imageRealHeight = (int) (sealImage.getHeight() * sealImage.getScaleY());
        // Scaling about the centre takes half the size gain off each side: width 100 at scale 1.5
        // gives 150, so left 20 becomes 20 - 25 = -5.
        int imageRealLeft = sealImage.getLeft() - (imageRealWidth - sealImage.getWidth()) / 2;
        int imageRealTop = sealImage.getTop() - (imageRealHeight - sealImage.getHeight()) / 2;
        int left = container.getLeft() + imageRealLeft;
        int top = container.getTop() + imageRealTop;
        rect.set(left, top, left + imageRealWidth, top + imageRealHeight);
    }

    public void setOnConfirmClickListener(OnClickListener onClickListener) {
        sealButtons.setOnConfirmClickListener(onClickListener);
    }

    public void setOnCancelClickListener(OnClickListener onClickListener) {
        sealButtons.setOnCancelClickListener(onClickListener);
    }
}
