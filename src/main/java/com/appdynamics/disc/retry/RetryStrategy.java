package com.appdynamics.disc.retry;

import io.reactivex.Flowable;

/**
 * Turns the stream of errors of a retried call into the stream that triggers the next attempt;
 * an error in the returned stream ends the retries.
 */
public interface RetryStrategy {

    Flowable<?> call(Flowable<? extends Throwable> errors);
}
