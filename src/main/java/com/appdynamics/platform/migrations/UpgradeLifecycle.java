/*
 * Generic contract for applying, rolling back to a point in time, or cleaning migrations for one
 * configuration type.
 */
package com.appdynamics.platform.migrations;

import java.util.Calendar;

public interface UpgradeLifecycle<C> {
  void upgrade(C configuration);

  void rollback(C configuration, Calendar onOrBefore);

  void clean(C configuration);
}
