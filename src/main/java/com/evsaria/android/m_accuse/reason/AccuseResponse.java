/*
 * Gson wrapper whose JSON "data" field holds the AccuseReasons lists.
 */
package com.evsaria.android.m_accuse.reason;

import com.google.gson.annotations.SerializedName;

public class AccuseResponse {
    @SerializedName("data")
    public AccuseReasons data;
}
