/*
 * Serializable description of one media item; getType reports one of the three TYPE_ constants
 * below.
 */
package com.evsaria.android.i_chooser;

import java.io.Serializable;

public interface IChooserModel extends Serializable {
    int TYPE_IMAGE = 0;
    int TYPE_VIDEO = 1;
    int TYPE_GIF = 2;

    int getType();

    long getId();

    long getDuration();

    long getFileSize();

    long getDate();

    String getMimeType();

    String getThumbnail();

    String getFilePath();

    int getWidth();

    int getHeight();
}
