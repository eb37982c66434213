/*
 * Stand-in for ThreadTask of the core thread library: a unit of work for TaskExecutor.
 */
package com.evsaria.frameworks.core.thread;

public abstract class ThreadTask implements Runnable {
}
