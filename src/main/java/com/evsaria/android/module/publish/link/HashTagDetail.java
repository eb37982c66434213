/*
 * Gson-mapped model of a hashtag detail: the base_hashtag JSON object becomes a HashTagModel and
 * works_num becomes a count, each behind plain accessors.
 */
package com.evsaria.android.module.publish.link;

import com.google.gson.annotations.SerializedName;

public final class HashTagDetail {

    @SerializedName("base_hashtag")
    private HashTagModel baseHashtag;

    /**
     * Stays 0 when works_num is absent from the JSON.
     */
    @SerializedName("works_num")
    private long worksNum;

    public final HashTagModel getBaseHashtag() {
        return this.baseHashtag;
    }
    public final void setBaseHashtag(HashTagModel value) {
        this.baseHashtag = value;
    }

    public final void setWorksNum(long value) {
        this.worksNum = value;
    }

    public final long getWorksNum() {
        return this.worksNum;
    }
}
