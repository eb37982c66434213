/*
 * Stand-in for the common utility library's ThreadPlus: a named thread.
 */
package com.evsaria.common.utility.concurrent;

public class ThreadPlus extends Thread {
    public ThreadPlus(Runnable runnable, String name, boolean daemon) {
        super(runnable, name);
        setDaemon(daemon);
    }
}
