/*
 * Provides static checks that throw UnsupportedOperationException when a listener receives an
 * object or class of the wrong type. There are three checks: one tests an instance against a
 * single type, one tests a class against a single type, and one tests a class against a set of
 * allowed types.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

public class ConfigObjectListenerHelper {
    /**
     * The private constructor keeps the class a static-only helper.
     */
    private ConfigObjectListenerHelper() {
        super();
    }

    /**
     * Uses isInstance, so subclasses of expectedType pass as well.
     */
    public static void assertAConfigObjectType(APersistentObject aConfigObject, Class expectedType) {
        if (!expectedType.isInstance(aConfigObject)) {
            throw new UnsupportedOperationException("listener not supported for object: " + aConfigObject.getClass().getSimpleName() + "; object should be of type " + expectedType.getName());
        }
    }

    /**
     * Passes when actual equals expected or is a subtype of it; for example, actual ArrayList with
     * expected List passes.
     */
    public static void assertType(Class actual, Class expected) {
        if (!expected.isAssignableFrom(actual)) {
            throw new UnsupportedOperationException("listener not supported for object: " + actual.getSimpleName() + "; object should be of type " + expected.getName());
        }
    }

    /**
     * Passes when the class is one of the expected types or a subtype of one of them.
     */
    public static void assertType(Class actual, Class[] expected) {
        // Returns at the first type that matches, so order matters only for speed.
        for (Class expectedType : expected) {
            if (expectedType.isAssignableFrom(actual)) {
                return;
            }
        }
        // The list of allowed names is built only on the failure path; with an empty array the
        // check always fails and the list is empty.
        StringBuilder names = new StringBuilder();
        for (Class expectedType : expected) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(expectedType.getName());
        }
        throw new UnsupportedOperationException("listener not supported for object: " + actual.getSimpleName() + "; object should be of one of the types " + names);
    }
}
