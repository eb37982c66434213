/*
 * Stand-in for the video engine SDK's direct-URL info (obfuscated names kept): a the media URL,
 * b the video id, c the resolution, d the URL's expiry time in epoch seconds (0: none).
 */
package com.ss.ttvideoengine;

public class e_2 {
    public String a;
    public String b;
    public Resolution c;
    public int d;
}
