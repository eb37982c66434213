/*
 * Lets one ValueAnimator drive several values at once. Builder gathers evaluators with their start
 * and end values into maps keyed by evaluator instance, and build hands those maps to the animator
 * as its two object values. CompositeEvaluator then runs every evaluator at the same fraction and
 * returns the results in a map under the same keys.
 */
package com.evsaria.android.m_gallery.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *
 * 可以同时合并多个TypeEvaluator
 */
public final class ValueAnimatorBuilder {
    public static class Builder {
        private Set<TypeEvaluator<?>> evaluators = new HashSet<>();
        private Map<TypeEvaluator<?>, Object> startValues = new HashMap<>();
        private Map<TypeEvaluator<?>, Object> endValues = new HashMap<>();
        /**
         * Adding the same evaluator again overwrites its start and end values, so two animated
         * values need two distinct evaluator instances.
         */
        public Builder addEvaluator(TypeEvaluator<?> evaluator,
                                    Object startValue, Object endValue) {
            evaluators.add(evaluator);
            startValues.put(evaluator, startValue);
            endValues.put(evaluator, endValue);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ValueAnimator build() {
            return ValueAnimator.ofObject(
                    new CompositeEvaluator(evaluators),
                    startValues, endValues);
        }
    }

    private static class CompositeEvaluator implements TypeEvaluator {
        private Set<TypeEvaluator<?>> evaluators = new HashSet<>();
        private Map<TypeEvaluator<?>, Object> results = new HashMap<>();
        public CompositeEvaluator(Collection<? extends TypeEvaluator<?>> evaluators) {
            this.evaluators.addAll(evaluators);
        }

        @SuppressWarnings("unchecked")
        public Map<TypeEvaluator<?>, Object> evaluateAll(float fraction,
                  Map<TypeEvaluator<?>, Object> startValue,
                  Map<TypeEvaluator<?>, Object> endValue) {
            for (TypeEvaluator<?> evaluator : evaluators) {
                results.put(evaluator, ((TypeEvaluator) evaluator).evaluate(fraction,
                        startValue.get(evaluator),
                        endValue.get(evaluator)));
            }
            // The same results map is returned and overwritten on every frame, so listeners must
            // read from it before the next frame.
            return results;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return evaluateAll(fraction, (Map) startValue, (Map) endValue);
        }

    }
}
