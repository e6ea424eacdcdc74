package com.fenvetra.ee.controller.beans.model;

import com.google.common.base.Predicate;
import com.fenvetra.ee.controller.api.dto.Application;

/**
 * Matches non-APM Applications
 */
public interface NonApmApplicationMatcher extends Predicate<Application> {
}
