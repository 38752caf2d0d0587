package com.hb.coffee.animation;

import android.animation.TypeEvaluator;

/**
 * Gives the point at a fraction t of the segment that ends at endValue: on a curve segment the
 * cubic Bezier point, on a move the end point itself.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x, y;
        if (endValue.mOperation == PathPoint.CURVE) {
            float oneMinusT = 1 - t;
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
                    + 3 * oneMinusT * oneMinusT * t * endValue.mControl0X
                    + 3 * oneMinusT * t * t * endValue.mControl1X
                    + t * t * t * endValue.mX;
            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
                    + 3 * oneMinusT * oneMinusT * t * endValue.mControl0Y
                    + 3 * oneMinusT * t * t * endValue.mControl1Y
                    + t * t * t * endValue.mY;
        } else {
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
