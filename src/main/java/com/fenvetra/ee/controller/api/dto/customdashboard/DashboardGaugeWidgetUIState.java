/*
 * Holds the display settings of a gauge widget, serialized by JAXB under the GAUGE element and
 * added to the data-widget fields it inherits. The settings cover colours, a title, display
 * toggles, a metric name and a value range. Every Boolean toggle is boxed and starts null, so an
 * unset option stays distinct from false. The range starts at 0 to 100 until set. The class holds
 * only state and no logic, and it never checks that minValue is below maxValue.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.xml.bind.annotation.XmlRootElement;

@AS3CodeGen(exclude = true)
@XmlRootElement(name="GAUGE")
@UiCodeGen
@TSCodeGen(exclude = true)
public class DashboardGaugeWidgetUIState extends ACustomDashboardDataWidgetUIState {

	private static final long serialVersionUID = 1831298358197597000L;

	/**
	 * One int per colour, the same int colour encoding that CustomDashboardUIState uses for its
	 * backgroundColor and color.
	 */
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
        
        private Boolean showLabels;
        public Boolean getShowLabels(){
            return showLabels;
        }
        
        public void setShowLabels(Boolean showLabels){
            this.showLabels = showLabels;
        }
        
        private Boolean showPercentValues;
       
        
        public Boolean getShowPercentValues(){
            return showPercentValues;
        }
        
        public void setShowPercentValues(Boolean showPercentValues){
            this.showPercentValues = showPercentValues;
        }
	
        /**
         * Plain string with no validation here, and null until set.
         */
        private String dataMetricName;
        
        public String getDataMetricName(){
            return dataMetricName;
        }
        
        public void setDataMetricName(String dataMetricName){
            this.dataMetricName = dataMetricName;
        }
        
        
    /**
     * Boxed and null until set, while minValue and maxValue always hold ints, so the range fields
     * keep their 0 and 100 defaults whether or not this flag is set.
     */
    private Boolean useMinMaxValues;
	
    public Boolean getUseMinMaxValues() {
        return useMinMaxValues;
    }

    public void setUseMinMaxValues(Boolean useMinMaxValues) {
        this.useMinMaxValues = useMinMaxValues;
    }    
    
    /**
     * Defaults to 0 and is paired with maxValue, which defaults to 100. Setters accept any int,
     * including a minimum above the maximum.
     */
    private int minValue = 0;
        public int getMinValue(){
            return minValue;
        }
        
        public void setMinValue(int minValue){
            this.minValue = minValue;
        }
        
    private int maxValue = 100;
        public int getMaxValue(){
            return maxValue;
        }
        
        public void setMaxValue(int maxValue){
            this.maxValue = maxValue;
        }        
        
        
        
}
