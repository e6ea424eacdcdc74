/*
 * Sums the request count and the requests-per-minute rate of one page phase, and holds at most the
 * first graph it is given.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageRequestPhaseData
{
    private MetricViewData totalNumberOfRequests;
    private MetricViewData requestsPerMinute;
    

    public EUMPageRequestPhaseData()
    {
        totalNumberOfRequests = new MetricViewData();
        totalNumberOfRequests.setValue(0f);
        requestsPerMinute = new MetricViewData();
    }

    public void addMetricData(MetricValue metricValue)
    {
        // Sums of -1 or lower are skipped; others add to a total that starts at 0.
        if(metricValue.getSum() > -1) {
            totalNumberOfRequests.setValue(totalNumberOfRequests.getValue() + metricValue.getSum());
        }
        
        if(metricValue.getValue() > -1) {
            // A current rate of -1 or lower is counted as 0 before adding, so the first real value
            // replaces it; for example, starting at -1, adding 5 and then 3 gives 5 and then 8.
            requestsPerMinute.setValue((requestsPerMinute.getValue() > -1 ? requestsPerMinute.getValue() : 0) + metricValue.getValue());
        }
    }

    public void addGraphData(MetricData metricData)
    {
        // An existing graph is kept and set back unchanged, so later graph data for the same phase
        // is ignored.
        GraphData graphData = requestsPerMinute.getGraphData();
        if(requestsPerMinute.getGraphData() == null) {
            graphData= new GraphData(metricData);
        }
        requestsPerMinute.setGraphData(graphData);
    }

    public MetricViewData getTotalNumberOfRequests()
    {
        return totalNumberOfRequests;
    }

    public void setTotalNumberOfRequests(MetricViewData totalNumberOfRequests)
    {
        this.totalNumberOfRequests = totalNumberOfRequests;
    }

    public MetricViewData getRequestsPerMinute()
    {
        return requestsPerMinute;
    }

    public void setRequestsPerMinute(MetricViewData requestsPerMinute)
    {
        this.requestsPerMinute = requestsPerMinute;
    }

}
