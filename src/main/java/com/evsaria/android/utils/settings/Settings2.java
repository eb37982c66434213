/*
 * Holds setting names as public static strings, most followed by a field with that setting's
 * starting value. Some names carry the SettingField annotation and one also carries SampleSetting;
 * the others are plain strings. None of the fields is final, so any code can reassign a name or a
 * value.
 */
package com.evsaria.android.utils.settings;

import com.ss.android.socialbase.mi.settings.SampleSetting;
import com.ss.android.socialbase.mi.settings.SettingField;

import org.json.JSONObject;

public final class Settings2 {
    @SettingField
    @SampleSetting
    public static String exampleKey = "example";
    /**
     * Each Key field is followed by the value field it pairs with; the value here is only its
     * starting default.
     */
    public static boolean exampleEnabled = true;

    @SettingField
    public static String canAutoUpdateKey = "can_auto_update";
    public static boolean canAutoUpdateEnabled = true;

    public static String sPostParamsKey = "s_post_params";
    /**
     * Starts as an empty JSONObject, not null.
     */
    public static JSONObject postParams = new JSONObject();

    public static String autoPlayVideoKey = "auto_play_video";
    public static boolean autoPlayVideoEnabled = true;

    @SettingField
    public static String autoPlayVideoNotWifiKey = "auto_play_video_not_wifi";
    public static boolean autoPlayVideoNotWifiEnabled = false;

    @SettingField
    public static String autoPlayVideoWifiKey = "auto_play_video_wifi";
    public static boolean autoPlayVideoWifiEnabled = true;

    @SettingField
    public static String firstShowAutoPlaySwitchKey = "first_show_auto_play_switch";
    public static boolean firstShowAutoPlaySwitchEnabled = true;

    @SettingField
    public static String videoMuteAbSwitchKey = "video_mute_ab_switch";
    public static boolean videoMuteAbSwitchEnabled = false;

    /**
     * The string, not the field name, is the key; it begins with has_show, and its spelling is
     * kept exactly as written.
     */
    public static String networkChangeWhilePlayKey = "has_show_netvork_change_while_play";
    public static boolean networkChangeWhilePlayEnabled = false;

    public static String enableTtplayerKey = "enable_ttplayer";
    public static boolean enableTtplayerEnabled = true;

    public static String enableTtplayerIpKey = "enable_ttplayer_ip";
    public static boolean enableTtplayerIpEnabled = true;

    public static String enableTtplayerForGifKey = "enable_ttplayer_for_gif";
    public static boolean enableTtplayerForGifEnabled = false;

    public static String enableTtplayerForGifIpKey = "enable_ttplayer_for_gif_ip";
    public static boolean enableTtplayerForGifIpEnabled = false;

    public static String enableVideoPreloadKey = "enable_video_preload";
    public static boolean enableVideoPreloadEnabled = true;

    public static String videoStatisticsFlagKey = "video_statistics_flag";
    /**
     * This flag and the diagnosis flag below are ints that start at 0.
     */
    public static int videoStatisticsFlag = 0;

    public static String videoDiagnosisFlagKey = "video_diagnosis_flag";
    public static int videoDiagnosisFlag = 0;

    @SettingField
    public static String autoWonderfulContentPushKey = "auto_wonderful_content_push";
    public static boolean autoWonderfulContentPushEnabled = true;

    /**
     * These two names have no paired value field here.
     */
    public static String reportOptionsKey = "report_options";
    public static String bdsSettingsKey = "bds_settings";
    public static String bdsVideoDurationResetKey = "bds_video_duration_reset";
    public static String bdsVideoDurationTotalKey = "bds_video_duration_total";
    /**
     * Defaults that pair with the two duration keys above; nothing here ties the numbers to a
     * unit.
     */
    public static int bdsVideoDurationResetMin = 5;
    public static int bdsVideoDurationTotalMax = 15;

    /**
     * The two __local__ names have no paired default field.
     */
    @SettingField
    public static String feedPageLeaveTimeKey = "__local__feed_page_leave_time";

    @SettingField
    public static String feedCategoryListJsonKey = "__local__feed_category_list_json";
}
