/*
 * Stand-in for the app SDK "common" library's short-named app config, as the network layer reads
 * it; AppConfig answers each member from its named getter.
 */
package com.ss.android.common;

import android.content.Context;

public interface a_2 {
    Context a();

    String b();

    String c();

    String d();

    int f();

    String g();

    int h();

    int i();

    String k();

    long l();

    String m();

    String o();
}
