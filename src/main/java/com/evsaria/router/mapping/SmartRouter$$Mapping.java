/*
 * Fills a map supplied by the caller, linking each route string that begins with "//" to a fully
 * qualified class name. The class names are held as plain text, so no target class is loaded here.
 * The caller creates the map and passes it to init. All 23 keys are distinct, so the order of the
 * put calls does not matter.
 */
package com.evsaria.router.mapping;

import com.evsaria.router.IMappingInitializer;

import java.util.Map;

/**
 * Keeps no state, so one instance can fill any number of maps.
 */
public class SmartRouter$$Mapping implements IMappingInitializer {
    @Override
    public void init(Map<String, String> map) {
        // Map.put replaces any existing value for the same key, so running init again on the same
        // map overwrites these routes rather than adding duplicates. Near-identical keys such as
        // "//user/profile" and "//user/profile/edit" stay separate entries, because keys are
        // compared as whole strings.
        map.put("//profile/test/jsbridge", "com.evsaria.android.base.test.JSBridgeActivity");
        map.put("//cell_detail", "com.evsaria.android.detail.ui.DetailActivity");
        map.put("//user/my_notification", "com.evsaria.android.m_message.MessageActivity");
        map.put("//user/my_collection", "com.evsaria.android.base.profile.view.CollectionActivity");
        map.put("//image/gallery", "com.evsaria.android.m_gallery.ImageGalleryActivity");
        map.put("//user/my_funs", "com.evsaria.android.module.profile.view.FollowerActivity");
        map.put("//video/play", "com.evsaria.superb.video.view.CommentVideoActivity");
        map.put("//main/home", "com.evsaria.android.base.MainActivity");
        map.put("//user/feedback", "com.evsaria.android.base.profile.view.FeedbackActivity");
        map.put("//user/my_comment", "com.evsaria.android.detail.ui.MyCommentActivity");
        map.put("//user/profile", "com.evsaria.android.module.profile.view.ProfileActivity");
        map.put("//publish/main", "com.evsaria.android.module.publish.view.PublishActivity");
        map.put("//publish/add_tag", "com.evsaria.android.module.publish.view.AddHashtagActivity");
        map.put("//user/profile/edit", "com.evsaria.android.module.profile.view.ProfileEditActivity");
        map.put("//user/my_publish", "com.evsaria.android.base.profile.view.PublishHistoryActivity");
        map.put("//user/setting", "com.evsaria.android.base.profile.view.SettingActivity");
        map.put("//user/my_follow", "com.evsaria.android.module.profile.view.FollowingActivity");
        map.put("//hashtag/feed", "com.evsaria.superb.feedui.view.TagDetailActivity");
        map.put("//main/launch", "com.evsaria.android.superb.SplashActivity");
        map.put("//user/login", "com.evsaria.android.m_account.mobile.LoginActivity");
        map.put("//webview", "com.evsaria.android.web.BrowserActivity");
        map.put("//user/account_security", "com.evsaria.android.m_account.account.AccountActivity");
        map.put("//search/main", "com.evsaria.android.search.ui.SearchActivity");
    }
}
