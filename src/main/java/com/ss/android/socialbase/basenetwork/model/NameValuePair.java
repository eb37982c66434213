/*
 * Holds one name and value, both fixed at construction; neither is checked, so either may be null.
 */
package com.ss.android.socialbase.basenetwork.model;

public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        return value;
    }

}
