/*
 * Supplies the title, content, image URL and link URL text used for sharing.
 */
package com.evsaria.android.i_sharecontroller.config;

public interface ShareTextSource {

    String getTitleText();

    String getContentText();

    String getImageUrlText();

    String getLinkUrlText();
}
