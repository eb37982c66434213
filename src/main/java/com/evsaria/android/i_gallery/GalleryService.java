/*
 * Gallery module contract bound via ServiceDeclaration; callers plug in the GalleryOpener it
 * should use.
 */
package com.evsaria.android.i_gallery;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_gallery.ImageGalleryModule", packageName = "com.evsaria.android.m_gallery")
public interface GalleryService {

    void setGalleryOpener(GalleryOpener opener);
}
