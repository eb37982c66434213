/*
 * Callback for a publish run: each event receives the PublishBean concerned, progress as an int.
 */
package com.evsaria.android.mi.publish;

import com.evsaria.android.mi.publish.bean.PublishBean;

public interface PublishListener {

    void onPublishStart(PublishBean publishBean);

    void onPublishProgress(PublishBean publishBean, int progress);

    void onPublishSuccess(PublishBean publishBean);

    void onPublishFailed(PublishBean publishBean);
}
