/*
 * Keeps headers in insertion order and finds them by name without regard to case, returning every
 * match so a repeated name yields several pairs.
 */
package com.ss.android.socialbase.basenetwork.model;

import java.util.ArrayList;
import java.util.List;

public class HeaderList implements Cloneable{

    private List headers;

    public HeaderList() {
        headers = new ArrayList(16);
    }

    public void add(NameValuePair header) {
        // A null header is dropped here, so getByName never reads a null entry.
        if (header != null)
            headers.add(header);
    }

    public NameValuePair[] getByName(String name) {
        List tmp = new ArrayList();
        for (int i = 0; i < headers.size(); i++) {
            NameValuePair header = (NameValuePair) headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) tmp.add(header);
        }
        // When nothing matches, the result is an empty array, not null.
        return (NameValuePair[]) tmp.toArray(new NameValuePair[tmp.size()]);
    }

    /**
     * Creates a copy of this header list
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        HeaderList clone = (HeaderList) super.clone();
        // Copies the list so that adds on the clone and on the original stay apart, while the pair
        // objects themselves remain shared by both.
        clone.headers = new ArrayList(headers);
        return clone;
    }
}
