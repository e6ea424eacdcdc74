package com.fenvetra.ee.util.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversions between primitive arrays, wrapper arrays and collections, and null safe helpers.
 */
public final class ArrayUtils
{
    private ArrayUtils()
    {
    }

    public static boolean isEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array)
    {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(long[] array)
    {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(int[] array)
    {
        return !isEmpty(array);
    }

    /**
     * @return true when the array is not null and index is a valid position in it
     */
    public static boolean isIndexInBounds(Object[] array, int index)
    {
        return array != null && index >= 0 && index < array.length;
    }

    /**
     * Null elements are skipped.
     */
    public static long[] setToPrimitiveArray(Collection<Long> values)
    {
        return listToPrimitiveArray(values);
    }

    /**
     * Null elements are skipped; a null collection gives an empty array.
     */
    public static long[] listToPrimitiveArray(Collection<Long> values)
    {
        if (values == null)
        {
            return new long[0];
        }
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values)
        {
            if (value != null)
            {
                result[i++] = value.longValue();
            }
        }
        return i == result.length ? result : Arrays.copyOf(result, i);
    }

    /**
     * @return a modifiable list of the values; empty for a null array
     */
    public static List<Long> primitiveArrayToList(long[] values)
    {
        List<Long> result = new ArrayList<>(values == null ? 0 : values.length);
        if (values != null)
        {
            for (long value : values)
            {
                result.add(Long.valueOf(value));
            }
        }
        return result;
    }

    public static List<Integer> primitiveArrayToList(int[] values)
    {
        List<Integer> result = new ArrayList<>(values == null ? 0 : values.length);
        if (values != null)
        {
            for (int value : values)
            {
                result.add(Integer.valueOf(value));
            }
        }
        return result;
    }

    /**
     * @return a modifiable set of the values in array order; empty for a null array
     */
    public static Set<Long> primitiveArrayToSet(long[] values)
    {
        return new LinkedHashSet<>(primitiveArrayToList(values));
    }

    /**
     * @return the boxed values, or null for a null array
     */
    public static Long[] toObject(long[] values)
    {
        if (values == null)
        {
            return null;
        }
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = Long.valueOf(values[i]);
        }
        return result;
    }

    /**
     * @return the unboxed values, or null for a null array
     * @throws NullPointerException when an element is null
     */
    public static long[] toPrimitive(Long[] values)
    {
        if (values == null)
        {
            return null;
        }
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = values[i].longValue();
        }
        return result;
    }

    /**
     * @return an array of the element's type holding the element count times
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] createArrayContainingElement(T element, int count)
    {
        T[] result = (T[]) Array.newInstance(element.getClass(), count);
        Arrays.fill(result, element);
        return result;
    }

    public static int getHashCode(Object[] array)
    {
        return Arrays.hashCode(array);
    }

    /**
     * "[a, b]" style text of the array; "null" for a null array.
     */
    public static String arrayFriendlyToString(Object[] array)
    {
        return Arrays.deepToString(array);
    }

    public static String arrayFriendlyToString(long[] array)
    {
        return Arrays.toString(array);
    }

    public static String arrayFriendlyToString(int[] array)
    {
        return Arrays.toString(array);
    }

    public static String arrayFriendlyToString(boolean[] array)
    {
        return Arrays.toString(array);
    }
}
