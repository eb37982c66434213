package com.ss.android.girls.module.upload;

/**
 * Resource definitions.
 */
public final class R {

    public static final class string {
        /**
         * Application's name.
         */
        public static final int app_name=0x7f08004c;
    }
}
