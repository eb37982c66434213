package com.evsaria.android.i_videoeditor;

public final class R {
    public static final class string {
        public static final int app_name = 2131230796;
    }
}
