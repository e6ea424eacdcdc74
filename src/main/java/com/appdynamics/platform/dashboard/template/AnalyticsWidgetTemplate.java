/*
 * Holds the settings of an analytics widget as a mutable bean that extends WidgetTemplate: the
 * query strings, widget type and search mode, axis bounds with their type labels, percentile
 * markers, refresh and fetch sizes, comparison options and display flags. Each getter returns its
 * private field unchanged, and each setter overwrites it with no validation, conversion or
 * defaulting. No method reads any other field, so setters may be called in any order.
 * Wrapper-typed settings (Boolean, Integer) start as null, which lets a reader tell "never set"
 * apart from false or zero.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSearchMode;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsWidgetType;

import java.util.List;

public class AnalyticsWidgetTemplate extends WidgetTemplate{
	
	/**
	 * The list is kept by reference: setAdqlQueryList stores the caller's list object and
	 * getAdqlQueryList returns that same object, so a change made through either side shows up in
	 * the template. A null list is stored and returned as is.
	 */
	private List<String> adqlQueryList;
    private AnalyticsWidgetType analyticsWidgetType;
    private AnalyticsSearchMode searchMode;
    private Boolean isStackingEnabled;
    private String legendsLayout;
    /**
     * These two limits are primitive int, unlike most settings here, so they can never be null and
     * read 0 until a setter is called.
     */
    private int maxAllowedYAxisFields;
    private int maxAllowedXAxisFields;
    /**
     * min, interval and max stay null until set, and each has a String companion (minType,
     * intervalType, maxType) that is stored separately. The class does not check that min is below
     * max or that a value and its type are set together, so callers must keep them consistent.
     */
    private Integer min;
    private Integer interval;
    private Integer max;
    private String intervalType;
    private String maxType;
    private String minType;
    private Boolean showMinExtremes;
    private Boolean showMaxExtremes;
    /**
     * The marker flag and the four percentileValue fields are independent, so the flag can be true
     * while some values are still null; a reader has to handle that case itself.
     */
    private Boolean displayPercentileMarkers;
    private Integer percentileValue1;
    private Integer percentileValue2;
    private Integer percentileValue3;
    private Integer percentileValue4;
    private Boolean isShowLogYAxis;
    private String resolution;
    /**
     * Like the other Integer settings, these four stay null until set, and no unit is attached or
     * converted here.
     */
    private Integer dataFetchSize;
    private Integer percentileLine;
    private Integer timeRangeInterval;
    private Integer pollingInterval;
    private Integer unit;
	private Boolean isRawQuery;
	/**
	 * viewState and gridState are opaque strings to this class; it never parses them.
	 */
	private String viewState;
	private String gridState;
	private String slmConfigId;
	private String bjId;
	private Boolean showInverse;
	private Boolean showHealth;
	private String align;
	private String compareToOption;
	private Integer trailingPeriod;
	private String trailingPeriodUnit;
	private Boolean isIncreaseGood;
	private String numberFormatOption;
	private Boolean showUnivariateLabel;

	/**
	 * Calling super() explicitly does what the implicit call would do, and every field keeps its
	 * Java default: null for references and 0 for the two int limits.
	 */
	public AnalyticsWidgetTemplate() {
		super();
	}

	public List<String> getAdqlQueryList() {
		return adqlQueryList;
	}


	public void setAdqlQueryList(List<String> adqlQueryList) {
		this.adqlQueryList = adqlQueryList;
	}


	public AnalyticsWidgetType getAnalyticsWidgetType() {
		return analyticsWidgetType;
	}


	public void setAnalyticsWidgetType(AnalyticsWidgetType analyticsWidgetType) {
		this.analyticsWidgetType = analyticsWidgetType;
	}


	public AnalyticsSearchMode getSearchMode() {
		return searchMode;
	}


	public void setSearchMode(AnalyticsSearchMode searchMode) {
		this.searchMode = searchMode;
	}


	/**
	 * The result may be null, so unboxing it directly in a condition throws NullPointerException
	 * when stacking was never set.
	 */
	public Boolean getIsStackingEnabled() {
		return isStackingEnabled;
	}


	public void setIsStackingEnabled(Boolean isStackingEnabled) {
		this.isStackingEnabled = isStackingEnabled;
	}


	public String getLegendsLayout() {
		return legendsLayout;
	}


	public void setLegendsLayout(String legendsLayout) {
		this.legendsLayout = legendsLayout;
	}


	/**
	 * Returns 0 when the setter was never called, because the field is a primitive int.
	 */
	public int getMaxAllowedYAxisFields() {
		return maxAllowedYAxisFields;
	}


	public void setMaxAllowedYAxisFields(int maxAllowedYAxisFields) {
		this.maxAllowedYAxisFields = maxAllowedYAxisFields;
	}


	public int getMaxAllowedXAxisFields() {
		return maxAllowedXAxisFields;
	}


	public void setMaxAllowedXAxisFields(int maxAllowedXAxisFields) {
		this.maxAllowedXAxisFields = maxAllowedXAxisFields;
	}


	public Integer getMin() {
		return min;
	}


	public void setMin(Integer min) {
		this.min = min;
	}


	public Integer getInterval() {
		return interval;
	}


	public void setInterval(Integer interval) {
		this.interval = interval;
	}


	public Integer getMax() {
		return max;
	}


	public void setMax(Integer max) {
		this.max = max;
	}


	public String getIntervalType() {
		return intervalType;
	}


	public void setIntervalType(String intervalType) {
		this.intervalType = intervalType;
	}


	public Boolean getShowMinExtremes() {
		return showMinExtremes;
	}


	public void setShowMinExtremes(Boolean showMinExtremes) {
		this.showMinExtremes = showMinExtremes;
	}


	public Boolean getShowMaxExtremes() {
		return showMaxExtremes;
	}


	public void setShowMaxExtremes(Boolean showMaxExtremes) {
		this.showMaxExtremes = showMaxExtremes;
	}


	public Boolean getDisplayPercentileMarkers() {
		return displayPercentileMarkers;
	}


	public void setDisplayPercentileMarkers(Boolean displayPercentileMarkers) {
		this.displayPercentileMarkers = displayPercentileMarkers;
	}


	public Integer getPercentileValue1() {
		return percentileValue1;
	}


	public void setPercentileValue1(Integer percentileValue1) {
		this.percentileValue1 = percentileValue1;
	}


	public Integer getPercentileValue2() {
		return percentileValue2;
	}


	public void setPercentileValue2(Integer percentileValue2) {
		this.percentileValue2 = percentileValue2;
	}


	public Integer getPercentileValue3() {
		return percentileValue3;
	}


	public void setPercentileValue3(Integer percentileValue3) {
		this.percentileValue3 = percentileValue3;
	}


	public Integer getPercentileValue4() {
		return percentileValue4;
	}


	public void setPercentileValue4(Integer percentileValue4) {
		this.percentileValue4 = percentileValue4;
	}


	public Boolean getIsShowLogYAxis() {
		return isShowLogYAxis;
	}


	public void setIsShowLogYAxis(Boolean isShowLogYAxis) {
		this.isShowLogYAxis = isShowLogYAxis;
	}


	public String getResolution() {
		return resolution;
	}


	public void setResolution(String resolution) {
		this.resolution = resolution;
	}


	public Integer getDataFetchSize() {
		return dataFetchSize;
	}


	public void setDataFetchSize(Integer dataFetchSize) {
		this.dataFetchSize = dataFetchSize;
	}


	public Integer getPercentileLine() {
		return percentileLine;
	}


	public void setPercentileLine(Integer percentileLine) {
		this.percentileLine = percentileLine;
	}


	public Integer getTimeRangeInterval() {
		return timeRangeInterval;
	}


	public void setTimeRangeInterval(Integer timeRangeInterval) {
		this.timeRangeInterval = timeRangeInterval;
	}


	public Integer getPollingInterval() {
		return pollingInterval;
	}


	public void setPollingInterval(Integer pollingInterval) {
		this.pollingInterval = pollingInterval;
	}


	public Integer getUnit() {
		return unit;
	}

	public void setUnit(Integer unit) {
		this.unit = unit;
	}
	
	public Boolean getIsRawQuery() {
		return isRawQuery;
	}

	public void setIsRawQuery(Boolean isRawQuery) {
		this.isRawQuery = isRawQuery;
	}

	/**
	 * maxType and minType pair with the max and min values set through setMax and setMin, but they
	 * are stored and returned separately from those values.
	 */
	public String getMaxType() {
		return maxType;
	}

	public void setMaxType(String maxType) {
		this.maxType = maxType;
	}

	public String getMinType() {
		return minType;
	}

	public void setMinType(String minType) {
		this.minType = minType;
	}

	/**
	 * @return the viewState
	 */
	public String getViewState() {
		return viewState;
	}

	/**
	 * @param viewState
	 *            the viewState to set
	 */
	public void setViewState(String viewState) {
		this.viewState = viewState;
	}

	/**
	 * @return the gridState
	 */
	public String getGridState() {
		return gridState;
	}

	/**
	 * @param gridState
	 *            the gridState to set
	 */
	public void setGridState(String gridState) {
		this.gridState = gridState;
	}

	/**
	 * @return the slmConfigId
	 */
	public String getSlmConfigId() {
		return slmConfigId;
	}

	/**
	 * @param slmConfigId
	 *            the slmConfigId to set
	 */
	public void setSlmConfigId(String slmConfigId) {
		this.slmConfigId = slmConfigId;
	}

	/**
	 * @return the bjId
	 */
	public String getBjId() {
		return bjId;
	}

	/**
	 * @param bjId
	 *            the bjId to set
	 */
	public void setBjId(String bjId) {
		this.bjId = bjId;
	}

	/**
	 * @return the showInverse
	 */
	public Boolean getShowInverse() {
		return showInverse;
	}

	/**
	 * @param showInverse
	 *            the showInverse to set
	 */
	public void setShowInverse(Boolean showInverse) {
		this.showInverse = showInverse;
	}

	/**
	 * @return the showHealth
	 */
	public Boolean getShowHealth() {
		return showHealth;
	}

	/**
	 * @param showHealth
	 *            the showHealth to set
	 */
	public void setShowHealth(Boolean showHealth) {
		this.showHealth = showHealth;
	}

	/**
	 * @return the align
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * @param align
	 *            the align to set
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * @return the compareToOption
	 */
	public String getCompareToOption() {
		return compareToOption;
	}

	/**
	 * @param compareToOption
	 *            the compareToOption to set
	 */
	public void setCompareToOption(String compareToOption) {
		this.compareToOption = compareToOption;
	}

	/**
	 * @return the trailingPeriod
	 */
	public Integer getTrailingPeriod() {
		return trailingPeriod;
	}

	/**
	 * @param trailingPeriod
	 *            the trailingPeriod to set
	 */
	public void setTrailingPeriod(Integer trailingPeriod) {
		this.trailingPeriod = trailingPeriod;
	}

	/**
	 * @return the trailingPeriodUnit
	 */
	public String getTrailingPeriodUnit() {
		return trailingPeriodUnit;
	}

	/**
	 * @param trailingPeriodUnit
	 *            the trailingPeriodUnit to set
	 */
	public void setTrailingPeriodUnit(String trailingPeriodUnit) {
		this.trailingPeriodUnit = trailingPeriodUnit;
	}

	/**
	 * @return the isIncreaseGood
	 */
	public Boolean getIsIncreaseGood() {
		// The result may be null if no value was ever stored, so callers should test for null
		// before unboxing.
		return isIncreaseGood;
	}

	/**
	 * @param increaseGood
	 *            the isIncreaseGood to set
	 */
	public void setIncreaseGood(Boolean increaseGood) {
		// The parameter name increaseGood does not shadow the field isIncreaseGood, so the
		// assignment needs no this qualifier.
		isIncreaseGood = increaseGood;
	}

	/**
	 * @return the numberFormatOption
	 */
	public String getNumberFormatOption() {
		return numberFormatOption;
	}

	/**
	 * @param numberFormatOption
	 *            the numberFormatOption to set
	 */
	public void setNumberFormatOption(String numberFormatOption) {
		this.numberFormatOption = numberFormatOption;
	}

    /**
     * Returns null until setShowUnivariateLabel is called, as with the other Boolean flags.
     */
    public Boolean getShowUnivariateLabel() {
        return showUnivariateLabel;
    }

    public void setShowUnivariateLabel(Boolean showUnivariateLabel) {
        this.showUnivariateLabel = showUnivariateLabel;
    }
}
