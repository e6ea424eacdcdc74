package com.fenvetra.ee.controller.api.constants;

/**
 * Resolution of metric data. NO_DATA and CUSTOM have no fixed length (0 minutes).
 */
public enum MetricDataFrequency
{
    ONE_MIN(1),
    TEN_MIN(10),
    SIXTY_MIN(60),
    NO_DATA(0),
    CUSTOM(0);

    private final int minutes;

    MetricDataFrequency(int minutes)
    {
        this.minutes = minutes;
    }

    public int getMinutes()
    {
        return minutes;
    }

    /**
     * @return the fixed frequency of this length, or CUSTOM for any other length
     */
    public static MetricDataFrequency fromMinutes(int minutes)
    {
        for (MetricDataFrequency frequency : values())
        {
            if (frequency.minutes > 0 && frequency.minutes == minutes)
            {
                return frequency;
            }
        }
        return CUSTOM;
    }
}
