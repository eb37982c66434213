/*
 * Maps JavaScript method names exposed to web pages onto handler classes in the shared
 * JsPluginRegistry, and installs one URL scheme handler in SchemeRegistry. registerBridges must
 * run before pages call these names. Each name is registered with a class rather than an instance.
 */
package com.evsaria.android.base.jsbridge;

import com.evsaria.android.web.bridge.JsPluginRegistry;
import com.evsaria.android.web.scheme.SchemeRegistry;

/**
 * 可在此类中注册要暴露给H5的bridge
 */
public class WebBridgeRegistry {

    /**
     * 注册bridge对象
     */
    public static void registerBridges() {
        // Each name has a module.method form and must match exactly the string that page script
        // calls, or the call finds no handler.
        JsPluginRegistry.getInstance().register("BDSWebNetwork.fetch", JsCallbackHandler.class);

        //日志
        JsPluginRegistry.getInstance().register("BDSWebLog.sendLog", LogEventHandler.class);
        //路由
        JsPluginRegistry.getInstance().register("BDSWebRouter.openSchema", OpenSchemaHandler.class);
        //用户信息
        JsPluginRegistry.getInstance().register("BDSWebUser.userInfo", UserInfoHandler.class);
        //APP
        JsPluginRegistry.getInstance().register("BDSWebApp.appInfo", CommonParamsHandler.class);
        //分享
        JsPluginRegistry.getInstance().register("BDSWebShare.showSharePannel", ShareHandler.class);
        //图片
        JsPluginRegistry.getInstance().register("BDSWebGallery.gallery", ImageGalleryHandler.class);
        //提示
        JsPluginRegistry.getInstance().register("BDSWebUtils.toast", ToastHandler.class);
        //登录
        JsPluginRegistry.getInstance().register("BDSWebApp.login", LoginHandler.class);
        //确认框
        JsPluginRegistry.getInstance().register("BDSWebUtils.messageBox", ConfirmDialogHandler.class);

        // Unlike the method handlers, the scheme handler is registered as a single ready-made
        // instance.
        SchemeRegistry.getInstance().register(new DefaultUrlSchemaHandler());
    }
}
