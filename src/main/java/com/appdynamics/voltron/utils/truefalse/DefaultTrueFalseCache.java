package com.appdynamics.voltron.utils.truefalse;

import com.google.common.base.Optional;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Only definite answers are cached. An unknown result is never stored, so the checker runs again
 * on the next call.
 */
public class DefaultTrueFalseCache<T> implements TrueFalseCache<T> {

  private final ConcurrentMap<T, Boolean> cache = new ConcurrentHashMap<T, Boolean>();

  @Override
  public boolean check(T obj, Checker<T> checker, boolean defaultIfNotKnown) {
    // Check if we've checked before
    Boolean truthiness = cache.get(obj);
    if (truthiness != null) {
      return truthiness;
    }

    // We haven't checked before, so run the check
    Optional<Boolean> result = checker.runCheck(obj);
    if (result.isPresent()) {
      // We have a result, so cache it for later and return it.
      truthiness = result.get();
      // get and put are separate steps, so concurrent calls for the same object may each run the
      // checker. The last put wins.
      cache.put(obj, truthiness);
      return truthiness;
    }

    // We don't know yet. Return the default and don't cache the value so we can check again next time.
    return defaultIfNotKnown;
  }
}
