package com.fenvetra.ee.util.collections;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionHelper
{
    private CollectionHelper()
    {
    }

    /**
     * Copies the collection into the given array (or a new one when it is too small).
     */
    public static <T> T[] collectionToArray(Collection<? extends T> collection, T[] array)
    {
        return collection.toArray(array);
    }

    /**
     * Null elements are skipped.
     */
    public static long[] collectionToLongArray(Collection<Long> collection)
    {
        return ArrayUtils.listToPrimitiveArray(collection);
    }

    /**
     * Takes up to max elements out of the collection: they are removed from it and returned.
     */
    public static <T> Set<T> getElementsOfMaxSize(Collection<T> collection, int max)
    {
        Set<T> result = new LinkedHashSet<>();
        Iterator<T> it = collection.iterator();
        while (it.hasNext() && result.size() < max)
        {
            result.add(it.next());
            it.remove();
        }
        return result;
    }

    /**
     * @return a new empty set that is serializable (and modifiable)
     */
    public static <T> Set<T> emptySerializableSet()
    {
        return new HashSet<>();
    }

    public static <T> Set<T> unmodifiableSet(Set<? extends T> set)
    {
        return Collections.unmodifiableSet(set);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map)
    {
        return Collections.unmodifiableMap(map);
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator)
    {
        Collections.sort(list, comparator);
    }

    public static <T> T removeAt(List<T> list, int index)
    {
        return list.remove(index);
    }

    public static boolean arrayEquals(Object[] a1, Object[] a2)
    {
        return Arrays.equals(a1, a2);
    }

    /**
     * Hash code of the array computed like java.util.Arrays does (element by element).
     */
    public static int getJavaAlgorithmArrayHashCode(Object[] array)
    {
        return Arrays.hashCode(array);
    }

    /**
     * "[a, b]" style text; "null" for a null array.
     */
    public static String arrayToString(Object[] array)
    {
        return Arrays.toString(array);
    }

    /**
     * "[a, b]" style text; "null" for a null collection.
     */
    public static String collectionToString(Collection<?> collection)
    {
        return String.valueOf(collection);
    }
}
