/*
 * Supplies fixed share information: a constant title and content string, and three drawable
 * resource ids returned through the image width, height and type getters. It holds no state, so
 * every call returns the same values.
 */
package com.evsaria.android.base.share;

import com.evsaria.android.base.R;
import com.evsaria.android.i_sharecontroller.config.ShareInfo;

public class ShareTextProvider implements ShareInfo {


    @Override
    public String getTitle() {
        return "皮皮虾用户的分享";
    }

    @Override
    public String getContent() {
        return "[皮皮虾] 搞笑娱乐神评论，皮这一下很开心";
    }

    @Override
    public int getImageWidth() {
        return R.drawable.icon;
    }

    @Override
    public int getImageHeight() {
        return R.drawable.share_ic_video_addition;
    }

    @Override
    public int getImageType() {
        return R.drawable.share_ic_gif_addition;
    }
}
