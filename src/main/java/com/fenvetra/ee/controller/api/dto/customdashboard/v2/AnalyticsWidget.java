/*
 * Holds the settings of one analytics dashboard widget as a plain data object. The constructor
 * fixes the inherited widget type to ANALYTICS, and every other method stores or returns one field
 * unchanged. No setter checks ranges, pairings or nulls, so any combination of values can be held.
 * Most fields are boxed types that start as null, which separates an unset value from false or
 * zero. Only the two axis-field limits are primitive ints, and they start at 0.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSearchMode;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsWidgetType;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsWidget extends Widget {

	/**
	 * setAdqlQueries keeps the array it is given by reference, so later changes the caller makes
	 * to its elements show through getAdqlQueries. Null and empty arrays are both accepted.
	 */
	private String[] adqlQueries;
	private AnalyticsWidgetType analyticsType;
	private AnalyticsSearchMode searchMode;
	/**
	 * Boolean rather than boolean, so null stands for not set. Unboxing this value, for example in
	 * a plain if, throws a NullPointerException while it is null; the same holds for every Boolean
	 * field here.
	 */
	private Boolean isStackingEnabled;
	private String legendsLayout;
	/**
	 * Primitive int, unlike the other numeric fields, so it can never be null and reads as 0 until
	 * setMaxAllowedYAxisFields is called. maxAllowedXAxisFields below behaves the same way, and
	 * neither has a bound enforced.
	 */
	private int maxAllowedYAxisFields;
	private int maxAllowedXAxisFields;
	/**
	 * min and max are independent nullable Integers. Nothing checks that min is below max, so min
	 * 100 with max 10 is stored as given. minType and maxType are separate Strings and are not
	 * checked against these values either.
	 */
	private Integer min;
	private Integer max;
	private String minType;
	private String maxType;
	private Boolean showMinExtremes;
	private Boolean showMaxExtremes;
	/**
	 * intervalType and interval are set separately, so either one can be null while the other
	 * holds a value.
	 */
	private String intervalType;
	private Integer interval;
	/**
	 * The four percentile values are stored independently of this flag, and setting it to false
	 * leaves them untouched. None of them is range-checked or checked for order.
	 */
	private Boolean displayPercentileMarkers;
	private Integer percentileValue1;
	private Integer percentileValue2;
	private Integer percentileValue3;
	private Integer percentileValue4;
	private Boolean isShowLogYAxis;
	private String resolution;
	private Integer dataFetchSize;
	private Integer percentileLine;
	private Integer timeRangeInterval;
	private Integer pollingInterval;
	private Integer unit;
	private Boolean isRawQuery;
	/**
	 * slmConfigId and bjId are opaque Strings that this class neither parses nor validates.
	 */
	private String slmConfigId;
	private String bjId;
	/**
	 * viewState and gridState are kept as raw Strings, and this class does not parse any structure
	 * inside them.
	 */
	private String viewState;
	private String gridState;
	private String align;
	private Boolean showInverse;
	private Boolean showHealth;
	private String compareToOption;
	/**
	 * trailingPeriod and trailingPeriodUnit are separate fields, so a period of 7 with a null unit
	 * is stored as is.
	 */
	private Integer trailingPeriod;
	private String trailingPeriodUnit;
	private Boolean isIncreaseGood;
	private String numberFormatOption;
	private Boolean showUnivariateLabel;
	
	public AnalyticsWidget() {
		setType(WidgetType.ANALYTICS);
	}
	
	/**
	 * Returns the stored array itself rather than a copy, so writing into the result changes this
	 * widget's queries.
	 */
	public String[] getAdqlQueries() {
		return adqlQueries;
	}

	public void setAdqlQueries(String[] adqlQueries) {
		this.adqlQueries = adqlQueries;
	}

	public AnalyticsWidgetType getAnalyticsType() {
		return this.analyticsType;
	}

	public void setAnalyticsType(AnalyticsWidgetType analyticsType) {
		this.analyticsType = analyticsType;
	}

	public AnalyticsSearchMode getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(AnalyticsSearchMode searchMode) {
		this.searchMode = searchMode;
	}
	
	/**
	 * The Is prefix in the getter name makes bean-style mappers derive the property name
	 * isStackingEnabled, which matches the field. Renaming the getter renames that property.
	 * getIsShowLogYAxis, getIsRawQuery and getIsIncreaseGood follow the same pattern.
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
	 * Returns 0 when the value was never set, which cannot be told apart from an explicit 0.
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

	/**
	 * Null when unset. No bounds are checked, so 0 or a negative size is stored as given.
	 */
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

	public String getMinType() {
		return minType;
	}

	public void setMinType(String minType) {
		this.minType = minType;
	}

	public String getMaxType() {
		return maxType;
	}

	public void setMaxType(String maxType) {
		this.maxType = maxType;
	}	
	
	public String getViewState() {
		return viewState;
	}

	public void setViewState(String viewState) {
		this.viewState = viewState;
	}

	public String getGridState() {
		return gridState;
	}

	public void setGridState(String gridState) {
		this.gridState = gridState;
	}
	
	public String getBjId() {
		return bjId;
	}

	public void setBjId(String bjId) {
		this.bjId = bjId;
	}

	public String getSlmConfigId() {
		return slmConfigId;
	}

	public void setSlmConfigId(String slmConfigId) {
		this.slmConfigId = slmConfigId;
	}
	
	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
	
	public Boolean getShowInverse() {
		return showInverse;
	}

	public void setShowInverse(Boolean showInverse) {
		this.showInverse = showInverse;
	}

	public Boolean getShowHealth() {
		return showHealth;
	}

	public void setShowHealth(Boolean showHealth) {
		this.showHealth = showHealth;
	}
	

	public String getCompareToOption() {
		return compareToOption;
	}

	public void setCompareToOption(String compareToOption) {
		this.compareToOption = compareToOption;
	}

	public Integer getTrailingPeriod() {
		return trailingPeriod;
	}

	public void setTrailingPeriod(Integer trailingPeriod) {
		this.trailingPeriod = trailingPeriod;
	}

	public String getTrailingPeriodUnit() {
		return trailingPeriodUnit;
	}

	public void setTrailingPeriodUnit(String trailingPeriodUnit) {
		this.trailingPeriodUnit = trailingPeriodUnit;
	}

	public Boolean getIsIncreaseGood() {
		return isIncreaseGood;
	}

	public void setIsIncreaseGood(Boolean isIncreaseGood) {
		this.isIncreaseGood = isIncreaseGood;
	}

	public String getNumberFormatOption() {
		return numberFormatOption;
	}

	public void setNumberFormatOption(String numberFormatOption) {
		this.numberFormatOption = numberFormatOption;
	}

	/**
	 * Null until set, like the other Boolean flags, so callers need a null check before unboxing.
	 */
	public Boolean getShowUnivariateLabel() {
		return showUnivariateLabel;
	}

	public void setShowUnivariateLabel(Boolean showUnivariateLabel) {
		this.showUnivariateLabel = showUnivariateLabel;
	}

}
