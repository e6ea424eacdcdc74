/*
 * Holds the detail of one page view: waterfall timing elements and their type names,
 * resource-timing domains and type filter options, response-time components, business transactions
 * split into direct and child lists, synthetic screenshots and the page URL. Every field starts
 * null and has a plain getter and setter. The getters return the stored array or list itself, so a
 * change made through a returned value also changes this object.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSyntheticScreenshotMetadata;
import com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming.ResourceTimingDomains;
import com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming.ResourceTypeFilterOption;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageViewDetails {

    /**
     * An array rather than a list like the other collections; the same array is returned by the
     * getter and kept by the setter.
     */
    private WaterfallElement[] waterfallElements;
    /**
     * Type names for the waterfall, kept in a separate list from the elements, so a setter call on
     * one leaves the other unchanged.
     */
    private List<String> waterfallElementTypes;
    private List<ResourceTimingDomains> domains;
    private List<ResourceTypeFilterOption> resourceTypes;
    private ResponseTimeComponents responseTimeComponents;
    /**
     * Direct and child business transactions live in two lists that each setter replaces
     * independently.
     */
    private List<EumBusinessTransaction> directBts;
    private List<EumBusinessTransaction> childBts;
    /**
     * Each entry is metadata for a screenshot, not the image itself.
     */
    private List<EUMSyntheticScreenshotMetadata> screenshots;
    private String pageUrl;

    public WaterfallElement[] getWaterfallElements() {
        return waterfallElements;
    }

    public void setWaterfallElements(WaterfallElement[] waterfallElements) {
        this.waterfallElements = waterfallElements;
    }

    public List<String> getWaterfallElementTypes() {
        return waterfallElementTypes;
    }

    public void setWaterfallElementTypes(List<String> waterfallElementTypes) {
        this.waterfallElementTypes = waterfallElementTypes;
    }

    public List<ResourceTimingDomains> getDomains() {
        return domains;
    }

    public void setDomains(List<ResourceTimingDomains> domains) {
        this.domains = domains;
    }

    public List<ResourceTypeFilterOption> getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(List<ResourceTypeFilterOption> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    public ResponseTimeComponents getResponseTimeComponents() {
        return responseTimeComponents;
    }

    public void setResponseTimeComponents(ResponseTimeComponents responseTimeComponents) {
        this.responseTimeComponents = responseTimeComponents;
    }

    public List<EumBusinessTransaction> getDirectBts() {
        return directBts;
    }

    public void setDirectBts(List<EumBusinessTransaction> directBts) {
        this.directBts = directBts;
    }

    public List<EumBusinessTransaction> getChildBts() {
        return childBts;
    }

    public void setChildBts(List<EumBusinessTransaction> childBts) {
        this.childBts = childBts;
    }

    public List<EUMSyntheticScreenshotMetadata> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<EUMSyntheticScreenshotMetadata> screenshots) {
        this.screenshots = screenshots;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
