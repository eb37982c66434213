package com.evsaria.ies.patch.model;

/**
 * One stored hot patch, kept as the text it is saved under: new Patch(text).toString() gives the
 * same text back, so PatchStore can write a list joined by ";" and read it back.
 */
public class Patch {
    private final String info;

    public Patch(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return info;
    }
}
