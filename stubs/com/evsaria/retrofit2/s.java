/*
 * Stand-in for the ttnet Retrofit fork's prioritized call task: a() its priority (may be null),
 * b() whether it skips the queue.
 */
package com.evsaria.retrofit2;

public interface s extends Runnable {

    PriorityLevel a();

    boolean b();
}
