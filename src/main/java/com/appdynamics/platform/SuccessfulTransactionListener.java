package com.appdynamics.platform;

/**
 * Runs doSuccessfulAfterCompletion only for a successful transaction. Both callbacks are final, so
 * subclasses cannot change this.
 */
public abstract class SuccessfulTransactionListener implements ITransactionListener{
    /**
     * Static, so the flag and exception are shared by every listener and thread. They are written
     * one after the other, so a reader may briefly see the flag set beside an earlier exception.
     */
    private static volatile boolean exceptionOccurredAfterCompletion = false;
    private static volatile Exception exceptionInAfterCompletion;

    @Override
    public final void afterCompletion(boolean succeeded) {
        if(succeeded) {
            try {
                doSuccessfulAfterCompletion();
            } catch(Exception e) {
                exceptionOccurredAfterCompletion = true;
                exceptionInAfterCompletion = e;
                // The exception is recorded first and then rethrown unchanged to the caller.
                throw e;
            }
        }
    }

    protected abstract void doSuccessfulAfterCompletion();

    @Override
    final public void beforeCompletion() {}

    /**
     * Once exceptionOccurredAfterCompletion flag is enabled, it stays enabled until cleared
     * When exceptionOccurredAfterCompletion flag is enabled, exceptionInAfterCompletion stores the last exception thrown after completion
     * When exceptionOccurredAfterCompletion flag is reset then exceptionInAfterCompletion is reset to null
     */
    public static boolean isExceptionOccurredAfterCompletion() {
        return exceptionOccurredAfterCompletion;
    }

    public static Exception getExceptionInAfterCompletion() {
        return exceptionInAfterCompletion;
    }

    /**
     *  Resets exceptionOccurredAfterCompletion to false so that we can continue successfully in system where an exception occurred afterCompletion
     *  Resets exceptionInAfterCompletion to null
     */
    public static void clearExceptionOccurredAfterCompletion() {
        exceptionOccurredAfterCompletion = false;
        exceptionInAfterCompletion = null;
    }
}
