// Stands in for Luke Deighton's WheelView library, com.lukedeighton.wheelview.TextDrawable (not
// served by any registry); written from ProductDetailFragment's calls. A text centred in its
// bounds; the text equal to the shared tempText is drawn in the shared txtColor.
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    public static int txtColor = Color.BLACK;
    public static String tempText = "";

    private final String text;
    private final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int color, Context context) {
        this.text = text;
        this.color = color;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(text.equals(tempText) ? txtColor : color);
        paint.setTextSize(getBounds().height() / 2f);
        float y = getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, getBounds().exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
