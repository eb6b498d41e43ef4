/*
 * An ImageView drawn at 0.8 alpha with a dashed rectangle along its edges. onSizeChanged rebuilds
 * the rectangle path whenever the size changes, and onDraw strokes it after the image, so the
 * border sits on top.
 */
package com.tortalor.ebssign.view.pdf.sealviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortalor.ebssign.view.pdf.utils.Utils;

public class SealImageView extends ImageView {

    /**
     * At 0, the corner segments have no length and the border rectangle is not inset.
     */
    public static final int CORNER_SIZE = 0;

    public static final int CORNER_STROKE_SIZE = 2;

    private Paint borderPaint;

    private Path borderPath;

    private Paint cornerPaint;

    private int cornerStrokeSize;

    private int cornerSize;


    /**
     * Applied to the whole view, so the image and the border fade together.
     */
    public static final float ALPHA = 0.8f;


    public SealImageView(Context context) {
        super(context);
        init(context);
    }

    public SealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SealImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(Utils.getDP(context, 1));
        borderPaint.setStyle(Paint.Style.STROKE);
        //PathEffect 在源码中是一个抽象类，它的作用是给Paint对象定义特殊的外观效果。
        //DashPathEffect它的作用是使图形的边框以短线方式呈现。
        //数组中依次为实线的长度和间隔的长度。
        borderPaint.setPathEffect(new DashPathEffect(new float[]{Utils.getDP(context, 4), Utils.getDP(context, 4)}, 0));

        borderPath = new Path();

        cornerStrokeSize = Utils.getDP(context, CORNER_STROKE_SIZE);
        cornerSize = Utils.getDP(context, CORNER_SIZE);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(0xffe14b28);
        cornerPaint.setStrokeWidth(cornerStrokeSize);
        cornerPaint.setStyle(Paint.Style.STROKE);


        setAlpha(ALPHA);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The image draws first, and the dashed border is drawn on top of it.
        super.onDraw(canvas);
//        这里是画的印章外虚线
        canvas.drawPath(borderPath, borderPaint);
    }

    /**
     * Draws two segments at each corner, each cornerSize long along one edge, with cornerPaint;
     * with CORNER_SIZE 0 every segment has zero length.
     */
    private void onDrawCorner(Canvas canvas, int width, int height) {
        //左上
        canvas.drawLine(0, 0, cornerSize, 0, cornerPaint);
        canvas.drawLine(0, 0, 0, cornerSize, cornerPaint);

        //右上
        canvas.drawLine(width - cornerSize, 0, width, 0, cornerPaint);
        canvas.drawLine(width, 0, width, cornerSize, cornerPaint);

        //右下
        canvas.drawLine(width - cornerSize, height, width, height, cornerPaint);
        canvas.drawLine(width, height - cornerSize, width, height, cornerPaint);

        //左下
        canvas.drawLine(0, height - cornerSize, 0, height, cornerPaint);
        canvas.drawLine(0, height, cornerSize, height, cornerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is rebuilt only when the size really changed, and reset clears the old
        // rectangle first so borders do not pile up.
        if (w != oldw || h != oldh) {
            // Insets the rectangle by half the corner size; for example, a cornerSize of 0 on a
            // 100 by 50 view gives the rectangle 0,0 to 100,50.
            int cornerHalf = cornerSize / 2;

            borderPath.reset();
//           这里画的是印章外虚线大小
            borderPath.addRect(cornerHalf, cornerHalf, w - cornerHalf, h - cornerHalf, Path.Direction.CW);
        }
    }
}
