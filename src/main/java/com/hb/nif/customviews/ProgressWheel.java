package com.hb.nif.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a grey rim, a bar along the rim covering progress degrees (0 to 360) and a
 * text in the middle. ProgressViewFragment steps it from a worker thread, so the setters redraw
 * with postInvalidate.
 */
public class ProgressWheel extends View {

    private static final int BAR_COLOR = 0xFFE34234;
    private static final int RIM_COLOR = 0xFFDDDDDD;

    private int progress = 0;
    private String text = "";

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final float barWidth;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 20 * density;

        barPaint.setColor(BAR_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(RIM_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * One degree further; past a full turn the bar starts again from 0.
     */
    public void incrementProgress() {
        progress++;
        if (progress > 360)
            progress = 0;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + barWidth / 2;
        float top = (getHeight() - size) / 2 + barWidth / 2;
        circleBounds.set(left, top, left + size - barWidth, top + size - barWidth);

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // The bar starts at the top and runs clockwise
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);

        float textY = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2, textY, textPaint);
    }
}
