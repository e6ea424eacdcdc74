/*
 * Holds the filter choices for a browser analytics query: one facet for the histogram, browser,
 * device and OS choices, location, page experience, page, Ajax, iframe and virtual page names,
 * numeric bounds on the facet, and page type. Fields typed SelectListParameter hold a
 * single-choice list, and fields typed MultiSelectListParameter hold a list allowing several
 * choices.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.MultiSelectListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.NumberParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectListParameter;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMAnalyticsFilterData {

    /**
     * Single choice naming the facet the histogram is built on.
     */
    private SelectListParameter histogramFacet;
    /**
     * Browser, device and device OS each allow several values at once.
     */
    private MultiSelectListParameter browser;
    private MultiSelectListParameter device;
    private MultiSelectListParameter deviceOS;
    /**
     * Country, region and city are single-choice lists, unlike the device filters above.
     */
    private SelectListParameter geoCountry;
    private SelectListParameter geoRegion;
    private SelectListParameter geoCity;
    /**
     * Page experience is a single choice.
     */
    private SelectListParameter pageExperience;
    /**
     * Page, Ajax, iframe and virtual page names all allow several values.
     */
    private MultiSelectListParameter pageName;
    private MultiSelectListParameter ajaxName;
    private MultiSelectListParameter iframeName;
    private MultiSelectListParameter virtualPageName;
    /**
     * Numeric lower and upper bounds on the facet value.
     */
    private NumberParameter facetLowerBound;
    private NumberParameter facetUpperBound;
    /**
     * Page type is a single choice.
     */
    private SelectListParameter pageType;

    /**
     * Leaves every filter null until it is set.
     */
    public EUMAnalyticsFilterData() {
    }

    public SelectListParameter getHistogramFacet() {
        return histogramFacet;
    }

    public void setHistogramFacet(SelectListParameter histogramFacet) {
        this.histogramFacet = histogramFacet;
    }

    public MultiSelectListParameter getBrowser() {
        return browser;
    }

    public void setBrowser(MultiSelectListParameter browser) {
        this.browser = browser;
    }

    public MultiSelectListParameter getDevice() {
        return device;
    }

    public void setDevice(MultiSelectListParameter device) {
        this.device = device;
    }

    public MultiSelectListParameter getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(MultiSelectListParameter deviceOS) {
        this.deviceOS = deviceOS;
    }

    public SelectListParameter getGeoCountry() {
        return geoCountry;
    }

    public void setGeoCountry(SelectListParameter geoCountry) {
        this.geoCountry = geoCountry;
    }

    public SelectListParameter getGeoRegion() {
        return geoRegion;
    }

    public void setGeoRegion(SelectListParameter geoRegion) {
        this.geoRegion = geoRegion;
    }

    public SelectListParameter getGeoCity() {
        return geoCity;
    }

    public void setGeoCity(SelectListParameter geoCity) {
        this.geoCity = geoCity;
    }

    public SelectListParameter getPageExperience() {
        return pageExperience;
    }

    public void setPageExperience(SelectListParameter pageExperience) {
        this.pageExperience = pageExperience;
    }

    public MultiSelectListParameter getPageName() {
        return pageName;
    }

    public void setPageName(MultiSelectListParameter pageName) {
        this.pageName = pageName;
    }

    public MultiSelectListParameter getAjaxName() {
        return ajaxName;
    }

    public void setAjaxName(MultiSelectListParameter ajaxName) {
        this.ajaxName = ajaxName;
    }

    /**
     * The accessors use IFrame casing, so bean introspection sees the property as IFrameName
     * rather than the field name iframeName.
     */
    public MultiSelectListParameter getIFrameName() {
        return iframeName;
    }

    public void setIFrameName(MultiSelectListParameter iframeName) {
        this.iframeName = iframeName;
    }

    public MultiSelectListParameter getVirtualPageName() {
        return virtualPageName;
    }

    public void setVirtualPageName(MultiSelectListParameter virtualPageName) {
        this.virtualPageName = virtualPageName;
    }

    public NumberParameter getFacetLowerBound() {
        return facetLowerBound;
    }

    public void setFacetLowerBound(NumberParameter facetLowerBound) {
        this.facetLowerBound = facetLowerBound;
    }

    public NumberParameter getFacetUpperBound() {
        return facetUpperBound;
    }

    public void setFacetUpperBound(NumberParameter facetUpperBound) {
        this.facetUpperBound = facetUpperBound;
    }

    public SelectListParameter getPageType() {
        return pageType;
    }

    public void setPageType(SelectListParameter pageType) {
        this.pageType = pageType;
    }
}
