/*
 * Holds only static helpers that produce the list of container items a mobile application's
 * metrics sit under. The overload that takes the application reads its platform, id and name, then
 * delegates to the overload that takes them one by one.
 */
package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.MobileApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the metric tree path of a mobile application: {@code Mobile|Apps|<platform>|<name>}, the
 * path under which its metrics are reported.
 */
public final class MobileApplicationPathBuilder {

    static final String MOBILE_METRICS_PREFIX = "Mobile";
    static final String MOBILE_APPS_PREFIX = "Apps";

    private MobileApplicationPathBuilder() {
    }

    /**
     * Returns a fixed-size list from Arrays.asList: items can be replaced, but adding or removing
     * one throws UnsupportedOperationException.
     */
    public static List<ContainerMetricTreeItem> buildMobileApplicationPath(String platform, long mobileApplicationId, String name) {
        return Arrays.asList(new ContainerMetricTreeItem(MOBILE_METRICS_PREFIX),
                new ContainerMetricTreeItem(MOBILE_APPS_PREFIX),
                new ContainerMetricTreeItem(platform),
                new ContainerMetricTreeItem(name));
    }

    public static List<ContainerMetricTreeItem> buildMobileApplicationPath(MobileApplication mobileApplication) {
        return buildMobileApplicationPath(mobileApplication.getPlatform(), mobileApplication.getId(), mobileApplication.getName());
    }
}
