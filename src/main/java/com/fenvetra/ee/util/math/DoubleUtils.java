/*
 * Rounds doubles to one decimal place.
 */
package com.fenvetra.ee.util.math;

public final class DoubleUtils
{
    private DoubleUtils()
    {
    }

    /**
     * Rounds half up to one decimal: 2.25 becomes 2.3, -2.25 becomes -2.2.
     */
    public static double roundToOneDigitAfterDecimalPoint(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return value;
        }
        // 1.04 gives floor(10.4 + 0.5) = floor(10.9) = 10, so 1.0.
        return Math.floor(value * 10.0 + 0.5) / 10.0;
    }
}
