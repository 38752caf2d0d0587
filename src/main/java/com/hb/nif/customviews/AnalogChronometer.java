/*
 * Draws a dial with twelve marks and two hands, placed by the time elapsed since start(). The time
 * is read from SystemClock.elapsedRealtime, so changing the wall clock does not move the hands. A
 * Runnable that reposts itself redraws the view once a second. start() resets the base and
 * replaces any pending tick, and detaching the view removes the tick. Before start() both hands
 * point to twelve.
 */
package com.hb.nif.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stopwatch drawn as an analog dial: after start() a second hand turns once a minute and a minute
 * hand once an hour, counting from the moment start() was called.
 */
public class AnalogChronometer extends View {

    /**
     * Redraw interval; because onDraw counts whole seconds, the second hand moves one step per
     * tick.
     */
    private static final long TICK_MILLIS = 1000;

    /**
     * elapsedRealtime taken at start(); it is read only while running is true.
     */
    private long base;
    private boolean running = false;

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, TICK_MILLIS);
        }
    };

    public AnalogChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;

        dialPaint.setColor(Color.DKGRAY);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(3 * density);

        minutePaint.setColor(Color.BLACK);
        minutePaint.setStrokeWidth(4 * density);
        minutePaint.setStrokeCap(Paint.Cap.ROUND);

        secondPaint.setColor(0xFFE34234);
        secondPaint.setStrokeWidth(2 * density);
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        base = SystemClock.elapsedRealtime();
        running = true;
        // Removed first, so repeated start() calls never stack several ticks that would each
        // redraw every second.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick from reposting after the view leaves the window; no tick runs again until
        // start() is next called, which also resets the count.
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the outline stays inside the view; a 200 by 300 px view
        // with a 6 px stroke gives centre (100, 150) and radius 94.
        float radius = Math.min(cx, cy) - dialPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, dialPaint);

        // Hour marks
        for (int i = 0; i < 12; i++) {
            // Marks sit every 30 degrees and run from 85% of the radius to the rim. Using sin for
            // x and minus cos for y puts 0 degrees at twelve and turns clockwise, because screen y
            // grows downward.
            double angle = Math.toRadians(i * 30);
            canvas.drawLine(cx + (float) Math.sin(angle) * radius * 0.85f, cy - (float) Math.cos(angle) * radius * 0.85f,
                    cx + (float) Math.sin(angle) * radius, cy - (float) Math.cos(angle) * radius, dialPaint);
        }

        // Whole seconds elapsed. For example, 3725 s gives the minute hand 125/3600 of a turn,
        // which is 12.5 degrees, and the second hand 5/60 of a turn, which is 30 degrees.
        long elapsedSeconds = running ? (SystemClock.elapsedRealtime() - base) / 1000 : 0;
        drawHand(canvas, cx, cy, radius * 0.6f, (elapsedSeconds % 3600) / 3600f, minutePaint);
        drawHand(canvas, cx, cy, radius * 0.8f, (elapsedSeconds % 60) / 60f, secondPaint);
    }

    /**
     * turn is the part of a full circle, clockwise from twelve o'clock.
     */
    private void drawHand(Canvas canvas, float cx, float cy, float length, float turn, Paint paint) {
        // A turn of 0.25 gives π/2, so the line ends at (cx + length, cy), pointing to three
        // o'clock.
        double angle = turn * 2 * Math.PI;
        canvas.drawLine(cx, cy, cx + (float) Math.sin(angle) * length, cy - (float) Math.cos(angle) * length, paint);
    }
}
