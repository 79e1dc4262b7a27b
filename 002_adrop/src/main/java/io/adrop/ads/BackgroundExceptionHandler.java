/*
 * Routes uncaught coroutine failures to the error logger of the CoroutineExecutor it is built
 * with. handleException only logs, so the failure is neither rethrown nor retried here.
 */
package io.adrop.ads;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Exception handler for the background coroutine scope.
 * Logs every uncaught throwable, told apart as error, exception or other throwable.
 */
public final class BackgroundExceptionHandler extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    @NotNull
    public final CoroutineExecutor executor;

    /**
     * The key goes to the base class as this element's context key, and coroutines find the
     * handler by CoroutineExceptionHandler's key.
     */
    public BackgroundExceptionHandler(@NotNull CoroutineExceptionHandler.Key key, @NotNull CoroutineExecutor executor) {
        super(key);
        this.executor = executor;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        // Error is tested first. Error and Exception are separate subclasses of Throwable, so the
        // last branch gets only other direct Throwable subclasses.
        if (throwable instanceof Error) {
            this.executor.logger.error("Background error, " + throwable);
        } else if (throwable instanceof Exception) {
            this.executor.logger.error("Background exception, " + throwable);
        } else {
            this.executor.logger.error("Background throwable " + throwable);
        }
    }
}
