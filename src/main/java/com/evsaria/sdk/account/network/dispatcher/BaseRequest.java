/*
 * Base for requests the dispatcher runs: it stores an identifier and a priority fixed at
 * construction, and subclasses supply run.
 */
package com.evsaria.sdk.account.network.dispatcher;

/**
 * A dispatched request: its identifier and its priority.
 */
public abstract class BaseRequest implements IRequest, Runnable {
    private final String identifier;
    private final Priority priority;

    /**
     * Both values are final and stored as given, without a null check.
     */
    protected BaseRequest(String identifier, Priority priority) {
        this.identifier = identifier;
        this.priority = priority;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
