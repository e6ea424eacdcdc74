/*
 * Holds the settings of a time-series graph widget, serialized by JAXB under the TIMESERIES_GRAPH
 * element on top of the inherited data-widget fields. It keeps axis labels and an axis type,
 * legend placement and column count, display toggles, a ListQuery, and flags for events and
 * stacking. DashboardStreamingGraphWidgetUIState extends it without adding fields, so every
 * setting here also applies to streaming graphs. Most Boolean options are boxed and start null,
 * and hideHorizontalAxis is the only flag that starts with a value.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="TIMESERIES_GRAPH")
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class DashboardGraphWidgetUIState extends ACustomDashboardDataWidgetUIState {
	private static final long serialVersionUID = 1831298358197597000L;

	/**
	 * The only flag with a default, true, so a new graph hides its horizontal axis until it is set
	 * to false.
	 */
	private Boolean hideHorizontalAxis = true;
	
	private int[] backgroundColors;
	public int[] getBackgroundColors() {
		return backgroundColors;
	}

	public void setBackgroundColors(int[] backgroundColors) {
		this.backgroundColors = backgroundColors;
	}

	private String title;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	
	/**
	 * Text for the vertical axis. The setter's parameter is named yAxisLabel, but it writes this
	 * field.
	 */
	private String verticalAxisLabel;

	public String getVerticalAxisLabel() {
		return verticalAxisLabel;
	}

	public void setVerticalAxisLabel(String yAxisLabel) {
		this.verticalAxisLabel = yAxisLabel;
	}	
	
	public Boolean getHideHorizontalAxis() {
		return hideHorizontalAxis;
	}

	public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
		this.hideHorizontalAxis = hideHorizontalAxis;
	}

	private Boolean compactMode;
	
	public Boolean getCompactMode() {
		return compactMode;
	}

	public void setCompactMode(Boolean compactMode) {
		this.compactMode = compactMode;
	}
	
	private Boolean showLegend;	
	public Boolean getShowLegend(){
            return showLegend;
        }
	public void setShowLegend(Boolean showLegend){
            this.showLegend = showLegend;
        }

        
        private Boolean showTimeRange;
        public void setShowTimeRange(Boolean showTimeRange){
            this.showTimeRange = showTimeRange;
        }
        public Boolean getShowTimeRange(){
            return showTimeRange;
        }         
	

        private Boolean renderIn3D;
        public Boolean getRenderIn3D(){
            return renderIn3D;
        }
        public void setRenderIn3D(Boolean renderIn3D){
            this.renderIn3D = renderIn3D;
        }        
        
	/**
	 * Text for the horizontal axis, set through a parameter named xAxisLabel.
	 */
	private String horizontalAxisLabel;
	
	public String getHorizontalAxisLabel() {
		return horizontalAxisLabel;
	}

	public void setHorizontalAxisLabel(String xAxisLabel) {
		this.horizontalAxisLabel = xAxisLabel;
	}
	
	private GraphAxisType axisType;
	
	public GraphAxisType getAxisType() {
		return axisType;
	}

	public void setAxisType(GraphAxisType axisType) {
		this.axisType = axisType;
	}
        
        private LegendPosition legendPosition;

    public LegendPosition getLegendPosition() {
        return legendPosition;
    }

    public void setLegendPosition(LegendPosition legendPosition) {
        this.legendPosition = legendPosition;
    }
    
    
    /**
     * Primitive int, so an unset count reads as 0 rather than null.
     */
    private int legendColumnCount;

    public int getLegendColumnCount() {
        return legendColumnCount;
    }

    public void setLegendColumnCount(int legendColumnCount) {
        this.legendColumnCount = legendColumnCount;
    }
     
    
        /**
         * Typed as ListQuery and null until set, with no link to the other fields checked in this
         * class.
         */
        private ListQuery query;
        public ListQuery getQuery() {
            return query;
        }

        public void setQuery(ListQuery query) {
            this.query = query;
        }
                
    /**
     * Boxed like the other display toggles, and it also reads as null when never set.
     */
    private Boolean showEvents;
    
    public Boolean getShowEvents() {
        return showEvents;
    }

    public void setShowEvents(Boolean showEvents) {
        this.showEvents = showEvents;
    }
    
    private Boolean stackMode;
    public Boolean getStackMode() {
        return stackMode;
    }

    public void setStackMode(Boolean stackMode) {
        this.stackMode = stackMode;
    }               
        
}
