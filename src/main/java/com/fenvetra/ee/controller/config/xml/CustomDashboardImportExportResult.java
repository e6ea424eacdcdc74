/*
 * Result of a custom dashboard import or export, adding the dashboard itself and the name of a
 * created dashboard to what BaseImportExportResult holds; both fields are public and also
 * reachable through plain getters and setters.
 */
package com.fenvetra.ee.controller.config.xml;

import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

public class CustomDashboardImportExportResult extends BaseImportExportResult {

  public CustomDashboardV2 getDashboard() {
    return dashboard;
  }

  public void setDashboard(CustomDashboardV2 dashboard) {
    this.dashboard = dashboard;
  }

  public String getCreatedDashboardName() {
    return createdDashboardName;
  }

  public void setCreatedDashboardName(String createdDashboardName) {
    this.createdDashboardName = createdDashboardName;
  }

  public CustomDashboardV2 dashboard;
  public String createdDashboardName;
}
