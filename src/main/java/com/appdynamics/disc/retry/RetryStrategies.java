package com.appdynamics.disc.retry;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

/**
 * Factory of retry strategies.
 */
public final class RetryStrategies {

    private RetryStrategies() {
    }

    /**
     * Retries up to the configured count with a fixed delay; the error of the attempt after the
     * last retry is passed on.
     */
    public static RetryStrategy of(RetryConfig config) {
        final int maxRetries = config.getMaxRetries();
        final int delayMillis = config.getDelayMillis();
        return errors -> Flowable.range(0, Integer.MAX_VALUE)
                .zipWith(errors, (id, error) -> new RetryAttempt(id, error))
                .concatMap(attempt -> attempt.getId() < maxRetries
                        ? Flowable.timer(delayMillis, TimeUnit.MILLISECONDS)
                        : Flowable.error(attempt.getError()));
    }
}
