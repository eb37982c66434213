/*
 * Collects the named parts of a multipart body, each a text field, a file or a byte array, behind
 * one Part interface whose getValue hands back the String, File or byte[] as an Object for the
 * reader to cast.
 */
package com.ss.android.socialbase.basenetwork.model;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MultipartBody {

    public interface Part {
        public String getName();
        public Object getValue();
    }

    /**
     * Returns the live set, so a caller's changes reach this body.
     */
    public Set<Part> getParts() {
        return parts;
    }

    public void addField(String name, String value) {
        parts.add(new StringPart(name, value));
    }


    /**
     * Only the File reference is stored; nothing here opens or checks the file.
     */
    public void addFile(String name, File file) {
        parts.add(new FilePart(name, file));
    }


    public class BytePart implements Part {
        String name;
        byte[] bytes;

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Object getValue() {
            return this.bytes;
        }
    }

    public class FilePart implements Part {
        String name;
        File file;

        public FilePart(String name, File file) {
            this.name = name;
            this.file = file;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Object getValue() {
            return this.file;
        }
    }

    public class StringPart implements Part {
        String name;
        String value;

        public StringPart(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Object getValue() {
            return this.value;
        }
    }

    /**
     * No part overrides equals or hashCode, so the set keys on identity: two fields with the same
     * name and value are both kept, and iteration order is not the order of adding.
     */
    Set<Part> parts = new HashSet<Part>();
}
