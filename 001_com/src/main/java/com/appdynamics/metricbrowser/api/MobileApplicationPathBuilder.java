package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.dto.MobileApplication;

/**
 * Builds the metric path segment of a mobile application: {@code <platform>:<id>:<name>}.
 */
public final class MobileApplicationPathBuilder {

    private MobileApplicationPathBuilder() {
    }

    public static String buildMobileApplicationPath(String platform, long mobileApplicationId, String name) {
        return platform + ":" + mobileApplicationId + ":" + name;
    }

    public static String buildMobileApplicationPath(MobileApplication mobileApplication) {
        return buildMobileApplicationPath(mobileApplication.getPlatform(), mobileApplication.getId(), mobileApplication.getName());
    }
}
