package com.appdynamics.metricbrowser.api;

public class EUMMetricChainParser {
    public static void parse(String metricPath, EUMPageCompositionExtractorUtil.MetricDataExtractor metricDataExtractor) {
        TODO
    }
}
