package com.evsaria.router.rewrite;

import android.content.Context;

import com.evsaria.router.RouteIntent;

/**
 * Implementations may redirect a RouteIntent's URL and may intercept the jump itself.
 */
public interface RewriteHandler {

    /**
     * 处理路由跳转
     * @return false 代表事件没有被拦截，true事件被拦截
     */
    boolean handleRoute(Context context, RouteIntent routeIntent);

    /**
     * 处理url的重定向
     * @return false 代表没有重定向过, true 代表重定向过
     */
    boolean rewriteIntent(RouteIntent routeIntent);
}
