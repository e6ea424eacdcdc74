/*
 * Static helpers comparing two values with null allowed on either side.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;
import java.util.Collection;

/**
 * Null safe comparisons; two nulls are equal.
 */
public final class EqualsUtil
{
    private EqualsUtil()
    {
    }

    public static boolean safeCompareObjects(Object o1, Object o2)
    {
        // A null first argument matches only a null second one; otherwise equals of the first
        // argument decides.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static boolean safeCompareArrays(Object[] a1, Object[] a2)
    {
        return Arrays.equals(a1, a2);
    }

    public static boolean safeCompareCollections(Collection<?> c1, Collection<?> c2)
    {
        return c1 == null ? c2 == null : c1.equals(c2);
    }
}
