/*
 * Source of pending log paths, told when each upload starts and how it ends.
 */
package com.evsaria.article.common.logupload;

import java.util.List;

public interface LogUploadHandler {

    List<String> getPendingFiles();

    void markStarted(String file);

    void onUploadFinished(String file, boolean succ);
}
