/*
 * Runs health rule evaluation on a repeating timer. doInit works out the first start time and
 * registers a timer that repeats every minute. Each firing calls doProcess, which passes control
 * to the injected processor's evaluateHealthRules.
 */
package com.appdynamics.alerting.healthrules.processor;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the health rule evaluation once a minute, a few seconds after the minute starts, when the
 * last minute's metric data has arrived.
 */
@Singleton
public class HealthRuleProcessorTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthRuleProcessorTimerTask.class);

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long OFFSET_IN_MINUTE = TimeUnit.SECONDS.toMillis(5);

    private final HealthRuleProcessor healthRuleProcessor;

    @Inject
    public HealthRuleProcessorTimerTask(HealthRuleProcessor healthRuleProcessor) {
        this.healthRuleProcessor = healthRuleProcessor;
    }

    @Override
    protected void doInit() {
        long now = ClockUtils.getCurrentTime();
        // Floors now to the current minute, then adds one minute and five seconds. For now =
        // 125000 ms this gives 120000 + 60000 + 5000 = 185000. A start exactly on a minute,
        // 120000, also waits for the next one: 185000.
        Date start = new Date(now - now % MINUTE + MINUTE + OFFSET_IN_MINUTE);
        createTimer(start, MINUTE, null);
        LOGGER.info("Health rule processor timer starts at {}", start);
    }

    @Override
    protected void doProcess(Timer timer) {
        healthRuleProcessor.evaluateHealthRules();
    }
}
