/*
 * Stand-in for the Weibo SDK's factory of API objects. The object plays the Weibo app, installed
 * when the package com.sina.weibo is; its API level is that package's version code. A share request
 * it is sent while installed counts as sent and is kept (sent(), oldest first).
 */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class j {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final List<Object> SENT = new ArrayList<>();

    public static d a(Activity activity, String appKey) {
        return new StandInWeiboApi(activity.getApplicationContext(), appKey);
    }

    /**
     * The requests (e or f) Weibo has accepted so far.
     */
    public static List<Object> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    private static class StandInWeiboApi implements d {
        private final Context context;
        private final String appKey;
        private boolean registered;

        StandInWeiboApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo weibo() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean c() {
            registered = appKey != null && !appKey.isEmpty();
            return registered;
        }

        @Override
        public int b() {
            PackageInfo info = weibo();
            return info == null ? 0 : info.versionCode;
        }

        @Override
        public boolean a() {
            return weibo() != null;
        }

        @Override
        public boolean a(Activity activity, e request) {
            return send(request, request != null && request.b != null && request.b.a != null);
        }

        @Override
        public boolean a(Activity activity, f request) {
            return send(request, request != null && request.b != null
                    && (request.b.a != null || request.b.b != null || request.b.c_3 != null));
        }

        private boolean send(Object request, boolean hasMessage) {
            if (!registered || !hasMessage || weibo() == null) {
                return false;
            }
            synchronized (SENT) {
                SENT.add(request);
            }
            return true;
        }
    }
}
