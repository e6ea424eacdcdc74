/*
 * Holds the data for a mobile crash dashboard, split into six breakdowns: mobile app, app version,
 * OS version, device name, carrier and connection type. Each breakdown pairs an array of scatter
 * plot points, one per identifier with its crash and request totals, with an array of metric trend
 * series. The class only stores and returns these arrays through plain getters and setters. It
 * neither copies nor checks them, so callers share the arrays they pass in, and any field not set
 * stays null.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMCrashDashboardData {
    /**
     * Each points array is private, while its matching trends array has package access, so classes
     * in this package can also read or write the trends directly.
     */
    private EUMCrashScatterPlotPoint[] pointsByMobileApp;
    MetricViewData[] trendsByMobileApp;

    private EUMCrashScatterPlotPoint[] pointsByMobileAppVersion;
    MetricViewData[] trendsByMobileAppVersion;

    private EUMCrashScatterPlotPoint[] pointsByOsVersion;
    MetricViewData[] trendsByOsVersion;

    private EUMCrashScatterPlotPoint[] pointsByDeviceName;
    MetricViewData[] trendsByDeviceName;

    /**
     * Named pointByCarrier in the singular, unlike the other point arrays. Its getter and setter
     * follow that name, so the bean property is pointByCarrier.
     */
    private EUMCrashScatterPlotPoint[] pointByCarrier;
    MetricViewData[] trendsByCarrier;

    private EUMCrashScatterPlotPoint[] pointsByConnectionType;
    MetricViewData[] trendsByConnectionType;

    /**
     * Returns the stored array itself, not a copy, so changes made through it show up in this
     * object.
     */
    public EUMCrashScatterPlotPoint[] getPointsByMobileApp() {
        return pointsByMobileApp;
    }

    public void setPointsByMobileApp(EUMCrashScatterPlotPoint[] pointsByMobileApp) {
        this.pointsByMobileApp = pointsByMobileApp;
    }

    public MetricViewData[] getTrendsByMobileApp() {
        return trendsByMobileApp;
    }

    public void setTrendsByMobileApp(MetricViewData[] trendsByMobileApp) {
        this.trendsByMobileApp = trendsByMobileApp;
    }

    public EUMCrashScatterPlotPoint[] getPointsByMobileAppVersion() {
        return pointsByMobileAppVersion;
    }

    public void setPointsByMobileAppVersion(EUMCrashScatterPlotPoint[] pointsByMobileAppVersion) {
        this.pointsByMobileAppVersion = pointsByMobileAppVersion;
    }

    public MetricViewData[] getTrendsByMobileAppVersion() {
        return trendsByMobileAppVersion;
    }

    public void setTrendsByMobileAppVersion(MetricViewData[] trendsByMobileAppVersion) {
        this.trendsByMobileAppVersion = trendsByMobileAppVersion;
    }

    public EUMCrashScatterPlotPoint[] getPointsByOsVersion() {
        return pointsByOsVersion;
    }

    public void setPointsByOsVersion(EUMCrashScatterPlotPoint[] pointsByOsVersion) {
        this.pointsByOsVersion = pointsByOsVersion;
    }

    public MetricViewData[] getTrendsByOsVersion() {
        return trendsByOsVersion;
    }

    public void setTrendsByOsVersion(MetricViewData[] trendsByOsVersion) {
        this.trendsByOsVersion = trendsByOsVersion;
    }

    public EUMCrashScatterPlotPoint[] getPointsByDeviceName() {
        return pointsByDeviceName;
    }

    public void setPointsByDeviceName(EUMCrashScatterPlotPoint[] pointsByDeviceName) {
        this.pointsByDeviceName = pointsByDeviceName;
    }

    public MetricViewData[] getTrendsByDeviceName() {
        return trendsByDeviceName;
    }

    public void setTrendsByDeviceName(MetricViewData[] trendsByDeviceName) {
        this.trendsByDeviceName = trendsByDeviceName;
    }

    public EUMCrashScatterPlotPoint[] getPointByCarrier() {
        return pointByCarrier;
    }

    public void setPointByCarrier(EUMCrashScatterPlotPoint[] pointByCarrier) {
        this.pointByCarrier = pointByCarrier;
    }

    public MetricViewData[] getTrendsByCarrier() {
        return trendsByCarrier;
    }

    public void setTrendsByCarrier(MetricViewData[] trendsByCarrier) {
        this.trendsByCarrier = trendsByCarrier;
    }

    public EUMCrashScatterPlotPoint[] getPointsByConnectionType() {
        return pointsByConnectionType;
    }

    public void setPointsByConnectionType(EUMCrashScatterPlotPoint[] pointsByConnectionType) {
        this.pointsByConnectionType = pointsByConnectionType;
    }

    public MetricViewData[] getTrendsByConnectionType() {
        return trendsByConnectionType;
    }

    /**
     * Like every setter here, it stores the reference as given, with null allowed and no check of
     * its length against the matching points array.
     */
    public void setTrendsByConnectionType(MetricViewData[] trendsByConnectionType) {
        this.trendsByConnectionType = trendsByConnectionType;
    }
}
