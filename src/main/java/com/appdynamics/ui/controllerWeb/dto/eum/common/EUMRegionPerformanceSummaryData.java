/*
 * Holds one map point: location names, three performance values for area and circle display, a geo
 * point type, a label, extra data and a resolved GeoCode. The static
 * convertPerformanceSummaryToDTO turns an array of EUMPerformanceSummary into these points. It
 * picks the area value by metric name and resolves a GeoCode from each summary's metric folder
 * path. Only areaValue, geoCode and region are filled by that method; the rest come through
 * setters.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.api.eum.common.geo.GeoCode;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.LinkedList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMRegionPerformanceSummaryData {

	/**
	 * convertPerformanceSummaryToDTO never sets country or city, even for region summaries; the
	 * country name is used only for the lookup.
	 */
	private String country;
	private String region;
	private String city;

	private PerformanceValue areaValue;
	private PerformanceValue circleColorValue;
	private PerformanceValue circleSizeValue;

	/**
	 * The converter leaves geoPointType, label and both circle values null.
	 */
	private GeoPointType geoPointType;
	private String label;

	// Allows integration code to store any additional information about this data point
	private Object additionalData;

	private GeoCode geoCode;

	/**
	 * Output keeps input order minus skipped entries. A null dataSource or metricName throws
	 * NullPointerException. Each non-synthetic summary yields exactly one item, even when no
	 * lookup matches.
	 */
	public static EUMRegionPerformanceSummaryData[] convertPerformanceSummaryToDTO(
			EUMPerformanceSummary[] dataSource, String metricName, boolean summariesAreForRegions) {
		List<EUMRegionPerformanceSummaryData> list = new LinkedList<EUMRegionPerformanceSummaryData>();
		int usCount = 0;
		for (EUMPerformanceSummary summary : dataSource) {
			// Synthetic summaries are dropped, so the result can be shorter than dataSource.
			if (summary.isSynthetic()) {
				continue;
			}

			EUMRegionPerformanceSummaryData item = new EUMRegionPerformanceSummaryData();
			// Names must match exactly, case included. An unlisted metricName leaves areaValue
			// null, but the item is still added.
			if (metricName.equals("End User Response Time (ms)")) {
				item.setAreaValue(summary.getResponseTime());
			} else if (metricName.equals("Requests per Minute")) {
				item.setAreaValue(summary.getTotalRequests());
			} else if (metricName.equals("Page Requests per Minute")) {
				item.setAreaValue(summary.getTotalPageRequests());
			} else if (metricName.equals("Front End Time (ms)")) {
				item.setAreaValue(summary.getFrontEndTime());
			} else if (metricName.equals("First Byte Time (ms)")) {
				item.setAreaValue(summary.getFirstByteTime());
			} else if (metricName.equals("Server Connection Time (ms)")) {
				item.setAreaValue(summary.getServerConnectionTime());
			} else if (metricName.equals("Visually Complete Time (ms)")){
				item.setAreaValue(summary.getVisuallyCompleteTime());
			} else if(metricName.equals("Network Request Time (ms)")){
				item.setAreaValue(summary.getNetworkRequestTime());
			} else if (metricName.equals("App Starts per Minute")){
				item.setAreaValue(summary.getTotalStarts());
			}

			// For example, with summariesAreForRegions true, a path ending "Canada", "Ontario"
			// gives locationName "Ontario" and country "Canada". An empty path throws
			// ArrayIndexOutOfBoundsException, as does a one-element path for regions.
			String[] locationInfo = summary.getIdentifier().getMetricFolderPath();

			// The leaf of the metric folder path is the location name;
			// for regions the folder above it is the country.
			String locationName = locationInfo[locationInfo.length - 1];

			GeoCode geoCode = null;
			if (summariesAreForRegions) {
				String country = locationInfo[locationInfo.length - 2];
				geoCode = GeoCode.lookupRegionByName(locationName, country);
			} else {
				geoCode = GeoCode.lookupCountryByName(locationName);
			}

			// The fallback key lookup uses the same leaf name, whichever of the two name lookups
			// ran first.
			if (null == geoCode) {
				// Search by key as a fallback
				geoCode = GeoCode.lookupByKey(locationName);
			}

			if (null == geoCode) {
				// No known geographic location matches; show it as an unknown location
				if (locationName == null || locationName.isEmpty()) {
					locationName = "Unknown";
				}
				geoCode = GeoCode.getUnknownGeoCode(locationName);
			}

			item.setGeoCode(geoCode);
			// The region field gets the leaf name even for country summaries, possibly replaced by
			// "Unknown".
			item.setRegion(locationName);
			list.add(item);
		}
		// Sizing the array to the list lets toArray fill it directly rather than allocate another.
		return list.toArray(new EUMRegionPerformanceSummaryData[list.size()]);
	}

	//
	// Automatic getters/setters
	//

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public PerformanceValue getAreaValue() {
		return areaValue;
	}

	public void setAreaValue(PerformanceValue areaValue) {
		this.areaValue = areaValue;
	}

	public PerformanceValue getCircleColorValue() {
		return circleColorValue;
	}

	public void setCircleColorValue(PerformanceValue circleColorValue) {
		this.circleColorValue = circleColorValue;
	}

	public PerformanceValue getCircleSizeValue() {
		return circleSizeValue;
	}

	public void setCircleSizeValue(PerformanceValue circleSizeValue) {
		this.circleSizeValue = circleSizeValue;
	}

	public GeoCode getGeoCode() {
		return geoCode;
	}

	public void setGeoCode(GeoCode geoCode) {
		this.geoCode = geoCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public GeoPointType getGeoPointType() {
		return geoPointType;
	}

	public void setGeoPointType(GeoPointType geoPointType) {
		this.geoPointType = geoPointType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(Object additionalData) {
		this.additionalData = additionalData;
	}

}
