/*
 * Read-only description of shared content: its title, text, image size and image type.
 */
package com.evsaria.android.i_sharecontroller.config;

public interface ShareInfo {
    String getTitle();

    String getContent();

    int getImageWidth();

    int getImageHeight();

    int getImageType();
}
