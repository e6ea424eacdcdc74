/*
 * Maps the analytics-specific settings of a dashboard widget between the AnalyticsWidget DTO and
 * database columns, on top of the common widget mapping in WidgetEntity. doFromDTO lets the parent
 * copy the shared fields, then overwrites every analytics field from the DTO, nulls included, so a
 * setting the DTO leaves unset is cleared in storage rather than kept. doToDTO runs the other way:
 * populate fills the new DTO first, then each analytics field is copied onto it. The query strings
 * live in their own ordered child table, and the rest are plain columns of analytics_widget.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSearchMode;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsWidgetType;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.AnalyticsWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

/**
 * Persistence entity class for analytics dashboard widgets. Holds the
 * attributes specific to the analytics widget type.
 */
@Entity
@DiscriminatorValue("ANALYTICS")
@Table(name = "analytics_widget")
public class AnalyticsWidgetEntity extends WidgetEntity<AnalyticsWidget> 
{
    /**
     * Stored as the enum constant's name, so reordering constants is harmless but renaming one
     * leaves existing rows unreadable as that enum.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "analytics_widget_type")
    private AnalyticsWidgetType analyticsWidgetType;

    /**
     * Also stored by constant name, with the same rule as the widget type: renaming a constant
     * breaks rows that hold the old name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "search_mode")
    private AnalyticsSearchMode searchMode;

    /**
     * Each query is one row of analytics_widget_adql_query keyed by analytics_widget_id, and
     * widget_ordinal keeps the list order across save and load. Eager fetch means every load of
     * the widget also loads all its queries.
     */
    @CollectionTable(name = "analytics_widget_adql_query", joinColumns = @JoinColumn(name = "analytics_widget_id", nullable = false))
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(name = "adql_string")
    @OrderColumn(name = "widget_ordinal", nullable = false)
    private List<String> adqlQueries = new ArrayList<String>();
    
    /**
     * Wrapper types such as this Boolean let a column hold null, which is how "not set" is kept
     * apart from false.
     */
    @Column(name="is_stacking_enabled")
    private Boolean isStackingEnabled;

    @Column(name = "legends_layout")
    private String legendsLayout;

    /**
     * Primitive int, unlike the Integer fields around it, so it can never be null and a new entity
     * starts at 0.
     */
    @Column(name = "max_allowed_y_axis_fields")
    private int maxAllowedYAxisFields;

    @Column(name = "max_allowed_x_axis_fields")
    private int maxAllowedXAxisFields;
    
    /**
     * Stored in the user_min column; user_interval and user_max follow the same prefix for the two
     * fields below.
     */
    @Column(name = "user_min")
    private Integer min;
    
    @Column(name = "user_interval")
    private Integer interval;
    
    @Column(name = "user_max")
    private Integer max;
    
    @Column(name = "interval_type")
    private String intervalType;
    
    @Column(name = "show_min_extremes")
    private Boolean showMinExtremes;
    
    @Column(name = "show_max_extremes")
    private Boolean showMaxExtremes;
    
    @Column(name = "max_type")
    private String maxType;

    @Column(name = "min_type")
    private String minType;

    @Column(name = "display_percentile_markers")
    private Boolean displayPercentileMarkers;

    /**
     * The four percentile values are separate nullable columns, so each can be unset on its own.
     */
    @Column(name = "percentile_value_1")
    private Integer percentileValue1;

    @Column(name = "percentile_value_2")
    private Integer percentileValue2;

    @Column(name = "percentile_value_3")
    private Integer percentileValue3;

    @Column(name = "percentile_value_4")
    private Integer percentileValue4;

    @Column(name = "is_show_log_y_axis" )
    private Boolean isShowLogYAxis;

    @Column(name = "resolution")
    private String resolution;

    @Column(name = "data_fetch_size")
    private Integer dataFetchSize;

    @Column(name = "percentile_line")
    private Integer percentileLine;

    @Column(name = "time_range_interval")
    private Integer timeRangeInterval;

    @Column(name = "polling_interval")
    private Integer pollingInterval;

    @Column(name = "unit")
    private Integer unit;

    @Column(name = "is_raw_query")
    private Boolean isRawQuery;

    @Column(name = "view_state")
    private String viewState;

    @Column(name = "grid_state")
    private String gridState;

    @Column(name = "slm_config_id")
    private String slmConfigId;

    /**
     * Kept as an opaque string and copied through unchanged in both directions.
     */
    @Column(name = "bj_id")
    private String bjId;

    @Column(name = "show_inverse" )
    private Boolean showInverse;

