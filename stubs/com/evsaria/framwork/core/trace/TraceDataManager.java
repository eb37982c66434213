/*
 * Stand-in for TraceDataManager of the trace data library: holds the trace records TraceLog is
 * given, in memory, at most limit of them (the oldest go first), with the header sent along.
 */
package com.evsaria.framwork.core.trace;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedList;

public class TraceDataManager {
    private static volatile TraceDataManager instance;
    final LinkedList<JSONObject> records = new LinkedList<>();
    final long limit;
    volatile JSONObject commonParams;

    private TraceDataManager(long limit) {
        this.limit = limit;
    }

    public static void init(Context context) {
        init(context, 1000);
    }

    public static synchronized void init(Context context, long limit) {
        if (instance == null) {
            instance = new TraceDataManager(limit);
        }
    }

    public static TraceDataManager getInstance() {
        return instance;
    }

    public void setCommonParams(JSONObject commonParams) {
        this.commonParams = commonParams;
    }
}
