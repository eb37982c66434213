/*
 * Stand-in for the ttnet Retrofit fork's Retrofit under its short name, as converter factories
 * receive it: the same as Retrofit.
 */
package com.evsaria.retrofit2;

public class n extends Retrofit {

    public n(String baseUrl) {
        super(baseUrl);
    }
}
