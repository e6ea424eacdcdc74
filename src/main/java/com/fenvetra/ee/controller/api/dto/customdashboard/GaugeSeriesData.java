/*
 * Turns one metric query result into a single gauge reading. populate first fills the shared
 * metadata through the base class. It then takes only the first timeslice of the MetricData and
 * copies its computed value and raw min and max. It marks the series as a placeholder when there
 * is no usable data, and it always records the data's granularity.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class GaugeSeriesData extends ASeriesData {

    /**
     * Boxed, so each of value, min and max stays null until populate finds a timeslice with a
     * positive count.
     */
    private Double value;
    private Long min;
    private Long max;
   

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Long getMax() {
        return max;
    }

    public void setMax(Long max) {
        this.max = max;
    }

    public Long getMin() {
        return min;
    }

    public void setMin(Long min) {
        this.min = min;
    }
    
    
    /**
     * metricData must be non-null, because getDataTimeslices is called on it directly. If a later
     * call finds no usable data, it leaves value, min and max from an earlier call in place and
     * only flips the placeholder flag.
     */
    @Override
    public void populate(MetricQuery metricQuery, String logicalMetricName, MetricDefinition metricDefinition, MetricData metricData, String entityName, FunctionType functionType, long baselineId, boolean seriesUsesMathExpression, int sequenceId) {

        fillInMetaData(metricQuery, logicalMetricName, metricDefinition, entityName, baselineId, seriesUsesMathExpression, sequenceId);
       
        
        // Starts true and is cleared only on the one path that fills the reading, so every other
        // outcome, such as a null array, an empty array, a null first slice or a zero count, marks
        // a placeholder.
        boolean setPlaceholder = true;
        MetricDataTimeslice[] timeSliceDataArray = metricData.getDataTimeslices();
        // only the first timeslice is used for the gauge value
        if (timeSliceDataArray != null && timeSliceDataArray.length>0) {
            MetricDataTimeslice metricDataTimeslice = timeSliceDataArray[0];

            if ((metricDataTimeslice != null) && (metricDataTimeslice.getMetricValue() != null)) {
                // A count of 0 is treated as no data, so a slice that exists but has no samples
                // still gives a placeholder. For example, slices [count 5, count 0] use the first
                // and set the placeholder flag to false, while [count 0, count 5] set it to true,
                // because later slices are never read.
                if (metricDataTimeslice.getMetricValue().getCount() > 0) {
                   // The value goes through the base helper with the function type and the
                   // math-expression flag, while min and max are copied raw from the slice.
                   value = getMetricValueDoubleFromTimeslice(metricDataTimeslice, functionType, seriesUsesMathExpression);
                   min = metricDataTimeslice.getMetricValue().getMin();
                   max = metricDataTimeslice.getMetricValue().getMax();
                   setPlaceholder = false;
                }
            }
        }
        super.setPlaceholderSeries(setPlaceholder);
        // Runs after the placeholder decision, so granularity is recorded even when no value was
        // found.
        setGranularityInMinutes(metricData.getGranularityMinutes());
    }
    
    
}
