/*
 * Aggregates request figures for one page or iframe, identified by an id and a diagnostic data
 * type. It holds requests per minute and total requests summed over every performance value added,
 * an end user response time, and per-phase request data keyed by phase name. addPerformanceData
 * accumulates values and addMetricData attaches graphs, and both rerun the load check;
 * addApplicationDiagnosticData only supplies the name. Phase entries are created on first use
 * through getPhaseDataFor.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.HashMap;

/**
 * Data that has been aggregated for each EUM metric
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageRequestData
{

    private ApplicationDiagnosticDataType addType;
    /**
     * page ID or IFrame ID.
     */
    private long addId;
    /**
     * The page name
     */
    private String addName;

    private MetricViewData totalNumberOfRequests;

    private MetricViewData averageResponseTime;

    private MetricViewData requestsPerMinute;

    private HashMap<String,EUMPageRequestPhaseData> phases;

    private boolean hasLoad;

    public enum PagePhases{
        BLOCKING,
        NON_BLOCKING,
        AFTER_FIRST_BYTE,
        AFTER_DOM_INTERACTIVE,
        AT_ONLOAD,
        AFTER_ONLOAD

    }

    /**
     * addId is unboxed into a long field, so a null Long throws NullPointerException. Both
     * counters start at 0 so later additions sum from zero, while averageResponseTime keeps
     * whatever value MetricViewData starts with.
     */
    public EUMPageRequestData(Long addId, ApplicationDiagnosticDataType addType)
    {
        this.addId = addId;
        this.addType = addType;
        phases = new HashMap<String,EUMPageRequestPhaseData>();

        averageResponseTime = new MetricViewData();

        totalNumberOfRequests = new MetricViewData();
        totalNumberOfRequests.setValue(0f);

        requestsPerMinute = new MetricViewData();
        requestsPerMinute.setValue(0f);
        hasLoad = false;
    }

    public void addMetricData(String metricName, MetricData metricData, String phase)
    {
        // Requests per minute graphs are kept only per phase; with a null phase the graph is
        // dropped, since this object holds no graph of its own for them.
        if ("Requests per Minute".equals(metricName))
        {
            if(phase != null) {
                EUMPageRequestPhaseData phaseData = getPhaseDataFor(phase);
                phaseData.addGraphData(metricData);
            }

        }
        else if ("End User Response Time (ms)".equals(metricName))
        {
            // Each call replaces the response time graph, so the last one added is shown.
            averageResponseTime.setGraphData(new GraphData(metricData, false));
        }
        checkIfThereIsLoad();
    }

    /**
     * Only the name is copied from the diagnostic data; the id and type set in the constructor are
     * left as they are.
     */
    public void addApplicationDiagnosticData(ApplicationDiagnosticData add)
    {
        //setting the name of the add
        this.addName = add.getName();
    }

    public void addPerformanceData(String metricName, long metricId, String phase, MetricValue metricValue)
    {
        if ("Requests per Minute".equals(metricName))
        {
            // Values of -1 or lower are skipped as missing; others add up across calls. For
            // example, values 30 and 12 give 42 requests per minute, and sums 300 and 120 give a
            // total of 420.
            if(metricValue.getValue() > -1)
                requestsPerMinute.setValue(requestsPerMinute.getValue() + metricValue.getValue());

            if(metricValue.getSum() > -1)
                totalNumberOfRequests.setValue(totalNumberOfRequests.getValue() + metricValue.getSum() );

            // A value with a phase counts both in the page totals above and in that phase's
            // totals; a value with a null phase counts only in the page totals.
            if(phase != null) {
                EUMPageRequestPhaseData phaseData = getPhaseDataFor(phase);
                phaseData.addMetricData(metricValue);
            }

        }
        else if ("End User Response Time (ms)".equals(metricName))
        {
            // Unlike the request counters, the response time is overwritten, so the last value, id
            // and name added win.
            averageResponseTime.setMetricId(metricId);
            averageResponseTime.setName(metricName);
            averageResponseTime.setValue(metricValue.getValue());
        }
        checkIfThereIsLoad();
    }

    /**
     * Repeated phase names share one entry, and this path never stores a null value in the map.
     */
    private EUMPageRequestPhaseData getPhaseDataFor(String phase){
        EUMPageRequestPhaseData phaseData = phases.get(phase);
        if (phaseData == null)
        {
            phaseData = new EUMPageRequestPhaseData();
            phases.put(phase,phaseData);
        }
        return phaseData;
    }

    private void checkIfThereIsLoad(){
        //Load is judged by the total number of requests only
        hasLoad = totalNumberOfRequests.getValue() > 0;

    }
    public ApplicationDiagnosticDataType getAddType()
    {
        return addType;
    }

    public void setAddType(ApplicationDiagnosticDataType addType)
    {
        this.addType = addType;
    }

    public long getAddId()
    {
        return addId;
    }

    public void setAddId(long addId)
    {
        this.addId = addId;
    }

    public String getAddName()
    {
        return addName;
    }

    public void setAddName(String addName)
    {
        this.addName = addName;
    }

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    public HashMap<String,EUMPageRequestPhaseData> getPhases()
    {
        return phases;
    }

    public void setPhases(HashMap<String,EUMPageRequestPhaseData> phases)
    {
        this.phases = phases;
    }

    public MetricViewData getTotalNumberOfRequests()
    {
        return totalNumberOfRequests;
    }

    public void setTotalNumberOfRequests(MetricViewData totalNumberOfRequests)
    {
        this.totalNumberOfRequests = totalNumberOfRequests;
    }

    public MetricViewData getAverageResponseTime()
    {
        return averageResponseTime;
    }

    public void setAverageResponseTime(MetricViewData averageResponseTime)
    {
        this.averageResponseTime = averageResponseTime;
    }

    public MetricViewData getRequestsPerMinute()
    {
        return requestsPerMinute;
    }

    public void setRequestsPerMinute(MetricViewData requestsPerMinute)
    {
        this.requestsPerMinute = requestsPerMinute;
    }

    public boolean getHasLoad()
    {
        return hasLoad;
    }

    public void setHasLoad(boolean hasLoad) {
        this.hasLoad = hasLoad;
    }

}
