/*
 * Factories for animation interpolators: each call returns a new instance, either a linear one, a
 * cubic Bezier curve built through PathInterpolatorCompat, or a damped elastic curve whose
 * oscillation period is set by an amplitude value.
 */
package com.evsaria.android.uikit.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    public static Interpolator linear() {
        return new LinearInterpolator();
    }

    public static Interpolator easeOutExpo() {
        return PathInterpolatorCompat.create(0.19f, 1.0f, 0.22f, 1.0f);
    }

    public static Interpolator easeInOutSine() {
        return PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f);
    }

    public static Interpolator elastic(float amplitude) {
        return new ElasticInterpolator(amplitude);
    }

    public static Interpolator elasticStrong() {
        return elastic(1.4f);
    }

    public static Interpolator elasticSoft() {
        return elastic(0.2f);
    }

    private static class ElasticInterpolator implements Interpolator {
        private float amplitude;

        private ElasticInterpolator(float amplitude) {
            this.amplitude = amplitude;
        }

        @Override // android.animation.TimeInterpolator
        public float getInterpolation(float t) {
            if (this.amplitude == 0.0f) {
                return 0.0f;
            }
            // Computes 2^(-10t) * sin((t - a/4) * 2π / a) + 1; at t = 0 the sine argument is
            // always -π/2, so the curve starts at 0, and at t = 1 the decay factor is about 0.001,
            // leaving roughly 1. A zero amplitude is caught above because it is a divisor here.
            return (float) (Math.pow(2.0d, (-10.0f) * t) * Math.sin(((t - (this.amplitude / 4.0f)) * 6.283185307179586d) / this.amplitude) + 1.0d);
        }
    }
}
