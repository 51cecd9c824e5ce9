// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.control;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation whose result arrives later. Result handlers are called on the main thread, each once,
 * whether they are added before or after the result is set.
 */
public class Async<T> {

    public interface ResultHandler<T> {
        void handleResult(Async<?> operation, T result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResultHandler<? super T>> handlers = new ArrayList<>();
    private boolean complete;
    private T result;

    /** An operation that already has its result. */
    public static <T> Async<T> completed(T result) {
        Async<T> async = new Async<>();
        async.setResult(result);
        return async;
    }

    public synchronized Async<T> onResult(ResultHandler<? super T> handler) {
        if (complete) {
            deliver(handler);
        } else {
            handlers.add(handler);
        }
        return this;
    }

    /** Completes the operation and hands the result to the waiting handlers. */
    public synchronized void setResult(T value) {
        result = value;
        complete = true;
        for (ResultHandler<? super T> handler : handlers) {
            deliver(handler);
        }
        handlers.clear();
    }

    private void deliver(final ResultHandler<? super T> handler) {
        final T value = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(Async.this, value);
            }
        });
    }
}
