/*
 * Stand-in for the common utility library's ThreadPlus: a named thread, or one whose subclass
 * overrides run.
 */
package com.evsaria.common.utility.concurrent;

public class ThreadPlus extends Thread {
    public ThreadPlus() {
    }

    public ThreadPlus(boolean daemon) {
        setDaemon(daemon);
    }

    public ThreadPlus(Runnable runnable, String name, boolean daemon) {
        super(runnable, name);
        setDaemon(daemon);
    }
}
