/*
 * Keeps one GalleryOpener in a static field that is shared by every instance: setGalleryOpener
 * stores it through the service interface, and the share button in ImageGalleryActivity reads it
 * back through getGalleryService.
 */
package com.evsaria.android.m_gallery;

import com.evsaria.android.i_gallery.GalleryOpener;

public class GalleryService implements com.evsaria.android.i_gallery.GalleryService {

    private static GalleryOpener galleryService;

    @Override
    public void setGalleryOpener(GalleryOpener galleryOpener) {
        galleryService = galleryOpener;
    }

    /**
     * Returns null until some instance's setGalleryOpener has run, and the last value set wins.
     */
    static GalleryOpener getGalleryService() {
        return galleryService;
    }
}
