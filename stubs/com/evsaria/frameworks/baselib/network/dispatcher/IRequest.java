/*
 * Stand-in for the network library's dispatchable request and its priority (lowest first).
 */
package com.evsaria.frameworks.baselib.network.dispatcher;

public interface IRequest extends Runnable {

    enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    Priority getPriority();
}
