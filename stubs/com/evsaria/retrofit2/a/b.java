/*
 * Stand-in for the ttnet Retrofit fork's Header: name a(), value b().
 */
package com.evsaria.retrofit2.a;

public class b {
    private final String name;
    private final String value;

    public b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
