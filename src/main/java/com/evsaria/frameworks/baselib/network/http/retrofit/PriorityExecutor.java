/*
 * Every task submitted here ends up on one RequestDispatcher singleton held in a static field, so
 * all instances share the same queue. The priority and the immediate flag come only from runnables
 * of type s; any other runnable runs at NORMAL and is enqueued.
 */
package com.evsaria.frameworks.baselib.network.http.retrofit;

import com.evsaria.frameworks.baselib.network.dispatcher.IRequest;
import com.evsaria.frameworks.baselib.network.dispatcher.RequestDispatcher;
import com.evsaria.frameworks.baselib.network.dispatcher.RequestTask;
import com.evsaria.retrofit2.PriorityLevel;
import com.evsaria.retrofit2.s;

import java.util.concurrent.Executor;

/**
 * Runs each task through the request dispatcher, mapping the retrofit priority level
 * to a request priority.
 */
public class PriorityExecutor implements Executor {

    private static RequestDispatcher executor = RequestDispatcher.getInstance();

    @Override
    public void execute(final Runnable runnable) {
        // A null runnable is silently ignored rather than rejected.
        if (runnable != null) {
            IRequest.Priority prority = IRequest.Priority.NORMAL;
            boolean immediate = false;
            if (runnable instanceof s) {
                PriorityLevel priorityLevel = ((s) runnable).a();
                // A null level leaves the priority at NORMAL, as does any level that falls to the
                // default branch.
                if (priorityLevel != null) {
                    switch (priorityLevel) {
                        case LOW:
                            prority = IRequest.Priority.LOW;
                            break;
                        case NORMAL:
                            prority = IRequest.Priority.NORMAL;
                            break;
                        case HIGH:
                            prority = IRequest.Priority.HIGH;
                            break;
                        case IMMEDIATE:
                            prority = IRequest.Priority.IMMEDIATE;
                            break;
                        default:
                            prority = IRequest.Priority.NORMAL;
                    }
                }
                // The immediate flag is read even when the priority level was null.
                immediate = ((s) runnable).b();
            }
            // The wrapper calls super.run() first so RequestTask's own work happens before the
            // submitted runnable.
            RequestTask requestTask = new RequestTask("SsHttpExecutor", prority) {
                @Override
                public void run() {
                    super.run();
                    runnable.run();
                }
            };
            // Fetches the singleton again if the static field is null, so the dispatch below has
            // an instance.
            if (executor == null) {
                executor = RequestDispatcher.getInstance();
            }
            // For example, an s runnable with level HIGH and b() true is dispatched immediately at
            // HIGH, while with b() false it is enqueued at HIGH.
            if (immediate) {
                executor.dispatchImmediately(requestTask);
            } else {
                executor.enqueue(requestTask);
            }
        }
    }

}
