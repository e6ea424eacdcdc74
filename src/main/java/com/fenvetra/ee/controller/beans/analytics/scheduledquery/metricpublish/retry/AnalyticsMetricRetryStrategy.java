/*
 * Function from a stream of errors to a stream whose emissions or failure decide whether the
 * failed work is retried.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.retry;

import io.reactivex.Flowable;

import rx.functions.Func1;

public interface AnalyticsMetricRetryStrategy extends Func1<Flowable<? extends Throwable>, Flowable<?>> {
}
