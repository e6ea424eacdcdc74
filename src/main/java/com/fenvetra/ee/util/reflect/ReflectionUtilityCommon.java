package com.fenvetra.ee.util.reflect;

public final class ReflectionUtilityCommon
{
    private ReflectionUtilityCommon()
    {
    }

    /**
     * @return the fully qualified name of the class, or "null" for null
     */
    public static String getName(Class<?> clazz)
    {
        return clazz == null ? "null" : clazz.getName();
    }
}
