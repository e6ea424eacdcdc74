/*
 * Reports named metrics as counts (int or long), averages or observed values.
 */
package com.appdynamics.sdk;

public interface ADAppAgent {

    void reportCountMetric(String name, int value);

    void reportAverageMetric(String name, long value);

    void reportCountMetric(String name, long value);

    void reportObservedMetric(String name, long value);
}
