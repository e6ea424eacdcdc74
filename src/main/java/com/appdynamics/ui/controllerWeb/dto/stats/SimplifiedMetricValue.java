/*
 * Reduces a PerformanceValue to a long metric value and metric id, and merges further
 * PerformanceValues into it through appendStats. If the metric passed to the first constructor
 * uses a range, the object keeps its sum and count and recomputes the value as their integer
 * average on each merge. Otherwise merged values are added, except that a current value below 1 is
 * replaced. A metric id below 0 counts as unset and is taken from the first merged value.
 */
package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SimplifiedMetricValue {

    @TSCodeGen(exclude = true)
    private long sum;
    @TSCodeGen(exclude = true)
    private long count;

    // this is used to indicate when sum and count are meaningful.
    @TSCodeGen(exclude = true)
    private boolean useRange = false;

    /**
     * A null input leaves value, id, sum and count at 0 and useRange false. A present
     * PerformanceValue with a null metric value still has its id copied.
     */
    public SimplifiedMetricValue(PerformanceValue performanceValue) {
        if (performanceValue == null) {
            return;
        }
        if (performanceValue.getMetricValue() != null) {
            this.setMetricValue(performanceValue.getMetricValue().getValue());
            if (performanceValue.getMetricValue().isUseRange()) {
                this.useRange = true;
                this.count = performanceValue.getMetricValue().getCount();
                this.sum = performanceValue.getMetricValue().getSum();
            }
        }
        this.setMetricId(performanceValue.getMetricId());
    }

    public SimplifiedMetricValue(long metricValue, long metricId) {
        this.setMetricValue(metricValue);
        this.setMetricId(metricId);
    }

    /**
     * Id -1 marks the id as unset, so appendStats adopts the id of the first value merged in.
     */
    public SimplifiedMetricValue(long metricValue) {
        this.setMetricValue(metricValue);
        this.setMetricId(-1);
    }

    /**
     * Only the first constructor can set useRange; the incoming value's own range flag is never
     * checked here.
     */
    public void appendStats(PerformanceValue performanceValue) {
        if (performanceValue == null || performanceValue.getMetricValue() == null) {
            return;
        }
        // Example: sum 300 and count 3 give value 100; merging sum 100 and count 1 gives 400 / 4 =
        // 100. Division truncates, and while count is 0 the old value is kept.
        if(useRange) {
            this.sum += performanceValue.getMetricValue().getSum();
            this.count += performanceValue.getMetricValue().getCount();
            this.metricValue = count > 0 ? (sum / count) : this.metricValue;
        }
        else{
            // A value below 1, such as the -1 placeholder or a real 0, is overwritten rather than
            // added to. So -1 then 5 gives 5, not 4, while 3 then 5 gives 8.
            if(this.metricValue < 1){
                this.metricValue = performanceValue.getMetricValue().getValue();
            }
            else {
                this.metricValue +=  performanceValue.getMetricValue().getValue();
            }
        }
        if(this.metricId < 0 ){
            this.metricId = performanceValue.getMetricId();
        }
    }

    private long metricValue;
    private long metricId;

    public long getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(long metricValue) {
        this.metricValue = metricValue;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }
}
