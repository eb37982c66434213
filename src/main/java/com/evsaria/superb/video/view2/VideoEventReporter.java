/*
 * Reporting contract with five reportEvent overloads. Each takes item, category and post id first,
 * then extra fields such as action type, duration, watched, position, source or load type.
 */
package com.evsaria.superb.video.view2;

import com.evsaria.android.i_detail.BaseBinder;
import com.evsaria.superb.dockerbase.context.Controller;

public interface VideoEventReporter extends BaseBinder, Controller {

    void reportEvent(String item, String category, String postId);

    void reportEvent(String item, String category, String postId, String actionType, int duration, int watched);

    void reportEvent(String item, String category, String postId, String position, String isComment);

    void reportEvent(String item, String category, String postId, String isComment, String source, int loadType);

    void reportEvent(String item, String category, String postId, String actionType, String source, String type);
}
