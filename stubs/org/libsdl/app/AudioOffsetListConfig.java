/*
 * Stand-in for the SDL audio port's list of device models whose audio output runs late and needs
 * an offset. No model is listed here.
 */
package org.libsdl.app;

import java.util.Collections;
import java.util.Set;

public class AudioOffsetListConfig {
    private static final Set<String> MODELS = Collections.emptySet();

    public static boolean has(String model) {
        return model != null && MODELS.contains(model);
    }
}
