package com.ss.android.saveu;

public final class R {
    public static final class style{
        public static final int Theme_PluginSplash = 0x7f0a0120;
    }
    public static final class string{
        public static final int app_name = 0x7f08004c;
        public static final int hours_ago = 0x7f0800e0;
        public static final int just_now = 0x7f080109;
        public static final int minutes_ago = 0x7f080161;
        public static final int stub_provider_description = 0x7f08022a;
        public static final int stub_service_name = 0x7f08022b;
    }
    public static final class drawable{
        public static final int plugin_loading_text = 0x7f02017f;
        public static final int plugin_splash = 0x7f020180;
    }
    public static final class anim{
        public static final int half_fade_in = 0x7f040010;
        public static final int half_fade_out = 0x7f040011;
    }
}
