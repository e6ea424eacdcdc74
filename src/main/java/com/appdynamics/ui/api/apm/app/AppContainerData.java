/*
 * Public-field summary of one application container, returned by getAppContainerData. It holds a
 * name, flags for APM, web and IoT parts, and counts of tiers, nodes, business transactions, pages
 * and synthetic jobs. It also holds a list of mobile applications.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MobileApplication;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppContainerData {

    public String name;
    public boolean hasApmApp;
    public long totalTiers;
    public long totalNodes;
    public long totalBusinessTransactions;
    public boolean hasWebApp;
    public long totalPages;
    public long totalSyntheticJobs;
    public boolean hasIotApp;
    public List<MobileApplication> mobileApps;

}
