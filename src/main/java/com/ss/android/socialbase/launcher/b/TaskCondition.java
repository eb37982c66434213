package com.ss.android.socialbase.launcher.b;

/**
 * A task whose condition is not satisfied is not dispatched.
 */
public interface TaskCondition {
    boolean isSatisfied();
}
