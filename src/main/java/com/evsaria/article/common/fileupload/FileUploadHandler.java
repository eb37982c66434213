/*
 * Source of pending file paths, told when each upload starts and how it ends.
 */
package com.evsaria.article.common.fileupload;

import java.util.List;

public interface FileUploadHandler {
    List<String> getPendingFiles();

    void markStarted(String file);

    void onUploadFinished(String file, boolean err);
}
