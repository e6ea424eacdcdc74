package com.appdynamics.metricbrowser.api;

public class MobileApplicationPathBuilder {
    public static void buildMobileApplicationPath(String platform, long id, String name) {
        TODO
    }

    public static void buildMobileApplicationPath(MobileApplication updatedMobileApp) {
        TODO
    }
}
