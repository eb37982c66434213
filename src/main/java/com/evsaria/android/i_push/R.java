package com.evsaria.android.i_push;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131230796;
        public static final int hours_ago = 2131230944;
        public static final int just_now = 2131230985;
        public static final int key_external_derectory_device_parameter = 2131230986;
        public static final int minutes_ago = 2131231073;

        public string() {
        }
    }
}
