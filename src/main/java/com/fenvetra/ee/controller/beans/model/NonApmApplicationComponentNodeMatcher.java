/*
 * Marks a Guava predicate over application component node DTOs as its own type.
 */
package com.fenvetra.ee.controller.beans.model;

import com.google.common.base.Predicate;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

public interface NonApmApplicationComponentNodeMatcher extends Predicate<ApplicationComponentNode> {
}