    @Column(name = "show_health")
    private Boolean showHealth;

    @Column(name = "align")
    private String align;

    @Column(name = "compare_to_option")
    private String compareToOption;

    @Column(name = "trailing_period")
    private Integer trailingPeriod;

    @Column(name = "trailing_period_unit")
    private String trailingPeriodUnit;

    @Column(name = "is_increase_good" )
    private Boolean isIncreaseGood;

    @Column(name = "number_format_option")
    private String numberFormatOption;

    @Column(name = "show_univariate_label" )
    private Boolean showUnivariateLabel;

    /**
     * Order matters: the parent mapping runs before the analytics fields are assigned, so these
     * assignments are never overwritten by it.
     */
    @Override
    protected void doFromDTO(AnalyticsWidget widgetDTO, EntityManager em, Optional parentEntity)
            throws IllegalObjectStateException 
    {
        super.doFromDTO(widgetDTO, em, parentEntity);

        this.analyticsWidgetType = widgetDTO.getAnalyticsType();
        this.searchMode = widgetDTO.getSearchMode();
        // The list is emptied in place instead of being replaced, so the collection instance the
        // entity already holds stays in use. Without this clear, queries from the previous save
        // would remain in front of the new ones.
        this.adqlQueries.clear();
        String[] adqlQueries = widgetDTO.getAdqlQueries();
        // A null or empty array leaves the list empty. For example ["q1","q2"] gives a two-element
        // list stored with widget_ordinal 0 and 1, while null gives no rows.
        if (adqlQueries != null && adqlQueries.length > 0) 
        {

            for (String adqlQuery : adqlQueries) {
                this.adqlQueries.add(adqlQuery);
            }
        }
        // From here on each field is copied as given, with no defaulting or validation, so a null
        // in the DTO becomes null in the column.
        this.isStackingEnabled = widgetDTO.getIsStackingEnabled();
        this.legendsLayout = widgetDTO.getLegendsLayout();
        // These two axis limits are copied into primitive int fields, so they hold 0 whenever no
        // other value is supplied.
        this.maxAllowedYAxisFields = widgetDTO.getMaxAllowedYAxisFields();
        this.maxAllowedXAxisFields = widgetDTO.getMaxAllowedXAxisFields();
        this.min = widgetDTO.getMin();
        this.interval = widgetDTO.getInterval();
        this.max = widgetDTO.getMax();
        this.intervalType = widgetDTO.getIntervalType();
        this.showMinExtremes = widgetDTO.getShowMinExtremes();
        this.showMaxExtremes = widgetDTO.getShowMaxExtremes();
        this.minType = widgetDTO.getMinType();
        this.maxType =  widgetDTO.getMaxType();
        this.displayPercentileMarkers = widgetDTO.getDisplayPercentileMarkers();
        this.percentileValue1 = widgetDTO.getPercentileValue1();
        this.percentileValue2 = widgetDTO.getPercentileValue2();
        this.percentileValue3 = widgetDTO.getPercentileValue3();
        this.percentileValue4 = widgetDTO.getPercentileValue4();
        this.isShowLogYAxis = widgetDTO.getIsShowLogYAxis();
        this.resolution = widgetDTO.getResolution();
        this.dataFetchSize = widgetDTO.getDataFetchSize();
        this.percentileLine = widgetDTO.getPercentileLine();
        this.timeRangeInterval = widgetDTO.getTimeRangeInterval();
        this.pollingInterval = widgetDTO.getPollingInterval();
        this.unit = widgetDTO.getUnit();
        this.isRawQuery =  widgetDTO.getIsRawQuery();
        this.viewState = widgetDTO.getViewState();
        this.gridState = widgetDTO.getGridState();
        this.slmConfigId = widgetDTO.getSlmConfigId();
        this.bjId = widgetDTO.getBjId();
        this.showInverse = widgetDTO.getShowInverse();
        this.showHealth = widgetDTO.getShowHealth();
        this.align = widgetDTO.getAlign();
        this.compareToOption = widgetDTO.getCompareToOption();
        this.trailingPeriod = widgetDTO.getTrailingPeriod();
        this.trailingPeriodUnit = widgetDTO.getTrailingPeriodUnit();
        this.isIncreaseGood = widgetDTO.getIsIncreaseGood();
        this.numberFormatOption = widgetDTO.getNumberFormatOption();
        this.showUnivariateLabel = widgetDTO.getShowUnivariateLabel();
    }

