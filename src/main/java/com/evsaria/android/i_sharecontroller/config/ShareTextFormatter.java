/*
 * Transforms share text, taking a ShareResultCallback through which a result is reported.
 */
package com.evsaria.android.i_sharecontroller.config;

public interface ShareTextFormatter {

    String transformText(String shareText, ShareResultCallback callback);

}
