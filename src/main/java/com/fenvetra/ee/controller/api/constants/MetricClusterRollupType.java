package com.fenvetra.ee.controller.api.constants;

public enum MetricClusterRollupType
{
    INDIVIDUAL,
    COLLECTIVE;

    /**
     * @return the constant of this ordinal (the form stored in the metadata)
     * @throws IllegalArgumentException for an ordinal without constant
     */
    public static MetricClusterRollupType valueOf(int ordinal)
    {
        MetricClusterRollupType[] values = values();
        if (ordinal < 0 || ordinal >= values.length)
        {
            throw new IllegalArgumentException("Invalid MetricClusterRollupType ordinal: " + ordinal);
        }
        return values[ordinal];
    }
}
