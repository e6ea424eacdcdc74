package com.appdynamics.voltron.utils.truefalse;

import com.google.common.base.Optional;

/**
 * Decides a yes or no question about an object; absent when the answer is not known yet.
 */
public interface Checker<T> {

    Optional<Boolean> runCheck(T obj);
}
