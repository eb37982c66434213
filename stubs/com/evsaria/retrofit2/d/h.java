/*
 * Stand-in for the ttnet Retrofit fork's TypedString: UTF-8 text.
 */
package com.evsaria.retrofit2.d;

import java.nio.charset.StandardCharsets;

public class h extends d {
    public h(String text) {
        super("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
