/*
 * Pulls id strings out of short summaries or object references, and returns an empty result for
 * null input instead of failing.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

class IdHelper {

  /**
   * Returns a mutable LinkedList in input order for a real list, but an immutable empty list for
   * null, so callers must not add to the null-case result.
   */
  static List<String> getIdsFromObjectSS(List<CommonModel.ObjectShortSummary> objectShortSummaries) {
    if (objectShortSummaries == null) {
      return Collections.<String>emptyList();
    }

    return objectShortSummaries.stream()
        .map(CommonModel.ObjectShortSummary::getId)
        .collect(Collectors.toCollection(LinkedList::new));
  }

  static String[] getIdsFromRef(CommonModel.ObjectReference... refs) {
    if (refs == null) {
      return new String[0];
    }

    return Arrays.stream(refs)
        .map(CommonModel.ObjectReference::getId)
        .toArray(String[]::new);
  }

}
