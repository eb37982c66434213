/*
 * Checked exception for a MIME type that failed to parse, with an optional message.
 */
package com.evsaria.frameworks.baselib.network.http.parser;

/**
 * Http解析MimeType异常
 */
public class MimeTypeParseException extends java.lang.Exception {

	public MimeTypeParseException() {
		super();
	}

	public MimeTypeParseException(String s) {
		super(s);
	}
}
