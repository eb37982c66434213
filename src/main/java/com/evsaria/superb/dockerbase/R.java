package com.evsaria.superb.dockerbase;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130771969;
        public static final int font = 2130772217;
        public static final int fontProviderAuthority = 2130772210;
        public static final int fontProviderCerts = 2130772213;
        public static final int fontProviderFetchStrategy = 2130772214;
        public static final int fontProviderFetchTimeout = 2130772215;
        public static final int fontProviderPackage = 2130772211;
        public static final int fontProviderQuery = 2130772212;
        public static final int fontStyle = 2130772216;
        public static final int fontWeight = 2130772218;
        public static final int keylines = 2130772167;
        public static final int layout_anchor = 2130772170;
        public static final int layout_anchorGravity = 2130772172;
        public static final int layout_behavior = 2130772169;
        public static final int layout_dodgeInsetEdges = 2130772174;
        public static final int layout_insetEdge = 2130772173;
        public static final int layout_keyline = 2130772171;
        public static final int statusBarBackground = 2130772168;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131492992;
        public static final int notification_material_background_media_default_color = 2131492994;
        public static final int primary_text_default_material_dark = 2131493005;
        public static final int ripple_material_light = 2131493011;
        public static final int secondary_text_default_material_dark = 2131493024;
        public static final int secondary_text_default_material_light = 2131493025;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165278;
        public static final int compat_button_inset_vertical_material = 2131165279;
        public static final int compat_button_padding_horizontal_material = 2131165280;
        public static final int compat_button_padding_vertical_material = 2131165281;
        public static final int compat_control_corner_material = 2131165282;
        public static final int notification_action_icon_size = 2131165346;
        public static final int notification_action_text_size = 2131165347;
        public static final int notification_big_circle_margin = 2131165348;
        public static final int notification_content_margin_start = 2131165212;
        public static final int notification_large_icon_height = 2131165349;
        public static final int notification_large_icon_width = 2131165350;
        public static final int notification_main_column_padding_top = 2131165213;
        public static final int notification_media_narrow_margin = 2131165214;
        public static final int notification_right_icon_size = 2131165351;
        public static final int notification_right_side_padding_top = 2131165210;
        public static final int notification_small_icon_background_padding = 2131165352;
        public static final int notification_small_icon_size_as_large = 2131165353;
        public static final int notification_subtext_size = 2131165354;
        public static final int notification_top_pad = 2131165355;
        public static final int notification_top_pad_large_text = 2131165356;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837876;
        public static final int notification_bg = 2130837877;
        public static final int notification_bg_low = 2130837878;
        public static final int notification_bg_low_normal = 2130837879;
        public static final int notification_bg_low_pressed = 2130837880;
        public static final int notification_bg_normal = 2130837881;
        public static final int notification_bg_normal_pressed = 2130837882;
        public static final int notification_icon_background = 2130837883;
        public static final int notification_template_icon_bg = 2130838017;
        public static final int notification_template_icon_low_bg = 2130838018;
        public static final int notification_tile_bg = 2130837884;
        public static final int notify_panel_notification_icon_bg = 2130837885;
    }

    public static final class id {
        public static final int action0 = 2131559042;
        public static final int action_container = 2131559039;
        public static final int action_divider = 2131559045;
        public static final int action_image = 2131559040;
        public static final int action_text = 2131559041;
        public static final int actions = 2131559054;
        public static final int all = 2131558463;
        public static final int async = 2131558468;
        public static final int blocking = 2131558469;
        public static final int bottom = 2131558449;
        public static final int cancel_action = 2131559043;
        public static final int center = 2131558450;
        public static final int center_horizontal = 2131558451;
        public static final int center_vertical = 2131558452;
        public static final int chronometer = 2131559050;
        public static final int clip_horizontal = 2131558453;
        public static final int clip_vertical = 2131558454;
        public static final int end = 2131558455;
        public static final int end_padder = 2131559056;
        public static final int fill = 2131558456;
        public static final int fill_horizontal = 2131558457;
        public static final int fill_vertical = 2131558458;
        public static final int forever = 2131558470;
        public static final int icon = 2131558516;
        public static final int icon_group = 2131559055;
        public static final int info = 2131559051;
        public static final int italic = 2131558471;
        public static final int left = 2131558459;
        public static final int line1 = 2131558410;
        public static final int line3 = 2131558411;
        public static final int media_actions = 2131559044;
        public static final int none = 2131558436;
        public static final int normal = 2131558432;
        public static final int notification_background = 2131559052;
        public static final int notification_main_column = 2131559047;
        public static final int notification_main_column_container = 2131559046;
        public static final int right = 2131558460;
        public static final int right_icon = 2131559053;
        public static final int right_side = 2131559048;
        public static final int start = 2131558461;
        public static final int status_bar_latest_event_content = 2131558923;
        public static final int tag_transition_group = 2131558423;
        public static final int text = 2131558425;
        public static final int text2 = 2131558426;
        public static final int time = 2131559049;
        public static final int title = 2131558427;
        public static final int top = 2131558462;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623938;
        public static final int status_bar_notification_info_maxnum = 2131623950;
    }

    public static final class layout {
        public static final int notification_action = 2130903197;
        public static final int notification_action_tombstone = 2130903198;
        public static final int notification_media_action = 2130903199;
        public static final int notification_media_cancel_action = 2130903200;
        public static final int notification_template_big_media = 2130903201;
        public static final int notification_template_big_media_custom = 2130903202;
        public static final int notification_template_big_media_narrow = 2130903203;
        public static final int notification_template_big_media_narrow_custom = 2130903204;
        public static final int notification_template_custom_big = 2130903205;
        public static final int notification_template_icon_group = 2130903206;
        public static final int notification_template_lines_media = 2130903207;
        public static final int notification_template_media = 2130903208;
        public static final int notification_template_media_custom = 2130903209;
        public static final int notification_template_part_chronometer = 2130903210;
        public static final int notification_template_part_time = 2130903211;
    }

    public static final class string {
        public static final int app_name = 2131230796;
        public static final int status_bar_notification_info_overflow = 2131230738;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131361912;
        public static final int TextAppearance_Compat_Notification_Info = 2131361913;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361914;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131362056;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362057;
        public static final int TextAppearance_Compat_Notification_Media = 2131361915;
        public static final int TextAppearance_Compat_Notification_Time = 2131361916;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361917;
        public static final int TextAppearance_Compat_Notification_Title = 2131361918;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361919;
        public static final int Widget_Compat_NotificationActionContainer = 2131361920;
        public static final int Widget_Compat_NotificationActionText = 2131361921;
        public static final int Widget_Support_CoordinatorLayout = 2131362165;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130772167, 2130772168};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int[] FontFamily = {2130772210, 2130772211, 2130772212, 2130772213, 2130772214, 2130772215};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130772216, 2130772217, 2130772218};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
