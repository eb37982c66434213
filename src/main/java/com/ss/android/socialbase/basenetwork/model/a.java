package com.ss.android.socialbase.basenetwork.model;

/**
 * Short-named twin of NameValuePair.
 */
public class a extends NameValuePair {
    public a(String name, String value) {
        super(name, value);
    }

    public String b() {
        return getValue();
    }
}
