/*
 * Converts override text to a field's type by matching the type against a fixed set of classes and
 * primitives, and decides which types the overrider walk sets as a whole instead of walking into
 * them. Parse failures come back as IllegalArgumentException naming the path and the text, and a
 * type with no matching branch also throws.
 */
package com.appdynamics.voltron.utils.overrides;

/**
 * Turns the text of an override into a value of the field's type.
 */
final class OverrideValues {

    private OverrideValues() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(String path, Class<?> type, String text) {
        try {
            // Returned untrimmed; every later branch except char parses the trimmed text.
            if (type == String.class || type == Object.class || type == CharSequence.class) {
                return text;
            }
            String trimmed = text.trim();
            if (type == int.class || type == Integer.class) {
                // NumberFormatException is an IllegalArgumentException, so "80x" or an
                // out-of-range "3000000000" is caught and rethrown below with the path.
                return Integer.valueOf(trimmed);
            }
            if (type == long.class || type == Long.class) {
                return Long.valueOf(trimmed);
            }
            if (type == boolean.class || type == Boolean.class) {
                // Never fails: any text other than "true" in any letter case, such as "yes", gives
                // false.
                return Boolean.valueOf(trimmed);
            }
            if (type == double.class || type == Double.class) {
                return Double.valueOf(trimmed);
            }
            if (type == float.class || type == Float.class) {
                return Float.valueOf(trimmed);
            }
            if (type == short.class || type == Short.class) {
                return Short.valueOf(trimmed);
            }
            if (type == byte.class || type == Byte.class) {
                return Byte.valueOf(trimmed);
            }
            if (type == char.class || type == Character.class) {
                // Checks the untrimmed text, so " a" with its leading space is rejected.
                if (text.length() != 1) {
                    throw new IllegalArgumentException("expected one character");
                }
                return text.charAt(0);
            }
            if (type.isEnum()) {
                // The trimmed text must match a constant's name exactly, letter case included.
                return Enum.valueOf((Class<Enum>) type, trimmed);
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Cannot override '" + path + "' with '" + text + "': " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("Cannot override '" + path + "' of type " + type.getName() + " from text");
    }

    /**
     * Fields of these types are set as a whole; their own fields are not walked.
     */
    static boolean isValueType(Class<?> type) {
        // Any class in java., javax. or com.google.common., such as a List or a Map, counts as a
        // value and is not walked, even though convert has no branch for most of them.
        return type.isPrimitive() || type.isEnum() || type.isArray()
                || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Character.class || type.getName().startsWith("java.") || type.getName().startsWith("javax.")
                || type.getName().startsWith("com.google.common.");
    }
}
