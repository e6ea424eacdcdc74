/*
 * Retry policy that pairs each incoming error with its zero-based attempt number and waits a fixed
 * delay before each of the first maxRetries attempts. From then on it re-emits the error, which
 * ends the retries with that failure.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.retry;

import com.appdynamics.disc.retry.RetryAttempt;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class FixedDelayAnalyticsMetricRetryStrategy implements AnalyticsMetricRetryStrategy {

    private final int maxRetries;
    private final int delayMillis;

    public FixedDelayAnalyticsMetricRetryStrategy(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Flowable<?> call(Flowable<? extends Throwable> errors) {
        // Example: with maxRetries 3, errors 0, 1 and 2 each get a delayMillis timer, and the
        // fourth error (id 3) is emitted as a failure; concatMap keeps the timers in order.
        return Flowable.range(0, Integer.MAX_VALUE)
                .zipWith(errors, (id, error) -> new RetryAttempt(id, error))
                .concatMap(attempt ->
                        attempt.getId() < maxRetries
                                ? Flowable.timer(delayMillis, TimeUnit.MILLISECONDS)
                                : Flowable.error(attempt.getError()));
    }
}