    /**
     * Builds a new DTO on each call, so changing the result does not touch this entity.
     */
    @Override
    protected AnalyticsWidget doToDTO() 
    {
        AnalyticsWidget dto = new AnalyticsWidget();
        // populate runs before the analytics setters, so these setters decide the final value of
        // every field they set.
        populate(dto);

        dto.setAnalyticsType(analyticsWidgetType);
        dto.setSearchMode(searchMode);

        // Always produces an array, never null: an empty list yields a zero-length array. A DTO
        // that arrived with null queries therefore comes back with an empty array.
        dto.setAdqlQueries(adqlQueries.toArray(new String[adqlQueries.size()]));

        // Every remaining field is handed over as stored, including nulls for settings that were
        // never set.
        dto.setIsStackingEnabled(isStackingEnabled);
        dto.setLegendsLayout(legendsLayout);
        dto.setMaxAllowedYAxisFields(maxAllowedYAxisFields);
        dto.setMaxAllowedXAxisFields(maxAllowedXAxisFields);
        dto.setMin(min);
        dto.setInterval(interval);
        dto.setMax(max);
        dto.setIntervalType(intervalType);
        dto.setShowMinExtremes(showMinExtremes);
        dto.setShowMaxExtremes(showMaxExtremes);
        dto.setMaxType(maxType);
        dto.setMinType(minType);
        dto.setDisplayPercentileMarkers(displayPercentileMarkers);
        dto.setPercentileValue1(percentileValue1);
        dto.setPercentileValue2(percentileValue2);
        dto.setPercentileValue3(percentileValue3);
        dto.setPercentileValue4(percentileValue4);
        dto.setIsShowLogYAxis(isShowLogYAxis);
        dto.setResolution(resolution);
        dto.setDataFetchSize(dataFetchSize);
        dto.setPercentileLine(percentileLine);
        dto.setTimeRangeInterval(timeRangeInterval);
        dto.setPollingInterval(pollingInterval);
        dto.setUnit(unit);
        dto.setIsRawQuery(isRawQuery);
        dto.setViewState(viewState);
        dto.setGridState(gridState);
        dto.setSlmConfigId(slmConfigId);
        dto.setBjId(bjId);
        dto.setShowInverse(showInverse);
        dto.setShowHealth(showHealth);
        dto.setAlign(align);
        dto.setCompareToOption(compareToOption);
        dto.setTrailingPeriod(trailingPeriod);
        dto.setTrailingPeriodUnit(trailingPeriodUnit);
        dto.setIsIncreaseGood(isIncreaseGood);
        dto.setNumberFormatOption(numberFormatOption);
        dto.setShowUnivariateLabel(showUnivariateLabel);

        return dto;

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
     * Returns the live list, not a copy, so adding or removing items here changes what is stored
     * on the next flush.
     */
    public List<String> getAdqlQueries() {
        return adqlQueries;
    }

    /**
     * Swaps in the caller's list as the collection itself; later changes made through the caller's
     * reference show up in this entity.
     */
    public void setAdqlQueries(List<String> adqlQueries) {
        this.adqlQueries = adqlQueries;
    }

    public Boolean getIsStackingEnabled() {
        return isStackingEnabled;
    }

    public void setIsStackingEnabled(Boolean stackingEnabled) {
        this.isStackingEnabled = stackingEnabled;
    }
    public String getLegendsLayout() {
        return legendsLayout;
    }

    public void setLegendsLayout(String legendsLayout) {
        this.legendsLayout = legendsLayout;
    }

    /**
     * Reads the primitive field, so the result is 0 rather than null when no limit was saved.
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

    public String getSlmConfigId() {
        return slmConfigId;
    }

    public void setSlmConfigId(String slmConfigId) {
        this.slmConfigId = slmConfigId;
    }

    public String getBjId() {
        return bjId;
    }

    public void setBjId(String bjId) {
        this.bjId = bjId;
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

    /**
     * Named setIncreaseGood, without the Is that getIsIncreaseGood and the DTO accessors carry, so
     * callers must use this exact name.
     */
    public void setIncreaseGood(Boolean increaseGood) {
        isIncreaseGood = increaseGood;
    }

    public String getNumberFormatOption() {
        return numberFormatOption;
    }

    public void setNumberFormatOption(String numberFormatOption) {
        this.numberFormatOption = numberFormatOption;
    }

    public Boolean getShowUnivariateLabel() {
        return showUnivariateLabel;
    }

    public void setShowUnivariateLabel(Boolean showUnivariateLabel) {
        this.showUnivariateLabel = showUnivariateLabel;
    }
}
