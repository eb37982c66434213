package com.evsaria.android.m_update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evsaria.android.i_update.UpdateDepend;
import com.evsaria.android.i_update.UpdateProgressCallback;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.Logger;
import com.ss.android.socialbase.basenetwork.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the depend's check URL (UpdateConfig hands it over as its device id) whether a newer
 * version of the app exists, and keeps the last answer. A check at start (init), on quit and
 * from a push tells the progress callback, on the main thread, after how many seconds to offer
 * the update; the settings page asks through isUpdating, which checks at once and says whether
 * the server answered, and isDebug, which says whether that answer named a newer version. The
 * update dialog sends the user to the new version's download address.
 */
public class UpdateServiceImpl implements UpdateService {
    public static final UpdateServiceImpl INSTANCE = new UpdateServiceImpl();
    private static final String TAG = "UpdateService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UpdateDepend depend;
    private volatile UpdateProgressCallback progressCallback;
    /**
     * The last answer's data, or null before any answer; empty when no newer version exists.
     */
    private volatile JSONObject latest;

    private UpdateServiceImpl() {
    }

    @Override
    public void setDepend(Context context, UpdateDepend depend) {
        this.depend = depend;
    }

    @Override
    public void init(Context context) {
        checkUpdate();
    }

    @Override
    public void setProgressCallback(UpdateProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Checks in the background; with a newer version the progress callback hears its delay.
     */
    @Override
    public void checkUpdate() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isUpdating() && isDebug()) {
                    final int delay = latest.optInt("delay");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressCallback callback = progressCallback;
                            if (callback != null) {
                                callback.onProgress(delay);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server now, on the caller's thread (never the main one), and keeps its answer.
     * False when there is no depend yet or the server did not answer.
     */
    @Override
    public boolean isUpdating() {
        UpdateDepend updateDepend = depend;
        if (updateDepend == null || TextUtils.isEmpty(updateDepend.getDeviceId())) {
            return false;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", updateDepend.getAppId());
            params.put("channel", updateDepend.getChannel());
            params.put("version_code", String.valueOf(AppInfo.getInstance().getVersionCode()));
            JSONObject answer = new JSONObject(HttpClient.request(updateDepend.getDeviceId()).params(params).get());
            if (answer.optInt("status_code", -1) != 0) {
                return false;
            }
            JSONObject data = answer.optJSONObject("data");
            latest = data != null ? data : new JSONObject();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "check_version failed", e);
            return false;
        }
    }

    /**
     * Whether the last answer named a newer version.
     */
    @Override
    public boolean isDebug() {
        JSONObject answer = latest;
        return answer != null && answer.optInt("version_code") > AppInfo.getInstance().getVersionCode();
    }

    /**
     * Whether the newer version must be installed before the app may go on.
     */
    @Override
    public boolean isForceUpdate() {
        return isDebug() && latest.optBoolean("force_update");
    }

    /**
     * The newer version's name and what it brings, or the running version's name when there is
     * none.
     */
    @Override
    public String getVersion() {
        if (!isDebug()) {
            return AppInfo.getInstance().getVersionName();
        }
        return latest.optString("version_name") + "\n" + latest.optString("whats_new");
    }

    @Override
    public void startUpdate(Context context) {
        showUpdateDialog(context);
    }

    /**
     * Offers the newer version; accepting opens its download address. A forced update can't be
     * put off.
     */
    @Override
    public void showUpdateDialog(final Context context) {
        if (!isDebug() || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final JSONObject answer = latest;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(answer.optString("version_name"))
                .setMessage(answer.optString("whats_new"))
                .setCancelable(!isForceUpdate())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(answer.optString("download_url")));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
        if (!isForceUpdate()) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
