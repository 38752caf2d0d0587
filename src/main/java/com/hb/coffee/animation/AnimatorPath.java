package com.hb.coffee.animation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path for a property animation, built from moveTo and curveTo calls. Its points are handed to
 * ObjectAnimator.ofObject together with a PathEvaluator, which moves along each segment.
 */
public class AnimatorPath {

    private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /**
     * Cubic Bezier curve from the previous point to (x, y), bent by the two control points.
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
