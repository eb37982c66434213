package com.ss.android.http.legacy;

/**
 * A name and its value, as a query parameter or form field.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
