package com.fenvetra.ee.controller.api.constants;

public enum MetricHoleHandlingType
{
    REGULAR_COUNTER,
    RATE_COUNTER,
    NO_ZEROFILL_COUNTER;

    /**
     * @return the constant of this ordinal (the form stored in the metadata)
     * @throws IllegalArgumentException for an ordinal without constant
     */
    public static MetricHoleHandlingType valueOf(int ordinal)
    {
        MetricHoleHandlingType[] values = values();
        if (ordinal < 0 || ordinal >= values.length)
        {
            throw new IllegalArgumentException("Invalid MetricHoleHandlingType ordinal: " + ordinal);
        }
        return values[ordinal];
    }
}
