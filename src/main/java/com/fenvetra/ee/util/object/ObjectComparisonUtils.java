package com.fenvetra.ee.util.object;

public final class ObjectComparisonUtils
{
    private ObjectComparisonUtils()
    {
    }

    /**
     * Null safe equals: two nulls are equal.
     */
    public static boolean compareEquals(Object o1, Object o2)
    {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Null safe hash code: 0 for null.
     */
    public static int hashCode(Object o)
    {
        return o == null ? 0 : o.hashCode();
    }
}
