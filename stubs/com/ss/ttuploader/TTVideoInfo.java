/*
 * Stand-in for the uploader SDK's video result: the video id and the cover the server made.
 */
package com.ss.ttuploader;

public class TTVideoInfo {
    public String mVideoId;
    public String mCoverUri;
    public String mCoverUrl;
}
