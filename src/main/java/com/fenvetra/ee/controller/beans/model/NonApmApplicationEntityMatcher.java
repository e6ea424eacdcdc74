package com.fenvetra.ee.controller.beans.model;

import com.google.common.base.Predicate;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

/**
 * Matches non-APM Applications
 */
public interface NonApmApplicationEntityMatcher extends Predicate<ApplicationEntity> {
}
