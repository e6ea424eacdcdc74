/*
 * Names key performance indicator columns, each backed by a BT metric type; both the canonical
 * name and the type come from that metric type.
 */
package com.appdynamics.platform.apm.paging.metadata.column;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.fenvetra.ee.controller.entity.BTMetricType;

/*
 * Enum of BT Metic type.
 */
public enum KeyPerformanceIndicatorColumn implements DomainColumn
{
    /**
     * NUMBER_OF_CALLS and CALLS_PER_MINUTE share CALLS_PER_MINUTE, so both return the same
     * canonical name; the three error columns likewise share one.
     */
    NUMBER_OF_CALLS(BTMetricType.CALLS_PER_MINUTE),
    CALLS_PER_MINUTE(BTMetricType.CALLS_PER_MINUTE),
    AVERAGE_RESPONSE_TIME(BTMetricType.AVERAGE_RESPONSE_TIME),

    NUMBER_OF_ERRORS(BTMetricType.ERRORS_PER_MINUTE),
    ERRORS_PER_MINUTE(BTMetricType.ERRORS_PER_MINUTE),
    ERRORS_PERCENTAGE(BTMetricType.ERRORS_PER_MINUTE);

    BTMetricType metricType;

    KeyPerformanceIndicatorColumn(BTMetricType metricType)
    {
        this.metricType = metricType;
    }

    @Override
    public String getCanonicalName()
    {
        return metricType.getMetricName();
    }

    public BTMetricType getType()
    {
        return metricType;
    }

}
