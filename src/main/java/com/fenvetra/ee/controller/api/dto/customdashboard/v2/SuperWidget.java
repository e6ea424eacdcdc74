package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.controller.api.dto.dashboard.StaticThreshold;

import java.util.List;

@AS3CodeGen ( exclude = true )
@UiCodeGen
@TSCodeGen( exclude = true )


/**
 * A Graph Widget with configurable axes, thresholds and series definitions
 */
public class SuperWidget extends Widget {

    /**
     * The vertical axis label.
     * Nullable.
     */
    private String verticalAxisLabel;

    /**
     * A flag to determine if the horizontal axis should be hidden or not
     * Nullable
     */
    private Boolean hideHorizontalAxis;

    /**
     * The horizontal axis label.
     * Nullable.
     */
    private String horizontalAxisLabel;

    /**
     * The type of axis.
     * Nullable
     */
    private GraphAxisType axisType;

    /**
     * A flag to determine if multiple series should be stacked or not
     * Nullable
     */
    private Boolean stackMode;

    /**
     * A flag to determine if multiple Y axis should be used or not.
     * Nullable
     */
    private Boolean multipleYAxis;

    /**
     * A custom minimum value that may be provided to set on the vertical axis.
     * Nullable
     */
    private Integer customVerticalAxisMin;

    /**
     * A custom Maximum value that may be provided to set on the vertical axis.
     * Nullable
     */
    private Integer customVerticalAxisMax;

    /**
     * A flag to determine if Events should be visible on the graph or not
     * Nullable
     */
    private Boolean showEvents;

    /**
     * flag to interpolate data gaps
     * Nullable
     */
    private Boolean interpolateDataGaps = false;

    /*
     * List of static thresholds configured for the super widget.
     */
    private List<StaticThreshold> staticThresholds;

    /**
     * The visualization type.
     * Nullable
     */
    private VisualizationType visualizationType;

    private String mdsId;
    // Two setters write this field, setSeriesDefinitionlist and setSeriesDefinitionList. They
    // differ only in the case of one letter and do the same assignment, so a change to one must
    // also be made in the other.
    private List<SeriesDefinition> seriesDefinitionList;

    public SuperWidget() {
        super();
        // Tags the type as SUPER after the parent constructor has run, so this value is the one
        // that stays.
        this.setType(WidgetType.SUPER);
    }

    public String getMdsId() {
        return mdsId;
    }

    public void setMdsId(String mdsId) {
        this.mdsId = mdsId;
    }

    public List<SeriesDefinition> getSeriesDefinitionList() {
        return seriesDefinitionList;
    }

    public void setSeriesDefinitionlist(List<SeriesDefinition> seriesDefinitionList) {
        this.seriesDefinitionList = seriesDefinitionList;
    }

    public String getVerticalAxisLabel() {
        return verticalAxisLabel;
    }

    public void setVerticalAxisLabel(String verticalAxisLabel) {
        this.verticalAxisLabel = verticalAxisLabel;
    }

    public Boolean getHideHorizontalAxis() {
        return hideHorizontalAxis;
    }

    public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
        this.hideHorizontalAxis = hideHorizontalAxis;
    }

    public String getHorizontalAxisLabel() {
        return horizontalAxisLabel;
    }

    public void setHorizontalAxisLabel(String horizontalAxisLabel) {
        this.horizontalAxisLabel = horizontalAxisLabel;
    }

    public GraphAxisType getAxisType() {
        return axisType;
    }

    public void setAxisType(GraphAxisType axisType) {
        this.axisType = axisType;
    }

    public Boolean getStackMode() {
        return stackMode;
    }

    public void setStackMode(Boolean stackMode) {
        this.stackMode = stackMode;
    }

    public Boolean getMultipleYAxis() {
        return multipleYAxis;
    }

    public void setMultipleYAxis(Boolean multipleYAxis) {
        this.multipleYAxis = multipleYAxis;
    }

    // Null when no custom bound was provided. The value is stored as given, with no range check
    // against the maximum.
    public Integer getCustomVerticalAxisMin() {
        return customVerticalAxisMin;
    }

    public void setCustomVerticalAxisMin(Integer customVerticalAxisMin) {
        this.customVerticalAxisMin = customVerticalAxisMin;
    }

    public Integer getCustomVerticalAxisMax() {
        return customVerticalAxisMax;
    }

    public void setCustomVerticalAxisMax(Integer customVerticalAxisMax) {
        this.customVerticalAxisMax = customVerticalAxisMax;
    }

    public Boolean getShowEvents() {
        return showEvents;
    }

    public void setShowEvents(Boolean showEvents) {
        this.showEvents = showEvents;
    }

    // Unlike the other nullable flags, this one starts as false. It returns null only after an
    // explicit setInterpolateDataGaps(null).
    public Boolean getInterpolateDataGaps() {
        return interpolateDataGaps;
    }

    public void setInterpolateDataGaps(Boolean interpolateDataGaps) {
        this.interpolateDataGaps = interpolateDataGaps;
    }

    // The list is stored and returned by reference, not copied.
    public List<StaticThreshold> getStaticThresholds() {
        return staticThresholds;
    }

    public void setStaticThresholds(List<StaticThreshold> staticThresholds) {
        this.staticThresholds = staticThresholds;
    }

    public void setSeriesDefinitionList(List<SeriesDefinition> seriesDefinitionList) {
        this.seriesDefinitionList = seriesDefinitionList;
    }

    public VisualizationType getVisualizationType() {
        return visualizationType;
    }

    public void setVisualizationType(VisualizationType visualizationType) {
        this.visualizationType = visualizationType;
    }

    @Override
    public String toString() {
        // Prints only the fields declared here, not those inherited from Widget. Both lists print
        // through their elements' own toString, so the output grows with the number of series and
        // thresholds.
        return "SuperWidget{" +
                "verticalAxisLabel='" + verticalAxisLabel + '\'' +
                ", hideHorizontalAxis=" + hideHorizontalAxis +
                ", horizontalAxisLabel='" + horizontalAxisLabel + '\'' +
                ", axisType=" + axisType +
                ", stackMode=" + stackMode +
                ", multipleYAxis=" + multipleYAxis +
                ", customVerticalAxisMin=" + customVerticalAxisMin +
                ", customVerticalAxisMax=" + customVerticalAxisMax +
                ", showEvents=" + showEvents +
                ", interpolateDataGaps=" + interpolateDataGaps +
                ", staticThresholds=" + staticThresholds +
                ", mdsId='" + mdsId + '\'' +
                ", seriesDefinitionList=" + seriesDefinitionList +
                ", visualizationType=" + visualizationType +
                '}';
    }
}
