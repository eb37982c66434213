/*
 * Starts cropping a source image from a Context; the result comes back through the given
 * ImageCropCallback. The annotation's key names ImageCropModule.
 */
package com.ss.android.socialbase.i_imagecropper;

import android.content.Context;
import android.net.Uri;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.ss.android.socialbase.imagecropper.ImageCropModule", module = "com.ss.android.socialbase.imagecropper")
public interface ImageCropService {

    void startCrop(Context context, Uri sourceUri, ImageCropCallback callback);
}
