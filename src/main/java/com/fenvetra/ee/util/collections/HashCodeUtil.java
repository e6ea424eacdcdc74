/*
 * Combines field hash codes by starting at 17 and, for each value, multiplying by 37 and adding
 * its hash. The int arithmetic wraps silently on overflow. The fixed-arity variants avoid a
 * varargs array and fold in -1 for a null, so the position of a null changes the result.
 */
package com.fenvetra.ee.util.collections;

/**
 * Helper class for generating a hashCode;
 */
public class HashCodeUtil
{
    /**
     * @deprecated: This is a source of excessive garbage to create the varargs Object[] array
     * @param hashCodeArgs
     * @return
     */
    @Deprecated
    public static int calculateHashCode(Object... hashCodeArgs) {
        int result = 17;

        for (Object hashCodeArg : hashCodeArgs) {
            // Nulls are skipped here, so (a, null) and (null, a) both give 37*17 + a.hashCode() =
            // 629 + h, and no arguments at all give 17.
            if (hashCodeArg != null) {
                result = 37 * result + hashCodeArg.hashCode();
            }
        }
        return result;
    }

    public static int calculateHashCode2(Object one, Object two) {
        int result = 17;

        // A null contributes -1 instead of being skipped; for example, (null, null) gives
        // 37*(37*17 - 1) - 1 = 23235.
        result = 37 * result + (one == null ? -1 :one.hashCode());
        result = 37 * result + (two == null ? -1 : two.hashCode());

        return result;
    }

    public static int calculateHashCode3(Object one, Object two, Object three) {
        int result = 17;

        result = 37 * result + (one == null ? -1 :one.hashCode());
        result = 37 * result + (two == null ? -1 :two.hashCode());
        result = 37 * result + (three == null ? -1 :three.hashCode());

        return result;
    }

    public static int calculateHashCode4(Object one, Object two, Object three, Object four) {
        int result = 17;

        result = 37 * result + (one == null ? -1 :one.hashCode());
        result = 37 * result + (two == null ? -1 :two.hashCode());
        result = 37 * result + (three == null ? -1 :three.hashCode());
        result = 37 * result + (four == null ? -1 :four.hashCode());

        return result;
    }

    public static int calculateHashCodeForArray(Object[] array) {
        int result = 17;

        // A null array gives the constant -1, while an empty array gives 17. Null elements are
        // skipped as in calculateHashCode.
        if (array != null) {
            for (Object hashCodeArg : array) {
                if (hashCodeArg != null) {
                    result = 37 * result + hashCodeArg.hashCode();
                }
            }
        } else {
            // set result to a constant
            result = -1;
        }

        return result;
    }
}
