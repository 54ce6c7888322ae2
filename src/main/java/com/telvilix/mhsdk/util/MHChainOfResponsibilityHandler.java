package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

/**
 * One step of a chain of handlers that share a context, e.g. the login steps digest, token,
 * account info, person info. A chain is built back to front: each handler is given the one after
 * it. A handler does its step in handle() and then either passes the context on with proceed()
 * or ends the chain through the context (success or failure, which the context type defines).
 *
 * @param <T> the context the handlers fill and read
 */
public abstract class MHChainOfResponsibilityHandler<T> {
    @Nullable
    private final MHChainOfResponsibilityHandler<T> nextHandler;
    /**
     * Holds the context of the latest call, which the handler's step and proceed() both read.
     */
    protected T context;

    /**
     * A null next handler makes this the last one of the chain.
     */
    protected MHChainOfResponsibilityHandler(@Nullable MHChainOfResponsibilityHandler<T> nextHandler) {
        this.nextHandler = nextHandler;
    }

    /**
     * This handler's step, with {@link #context} set.
     */
    protected abstract void handle();

    /**
     * Runs the chain from this handler on.
     */
    public void handle(T context) {
        // Set before the step runs, because handle() and proceed() both read this field.
        this.context = context;
        handle();
    }

    /**
     * Passes the context to the next handler; the last handler has none, so there this does
     * nothing.
     */
    protected void proceed() {
        if (nextHandler != null) {
            nextHandler.handle(context);
        }
    }
}
