/*
 * Receives a crop result: the saved image Uri or a failure message.
 */
package com.ss.android.socialbase.i_imagecropper;

import android.net.Uri;

public interface ImageCropCallback {

    void onCropSuccess(Uri outputUri);

    void onCropFailure(String message);
}
