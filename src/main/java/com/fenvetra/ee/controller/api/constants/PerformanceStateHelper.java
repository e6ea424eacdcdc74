package com.fenvetra.ee.controller.api.constants;

public final class PerformanceStateHelper
{
    private PerformanceStateHelper()
    {
    }

    /**
     * @return true when s1 has a lower precedence (declaration order) than s2; a null s1 is lower
     *         than any state, a null s2 is never higher
     */
    public static boolean isLesserPresedence(PerformanceState s1, PerformanceState s2)
    {
        if (s2 == null)
        {
            return false;
        }
        return s1 == null || s1.ordinal() < s2.ordinal();
    }
}
