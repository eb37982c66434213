/*
 * Stand-in for the image library's ImageUrl: one entry of an image's URL list.
 */
package com.ss.android.image;

public class ImageUrl {
    public String url;

    public ImageUrl(String url) {
        this.url = url;
    }
}
