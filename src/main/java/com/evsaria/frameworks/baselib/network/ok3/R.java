package com.evsaria.frameworks.baselib.network.ok3;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f08004c;
        public static final int hours_ago = 0x7f0800e0;
        public static final int just_now = 0x7f080109;
        public static final int minutes_ago = 0x7f080161;
    }
}
