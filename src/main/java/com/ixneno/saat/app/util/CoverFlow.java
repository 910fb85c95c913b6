package com.ixneno.saat.app.util;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side covers turn about their vertical axis, the further from the centre the
 * more, up to the maximum rotation angle; the centred cover faces the viewer.
 */
public class CoverFlow extends Gallery {
    private final Camera m_camera = new Camera();
    private int m_maxRotationAngle = 60;

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this Gallery never calls getChildStaticTransformation, so every cover would stay
        // flat.
        setStaticTransformationsEnabled(true);
    }

    /**
     * @param maxRotationAngle  largest tilt of a side cover [degrees]; 0 lays every cover flat
     */
    public void setMaxRotationAngle(int maxRotationAngle) {
        m_maxRotationAngle = maxRotationAngle;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // A child not yet laid out has width 0. Clamping to 1 keeps the divisions below from
        // dividing by zero.
        int childWidth = Math.max(child.getWidth(), 1);
        // One cover width off centre gives the full angle, further off stays at it.
        float angle = m_maxRotationAngle * (centre - (child.getLeft() + childWidth / 2)) / (float) childWidth;
        // Example with a maximum of 60: a cover half a width left of centre gets 30 degrees. Two
        // widths left would give 120, so it is held at 60. Covers right of centre get negative
        // angles.
        angle = Math.max(-m_maxRotationAngle, Math.min(m_maxRotationAngle, angle));

        // The Transformation is reused from child to child. Clearing it drops whatever the last
        // child left in it.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        // All children share one Camera. save/restore keeps one child's rotation from piling onto
        // the next.
        m_camera.save();
        m_camera.rotateY(angle);
        m_camera.getMatrix(matrix);
        m_camera.restore();
        // Turn about the cover's own centre.
        matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
        // The pre-translate runs first and moves the cover's centre to the origin for the
        // rotation. This then moves it back.
        matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
        return true;
    }
}
