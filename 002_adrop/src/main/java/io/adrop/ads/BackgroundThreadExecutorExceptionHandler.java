/*
 * Reports uncaught coroutine failures through the logger of the AsyncRunner it is given, with each
 * message prefixed "BackgroundThreadExecutor". It only logs and does not rethrow, cancel or retry
 * the failed work.
 */
package io.adrop.ads;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Exception handler for the background thread executor's coroutine scope.
 * Logs every uncaught throwable, told apart as error, exception or other throwable.
 */
public final class BackgroundThreadExecutorExceptionHandler
        extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    @NotNull
    public final AsyncRunner runner;

    /**
     * The key passed to super is the context key under which this element sits in a coroutine
     * context.
     */
    public BackgroundThreadExecutorExceptionHandler(
            CoroutineExceptionHandler.Key key,
            @NotNull AsyncRunner runner) {
        super(key);
        this.runner = runner;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        // Error and Exception never overlap, so the order of the tests only matters for the final
        // branch. That branch catches direct Throwable subclasses.
        if (throwable instanceof Error) {
            this.runner.logger.error("BackgroundThreadExecutor error, " + throwable);
        } else if (throwable instanceof Exception) {
            this.runner.logger.error("BackgroundThreadExecutor exception, " + throwable);
        } else {
            this.runner.logger.error("BackgroundThreadExecutor throwable " + throwable);
        }
    }
}
