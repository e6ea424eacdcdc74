package com.fenvetra.ee.util.enums;

/**
 * Lookup of enum constants by name.
 */
public final class EnumHelper
{
    private EnumHelper()
    {
    }

    /**
     * @throws IllegalArgumentException when the enum has no constant of this name
     */
    public static <T extends Enum<T>> T getEnum(Class<T> enumClass, String name)
    {
        return Enum.valueOf(enumClass, name);
    }

    public static <T extends Enum<T>> T[] getValues(Class<T> enumClass)
    {
        return enumClass.getEnumConstants();
    }

    /**
     * @return the name of the constant, or of the default when the constant is null (null when both
     *         are null)
     */
    public static String getName(Enum<?> constant, Enum<?> defaultConstant)
    {
        Enum<?> e = constant != null ? constant : defaultConstant;
        return e == null ? null : e.name();
    }

    public static String getNameForEnumConstant(Enum<?> constant, Enum<?> defaultConstant)
    {
        return getName(constant, defaultConstant);
    }
}
