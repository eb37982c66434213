package com.evsaria.android.i_message;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131230796;

        public string() {
        }
    }
}
