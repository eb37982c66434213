/*
 * Stand-in for the network library's request task: a named runnable with a priority. Subclasses
 * call super.run() first; it names the worker thread after the task while it runs.
 */
package com.evsaria.frameworks.baselib.network.dispatcher;

public class RequestTask implements IRequest {
    private final String name;
    private final Priority priority;

    public RequestTask(String name, Priority priority) {
        this.name = name;
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void run() {
        Thread.currentThread().setName(name);
    }
}
