/*
 * Passes its arguments by reflection to the setAdapter method of two singletons looked up by class
 * name at run time, and reports whether both calls went through.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import com.ss.android.socialbase.basenetwork.depend.IDependLoader;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.reflect.Reflect;
import com.evsaria.frameworks.baselib.network.http.cronet.ICronetDepend;

/**
 * <p>Description: registers the given adapter with the Cronet managers via reflection.
 */
public class CronetDependLoader implements IDependLoader {

    @Override
    public boolean load(Object... args) {
        try {
            // args is passed as the argument list, so it should hold exactly one adapter. The
            // first call declares ICronetDepend as the parameter type and the second declares
            // Object. If the first call throws, the second is skipped and false is returned; if
            // the second throws, the first has already taken effect.
            Reflect.on("org.chromium.CronetDependManager").call("inst").call("setAdapter", new Class[]{ICronetDepend.class}, args);
            Reflect.on("org.chromium.CronetAppProviderManager").call("inst").call("setAdapter", new Class[]{Object.class}, args);
            return true;
        } catch (Throwable throwable) {
            Logger.w("CronetDependAdapter", "load CronetDependManager exception: " + throwable);
        }
        return false;
    }
}
