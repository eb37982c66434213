/*
 * Supplies the service framework with a creator for UploadService. The creator builds a
 * MediaUploader from UploadConfig.getHeader of its single argument. It returns null when there is
 * not exactly one argument, the argument is null, or the header is empty.
 */
package com.ss.android.girls.module.upload;

import android.text.TextUtils;

import com.ss.android.girls.upload.UploadConfig;
import com.ss.android.girls.upload.UploadService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.ArrayList;
import java.util.List;

public class UploadModule implements IModule {

    private List<ICreator<?>> mUploadServices = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        mUploadServices.add(new ICreator<UploadService>() {
            @Override
            public UploadService get(Object... params) {
                // Example: get("x") yields a MediaUploader only if getHeader("x") is non-empty;
                // get() or get(a, b) yields null.
                if (params.length == 1 && params[0] != null) {
                    String headers = UploadConfig.getHeader(params[0].toString());
                    if (!TextUtils.isEmpty(headers)) {
                        return new MediaUploader(headers);
                    }
                }

                return null;
            }

            @Override
            public Class<UploadService> getKey() {
                return UploadService.class;
            }
        });

        return mUploadServices;
    }
}
