/*
 * Gson model of one reason: its numeric id and its text.
 */
package com.evsaria.android.m_accuse.reason;

import com.google.gson.annotations.SerializedName;

public class Reason {
    @SerializedName("id")
    public int reasonId;
    @SerializedName("text")
    public String reasonText;
}
