/*
 * Stand-in for the push SDK's switches (a host service, not rebuilt here): eight flags the app
 * sets at start, kept in one instance.
 */
package com.ss.android.pushmanager;

public class e {
    private static final e INSTANCE = new e();

    private final boolean[] flags = new boolean[8];

    public static e a() {
        return INSTANCE;
    }

    public void a(boolean v) { flags[0] = v; }

    public void b(boolean v) { flags[1] = v; }

    public void c(boolean v) { flags[2] = v; }

    public void d(boolean v) { flags[3] = v; }

    public void e(boolean v) { flags[4] = v; }

    public void f(boolean v) { flags[5] = v; }

    public void g(boolean v) { flags[6] = v; }

    public void h(boolean v) { flags[7] = v; }

    /** The flag set by the setter of the given index (0 for a(..), 7 for h(..)). */
    public boolean get(int index) {
        return flags[index];
    }
}
