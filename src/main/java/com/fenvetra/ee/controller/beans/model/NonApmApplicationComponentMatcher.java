package com.fenvetra.ee.controller.beans.model;

import com.google.common.base.Predicate;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

/**
 * Matches non-APM Application Components
 */
public interface NonApmApplicationComponentMatcher extends Predicate<ApplicationComponent> {
}
