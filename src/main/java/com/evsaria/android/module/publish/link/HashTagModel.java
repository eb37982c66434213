/*
 * Gson-mapped hashtag that holds only its name, read from the JSON key name.
 */
package com.evsaria.android.module.publish.link;

import com.google.gson.annotations.SerializedName;

public final class HashTagModel {

    @SerializedName("name")
    private String name;

    public final String getName() {
        return this.name;
    }
    public final void setName(String value) {
        this.name = value;
    }
}
