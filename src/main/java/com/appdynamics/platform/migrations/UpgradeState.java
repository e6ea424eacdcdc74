/*
 * Names the three lifecycle actions: clean, upgrade and rollback.
 */
package com.appdynamics.platform.migrations;

public enum UpgradeState {
  CLEAN,
  UPGRADE,
  ROLLBACK;
}
