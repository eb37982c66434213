/*
 * Wraps a Fresco controller builder created with each instance: most setters forward straight to
 * it, while the controller listener is only stored and applied when build() runs. build() returns
 * the wrapped builder itself, not a controller, so the caller still adds image requests and
 * builds.
 */
package com.evsaria.android.uikit.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

public class ControllerBuilder {
    private AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
    private ControllerListener controllerListener;

    public static ControllerBuilder create() {
        return new ControllerBuilder();
    }

    private ControllerBuilder() {
    }

    public ControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        this.controllerBuilder.setAutoPlayAnimations(autoPlay);
        return this;
    }

    public ControllerBuilder setTapToRetryEnabled(boolean tapToRetry) {
        this.controllerBuilder.setTapToRetryEnabled(tapToRetry);
        return this;
    }

    public ControllerBuilder setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    public ControllerBuilder setOldController(DraweeController controller) {
        this.controllerBuilder.setOldController(controller);
        return this;
    }

    /**
     * Stored like setControllerListener.
     */
    public ControllerBuilder setDraweeListener(ControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    /**
     * Exposes the wrapped builder before the stored listener has been applied to it.
     */
    public AbstractDraweeControllerBuilder getControllerBuilder() {
        return controllerBuilder;
    }

    public AbstractDraweeControllerBuilder build() {
        // Runs on every build() call and overwrites any listener set directly on the wrapped
        // builder, passing null when none was stored.
        this.controllerBuilder.setControllerListener(this.controllerListener);
        return this.controllerBuilder;
    }
}
