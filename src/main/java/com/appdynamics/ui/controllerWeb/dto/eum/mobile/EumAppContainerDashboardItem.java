/*
 * Dashboard entry for an EUM app container holding its id, name, key, entity type and child mobile
 * app items, ordered by name.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EumMobileAppDashboardItem;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumAppContainerDashboardItem implements Comparable<EumAppContainerDashboardItem> {

  public long applicationId;
  public String name;
  public String appKey;
  public EntityType entityType;
  public List<EumMobileAppDashboardItem> children;

  @Override
  public int compareTo(final EumAppContainerDashboardItem other) {
    // Compares names with String.compareTo, which is case-sensitive and throws
    // NullPointerException if either name is null.
    return name.compareTo(other.name);
  }
}
