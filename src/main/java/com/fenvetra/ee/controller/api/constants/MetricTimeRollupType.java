package com.fenvetra.ee.controller.api.constants;

public enum MetricTimeRollupType
{
    AVERAGE,
    SUM,
    CURRENT;

    /**
     * @return the constant of this ordinal (the form stored in the metadata)
     * @throws IllegalArgumentException for an ordinal without constant
     */
    public static MetricTimeRollupType valueOf(int ordinal)
    {
        MetricTimeRollupType[] values = values();
        if (ordinal < 0 || ordinal >= values.length)
        {
            throw new IllegalArgumentException("Invalid MetricTimeRollupType ordinal: " + ordinal);
        }
        return values[ordinal];
    }
}
