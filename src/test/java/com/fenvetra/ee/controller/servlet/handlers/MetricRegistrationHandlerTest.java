package com.fenvetra.ee.controller.servlet.handlers;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.servlet.handlers.MetricRegistrationHandler.MetricRegistrationResult;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The results of a metric registration, as the account-wide registration merges the applications' results into its own.
 */
public class MetricRegistrationHandlerTest {

    @Test
    public void resultWithoutInvalidMetricsTakesOneLater() {
        MetricRegistrationResult accountWide = MetricRegistrationHandler.packageBulkMetricRegistrationForAgent(
                new String[] {"Hardware Resources|CPU|%Busy"}, new long[] {11L});

        accountWide.invalidMetrics.add("Hardware Resources|CPU|%Busy");

        assertEquals(accountWide.invalidMetrics, Collections.singleton("Hardware Resources|CPU|%Busy"));
    }
}
