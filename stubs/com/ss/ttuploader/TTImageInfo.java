/*
 * Stand-in for the uploader SDK's per-file image result: which file of the batch, and the uri the
 * upload server gave it.
 */
package com.ss.ttuploader;

public class TTImageInfo {
    public int mFileIndex;
    public String mImageUri;
}
