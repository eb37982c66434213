/*
 * Builds the channel-list endpoint once by appending a fixed path to ApiUrls.API_HOST, and hands
 * it out through one shared instance.
 */
package com.evsaria.superb.feedui.repo;

import com.evsaria.android.utils.url.ApiUrls;

/**
 * 功能：获取频道列表的Url
 */
public final class FeedChannelUrls {

    public static final FeedChannelUrls INSTANCE = new FeedChannelUrls();

    private static final String channelListUrl = ApiUrls.API_HOST + "bds/feed/channel_list/";

    private FeedChannelUrls() {
    }

    public final String getChannelListUrl() {
        return channelListUrl;
    }
}
