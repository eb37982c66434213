/*
 * Upload service contract: init prepares the service, and upload runs one job and reports to the
 * listener.
 */
package com.ss.android.girls.upload;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(module = "com.ss.android.girls.module.upload", key = "com.ss.android.girls.module.upload.UploadModule")
public interface UploadService {
    void init();

    void upload(UploadParams params, UploadListener listener);

}
