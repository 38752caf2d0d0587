// Stands in for Luke Deighton's WheelView library, com.lukedeighton.wheelview.CircleDrawable (not
// served by any registry); written from ProductDetailFragment's calls. A filled circle; the item at
// the shared selectedPosition also gets a ring in the shared ringColor.
package com.lukedeighton.wheelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CircleDrawable extends ShapeDrawable {

    public static int ringColor = Color.BLACK;
    public static int selectedPosition = -1;

    private final int position;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleDrawable(Shape shape, int color, int position) {
        super(shape);
        this.position = position;
        getPaint().setColor(color);
        getPaint().setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        if (position == selectedPosition) {
            float width = getBounds().width() / 10f;
            ringPaint.setColor(ringColor);
            ringPaint.setStrokeWidth(width);
            canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(),
                    getBounds().width() / 2f - width / 2, ringPaint);
        }
    }
}
