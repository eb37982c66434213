package com.evsaria.android.location;

public final class R {
    public static final class style {
        public static final int Theme_PluginSplash = 2131362080;
    }

    public static final class string {
        public static final int app_name = 2131230796;
        public static final int hours_ago = 2131230944;
        public static final int just_now = 2131230985;
        public static final int key_external_derectory_device_parameter = 2131230986;
        public static final int minutes_ago = 2131231073;
        public static final int stub_provider_description = 2131231274;
        public static final int stub_service_name = 2131231275;
    }

    public static final class drawable {
        public static final int plugin_loading_text = 2130837887;
        public static final int plugin_splash = 2130837888;
    }

    public static final class anim {
        public static final int half_fade_in = 2130968592;
        public static final int half_fade_out = 2130968593;
    }
}
