// Stand-in for Krop (com.fenrozo.android.krop.KropView), which is not served (its R is in the app's
// sources): shows the bitmap fitted into the view with the centre square marked, and crops that centre
// square of the bitmap. Moving or zooming the crop area is not rebuilt.
package com.fenrozo.android.krop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class KropView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Path overlayPath = new Path();
    private Bitmap bitmap;

    public KropView(Context context) {
        this(context, null);
    }

    public KropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlayPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The centre square of the bitmap, as large as its shorter side. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            throw new IllegalArgumentException("no bitmap to crop");
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        float side = Math.min(w, h);
        cropRect.set(imageRect.centerX() - side / 2f, imageRect.centerY() - side / 2f,
                imageRect.centerX() + side / 2f, imageRect.centerY() + side / 2f);
        overlayPath.reset();
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        overlayPath.addRect(imageRect, Path.Direction.CW);
        overlayPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(overlayPath, overlayPaint);
    }
}
