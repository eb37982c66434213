package com.ss.android.socialbase.basenetwork.model;

/**
 * Short-named twin of HeaderList; a(name) is getByName.
 */
public class b extends HeaderList {
    public a[] a(String name) {
        NameValuePair[] found = getByName(name);
        a[] pairs = new a[found.length];
        for (int i = 0; i < found.length; i++) {
            pairs[i] = new a(found[i].getName(), found[i].getValue());
        }
        return pairs;
    }
}
