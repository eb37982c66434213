/*
 * Process-wide report service. init loads the three reason lists, for items, users and comments,
 * on a background task. Each open method builds an AccuseDialog that takes its reasons from one
 * list and posts one report type on submit. Loading tries the server first and falls back to a
 * bundled asset; the result reaches handleMsg on the main looper, which swaps all three lists at
 * once. Until then the lists are empty, so a dialog opened earlier shows no reasons.
 */
package com.evsaria.android.m_accuse;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.android.m_accuse.reason.AccuseReasons;
import com.evsaria.android.m_accuse.reason.AccuseResponse;
import com.evsaria.android.m_accuse.reason.Reason;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.common.utility.collection.WeakHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AccuseManager implements AccuseService, WeakHandler.IHandler {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AccuseManager instance;
    private static final String reportUrl = ApiUrls.apiHost + "bds/report/report/";
    private static final String reasonListUrl = ApiUrls.apiHost + "bds/report/reason_list/";

    public static AccuseManager getInstance() {
        if (instance == null) {
            synchronized (AccuseManager.class) {
                if (instance == null) {
                    instance = new AccuseManager();
                }
            }
        }
        return instance;
    }

    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * These start empty and are replaced, not filled, when reasons load.
     */
    private List<Reason> itemReasons = new LinkedList<>();
    private List<Reason> userReasons = new LinkedList<>();
    private List<Reason> commentReasons = new LinkedList<>();

    private AccuseManager() {
    }

    @Override
    public void init(final Context context) {
        TaskExecutor.getInstance().submit(null, handler, new Callable<AccuseReasons>() {
            @Override
            public AccuseReasons call() throws Exception {
                try {
                    // Any network or parse error falls through to the bundled file; a parsed
                    // response whose data is null is returned as is.
                    String json = HttpClient.create(reasonListUrl).get();
                    Gson gson = new Gson();

                    AccuseResponse accuseResponse = gson.fromJson(json, AccuseResponse.class);
                    if (accuseResponse != null) {
                        return accuseResponse.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // fall back to the bundled reason list
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("accuse_default.json");
                    byte[] b = new byte[inputStream.available()];
                    inputStream.read(b);
                    Gson gson = new Gson();
                    return gson.fromJson(new String(b), AccuseReasons.class);
                } catch (Exception e) {
                    // If the asset also fails, the task yields null, which handleMsg ignores, so
                    // the lists keep their previous contents.
                    return null;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e1) {

                        }
                    }
                }
            }
        }, 0);
    }

    @Override
    public void openAccuseDialog(Activity context, final long userId) {
        new AccuseDialog(context) {
            @Override
            List<Reason> loadReasons() {
                return userReasons;
            }

            @Override
            boolean submitReport(Set<Integer> reasonIds, String content) {
                // Report type 2, keyed by user_id.
                return reportUser(reasonIds, content, userId);
            }
        }.show();
    }

    @Override
    public void openAccusePage(Activity context, final long itemId) {
        new AccuseDialog(context) {
            @Override
            List<Reason> loadReasons() {
                return itemReasons;
            }

            @Override
            boolean submitReport(Set<Integer> reasonIds, String content) {
                // Report type 1, keyed by item_id.
                return reportItem(reasonIds, content, itemId);
            }
        }.show();
    }

    @Override
    public void openAccuseDialogWithParent(Activity context, final long itemId, final long activityId) {
        new AccuseDialog(context) {
            @Override
            List<Reason> loadReasons() {
                return commentReasons;
            }

            @Override
            boolean submitReport(Set<Integer> reasonIds, String content) {
                // Report type 3; the activityId argument is sent as comment_id.
                return reportComment(reasonIds, content, itemId, activityId);
            }
        }.show();
    }

    /**
     * Joins ids with commas in the set's iteration order, so {3, 7} may give "3,7". An empty set
     * returns null, so reason_ids is omitted.
     */
    private static String joinReasonIds(Set<Integer> selectedList) {
        if (selectedList != null || selectedList.size() == 0) {
            StringBuilder ids = new StringBuilder();
            for (Integer item : selectedList) {
                ids.append(item).append(",");
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
                return ids.toString();
            }
        }
        return null;
    }

    /**
     * Returns true unless building or sending the request throws; the response body is not read.
     * reason_ids and content are sent only when non-empty.
     */
    private static boolean reportUser(Set<Integer> reasonIds, String content, long userId) {
        boolean success = true;
        try {
            Map<String, String> params = new HashMap<>();
            String joinIds = joinReasonIds(reasonIds);
            if (!TextUtils.isEmpty(joinIds)) {
                params.put("reason_ids", joinIds);
            }

            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            params.put("report_type", String.valueOf(2));
            params.put("user_id", String.valueOf(userId));

            HttpClient.create(reportUrl).params(params).post();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    private static boolean reportItem(Set<Integer> reasonIds, String content, long itemId) {
        boolean success = true;
        try {
            Map<String, String> params = new HashMap<>();
            String joinIds = joinReasonIds(reasonIds);
            if (!TextUtils.isEmpty(joinIds)) {
                params.put("reason_ids", joinIds);
            }

            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            params.put("report_type", String.valueOf(1));
            params.put("item_id", String.valueOf(itemId));

            HttpClient.create(reportUrl).params(params).post();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Same result rule as reportUser: true once the post returns without throwing.
     */
    private static boolean reportComment(Set<Integer> reasonIds, String content, long itemId, long commentId) {
        boolean success = false;
        try {
            Map<String, String> params = new HashMap<>();
            String joinIds = joinReasonIds(reasonIds);
            if (!TextUtils.isEmpty(joinIds)) {
                params.put("reason_ids", joinIds);
            }

            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            params.put("report_type", String.valueOf(3));
            params.put("item_id", String.valueOf(itemId));
            params.put("comment_id", String.valueOf(commentId));

            HttpClient.create(reportUrl).params(params).post();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    @Override
    public void handleMsg(Message msg) {
        // The instanceof check also rejects a null result.
        if (msg.obj instanceof AccuseReasons) {
            AccuseReasons reasons = (AccuseReasons) msg.obj;
            userReasons = reasons.userReasons;
            commentReasons = reasons.commentReasons;
            itemReasons = reasons.itemReasons;
        }
    }
}
