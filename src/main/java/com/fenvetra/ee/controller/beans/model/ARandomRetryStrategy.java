/*
 * Runs a transaction with retries and a random pause between attempts. Subclasses supply the
 * transaction, the number of attempts and the rule for which exceptions count as retryable.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ITransactionRetryStrategy;

import java.util.Random;

public abstract class ARandomRetryStrategy<T> implements ITransactionRetryStrategy<T> {
    private Random random = new Random();

    @Override
    public long getSleepTimeForNextRetry(int retryNumber) {
        int factor = 1 + this.random.nextInt(9);
        return 100L * factor;
    }

    @SuppressWarnings("unchecked")
    public final <T> T doTransactionWithRetry() throws ServerException {
        int maxRetries = getMaxRetries();

        if (maxRetries < 1) {
            throw new IllegalStateException("The maximum number of tries must be at least 1");
        }

        Exception caughtException = null;

        for (int count = 1; count <= maxRetries; count++) {
            try {
                return (T) doTransaction();
            } catch (Exception e) {

                // An exception that is not retryable ends the loop at once. ServerException and
                // runtime exceptions are rethrown as they are, and checked exceptions are wrapped.
                if (!retryThisException(e)) {

                    // Re-throw the same kind of exception if possible
                    if (e instanceof ServerException) {
                        throw (ServerException) e;
                    } else if (e instanceof RuntimeException) {
                        throw (RuntimeException) e;
                    } else {
                        throw new InternalServerException(e.getMessage(), e);
                    }
                }

                caughtException = e;

                try {
                    Thread.sleep(getSleepTimeForNextRetry(count));
                } catch (InterruptedException localInterruptedException) {
                }
            }
        }

        throw new InternalServerException("Maximum number of transaction retries exceeded",
                caughtException);
    }
}
