/*
 * Stand-in for the video engine SDK's fetch error: a domain, a code and a description.
 */
package com.ss.ttvideoengine.error;

public class EngineError {
    public final String domain;
    public final int code;
    public final String description;

    public EngineError(String domain, int code, String description) {
        this.domain = domain;
        this.code = code;
        this.description = description;
    }

    public EngineError(String domain, int code) {
        this(domain, code, "");
    }
}
