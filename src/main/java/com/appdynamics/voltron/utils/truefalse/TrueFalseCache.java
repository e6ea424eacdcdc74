package com.appdynamics.voltron.utils.truefalse;

/**
 * Remembers the definite yes or no answers a checker gave for objects.
 */
public interface TrueFalseCache<T> {

    /**
     * The remembered answer for the object, or the checker's answer when there is none yet. While
     * the checker cannot tell, the given default is returned.
     */
    boolean check(T obj, Checker<T> checker, boolean defaultIfNotKnown);
}
