/*
 * Draws a filled right triangle over the lower-left half of the view, with corners at top-left,
 * bottom-right and bottom-left, in colorCode with anti-aliasing. The color can be set through the
 * public field or the setter, and neither requests a redraw, so a new color appears only on the
 * next onDraw.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TriangleImageView extends View {

    public int colorCode = Color.WHITE;

    public TriangleImageView(Context context) {
        super(context);
    }

    public TriangleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Size is read on every draw, so the triangle follows resizes; a 100x50 view gets corners
        // (0,0), (100,50) and (0,50).
        int x = getWidth();
        int y = getHeight();

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(x, y);
        path.lineTo(0, y);
        path.lineTo(0, 0);
        path.close();

        Paint paint = new Paint();
        paint.setColor(colorCode);
        paint.setAntiAlias(true);

        canvas.drawPath(path, paint);

    }
}
