package com.evsaria.android.m_gallery.widget;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * 让属性动画能更改一个Matrix的值
 */
public class MatrixEvaluator implements TypeEvaluator {
    /**
     * The same result matrix is returned on every call, so each value must be copied before the
     * next evaluation. Use one instance per animation.
     */
    private final Matrix resultMatrix;
    private final float[] outValues;
    private final float[] startValues;
    private final float[] endValues;
    private final FloatEvaluator floatEvaluator;

    public MatrixEvaluator() {
        resultMatrix = new Matrix();
        outValues = new float[9];
        startValues = new float[9];
        endValues = new float[9];
        floatEvaluator = new FloatEvaluator();
    }

    public Matrix interpolate(float fraction, Matrix start, Matrix end) {
        start.getValues(startValues);
        end.getValues(endValues);
        // Interpolates each of the nine values on its own. For example, fraction 0.25 from scale
        // 0.8 to 1 gives 0.85. This is only meaningful for scale and translate.
        for (int i = 0; i < 9; i++) {
            outValues[i] = floatEvaluator.evaluate(fraction, startValues[i], endValues[i]);
        }
        resultMatrix.setValues(outValues);
        return resultMatrix;
    }

    /**
     * This function returns the result of linearly interpolating the start and end Matrix
     * values, with <code>fraction</code> representing the proportion between the start and end
     * values. The calculation is a simple parametric calculation on each of the separate
     * components in the Matrix (each one being taken on its own, ignoring all of the
     * other component values in the Matrix).
     * <p/>
     * <p>Note that this 9 value Matrix calculation will present an odd result if
     * the Matrix is used for anything more than simple scale/translate transforms, because
     * the calculation interpolates between the raw values and does not take into account the
     * complex effects that the combination of all nine values has, combined.</p>
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Matrix
     * @param endValue   The end Matrix
     * @return A Matrix whose nine values are linearly interpolated from the start values
     * towards the end values, by the given fraction amount.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Matrix) startValue, (Matrix) endValue);
    }

}
