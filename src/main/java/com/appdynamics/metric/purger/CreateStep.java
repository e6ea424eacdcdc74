/*
 * Functional interface that a strategy's step table uses to build the step following
 * currentPurgerStep, which is null for the first step.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.purger.step.PurgerStep;

@FunctionalInterface
public interface CreateStep {
  PurgerStep create(PurgeStrategy purgeStrategy, PurgerStepFactory purgerStepFactory, PurgerStep currentPurgerStep);
}
