/*
 * Opens a gallery for one ImageModel from an Activity, passing along a ShareStateListener.
 */
package com.evsaria.android.i_gallery;

import android.app.Activity;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_sharecontroller.ShareStateListener;

public interface GalleryOpener {

    void openGallery(Activity activity, ImageModel image, ShareStateListener shareStateListener);

}
