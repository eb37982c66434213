package com.ss.android.socialbase.mi.settings;

import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

/**
 * 网关定义服务
 */
@ServiceDeclaration(key = "com.ss.android.socialbase.module.settings.SettingModule", module = "com.ss.android.socialbase.module.settings")
public interface SettingService {
    /**
     * 初始化网关配置信息
     *
     * @param context 上下文
     * @param baseUrl 配置接口地址前缀
     */
    void initialize(Context context, String baseUrl);

    /**
     * 同步加载必要的网关配置信息
     */
    void loadNecessary();

    /**
     * 加载本地缓存的普通网关配置信息
     */
    void loadAsync();

    /**
     * 增加本地配置Key
     * 本地的配置不会和服务器端互通
     *
     * @param key key
     */
    void addLocalKey(String key);

    /**
     * 增加必要配置Key
     *
     * @param key key
     */
    void addSyncKey(String key);

    /**
     * 从服务端获取网关配置
     *
     * @param context  上下文
     * @param listener 获取监听
     */
    void fetchSettings(Context context, SettingsLoadListener listener);

    /**
     * 保存网关配置
     *
     * @param context   上下文
     */
    void save(Context context);

    /**
     * 获取网关设置
     *
     * @param key    key
     * @param def    默认值
     * @param parent 父节点
     * @return 对应key对应的值
     */
    <T> T getSetting(String key, T def, String... parent);

    /**
     * 设置网关
     *
     * @param key    key
     * @param value  设置的值
     * @param parent 父节点
     */
    <T> void setSetting(String key, T value, String... parent);

    default <T> T getValue(String key, T def) {
        return getSetting(key, def);
    }

    default <T> void setValue(String key, T value) {
        setSetting(key, value);
    }

    default <T> T getValueInGroup(String key, T def, String group) {
        return getSetting(key, def, group);
    }

    default void saveSettings(Context context) {
        save(context);
    }
}
