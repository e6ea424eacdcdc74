package com.fenvetra.ee.util.collections;

import java.util.Arrays;

public final class ArrayUtilsHelper
{
    private ArrayUtilsHelper()
    {
    }

    /**
     * Text of an array of objects (using their toString), or of a single object when it is not an
     * array; "null" for null.
     */
    public static String arrayOfCustomObjectsToString(Object object)
    {
        if (object instanceof Object[])
        {
            return Arrays.deepToString((Object[]) object);
        }
        return String.valueOf(object);
    }
}
