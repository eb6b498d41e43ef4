/*
 * Signature pad that keeps finished strokes in an offscreen ARGB bitmap and the stroke in progress
 * in a Path. Each lift draws the path onto the bitmap and marks the pad as signed; onDraw shows
 * the bitmap plus the live path. clear wipes both, and getCompressionFile writes the bitmap to a
 * new PNG only after at least one stroke.
 */
package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 手写签名板：手指轨迹画在透明底的位图上，clear() 清空，getCompressionFile() 把位图压缩成 PNG 文件
 */
public class SignView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX, lastY;
    private boolean signed; // 是否写过

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width of 5 dp in pixels, e.g. 10 px at density 2.
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because createBitmap rejects a width or height of 0.
        if (w > 0 && h > 0) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            // 尺寸变化时保留已写的笔迹
            if (old != null) {
                bitmapCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint to smooth the line: last
                // (10,10), now (20,30) gives control (10,10) and end (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    // Committing the stroke to the bitmap before the reset keeps it once the Path
                    // is cleared.
                    bitmapCanvas.drawPath(path, paint);
                }
                signed = true;
                path.reset();
                break;
        }
        // Stored after every event so the next MOVE curves from this point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * 清空签名
     */
    public void clear() {
        path.reset();
        signed = false;
        if (bitmap != null) {
            // Erasing keeps the bitmap and its size, so no new allocation is needed.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * 把签名压缩为 PNG 文件（应用外部缓存目录），未写或失败返回 null
     */
    public File getCompressionFile() {
        if (!signed) {
            return null;
        }
        File dir = getContext().getExternalCacheDir();
        // Falls back to the internal cache when external storage is unavailable.
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        File file = new File(dir, "sign_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
