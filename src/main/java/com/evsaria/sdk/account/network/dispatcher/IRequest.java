package com.evsaria.sdk.account.network.dispatcher;

/**
 * A request the dispatcher queues, by priority.
 */
public interface IRequest {
    enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    Priority getPriority();
}
