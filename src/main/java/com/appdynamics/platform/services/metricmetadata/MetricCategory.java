/*
 * Holds string constants for metric category names, plus pipe-joined prefixes built from them.
 */
package com.appdynamics.platform.services.metricmetadata;

public class MetricCategory {
    
    public static final String APM_BTM = "BTM";
    public static final String APM_APP_SUMMARY= "Application Summary";
    /**
     * Evaluates to "BTM|Application Summary|", a prefix that ends in a pipe.
     */
    public static final String APM_BTM_APP_SUMMARY= APM_BTM + "|" + APM_APP_SUMMARY+"|";
    public static final String APM_BTS = "BTs";
    public static final String APM_BTM_BTS= APM_BTM + "|" + APM_BTS + "|";
}
