/*
 * Gathers the figures for one business transaction related to a page: its name and ids, calls per
 * minute, total calls, average response time, a performance state, and slow, very slow, stalled
 * and normal call counts. Callers feed it in any order through addMetricData for graphs,
 * addPerformanceData for values and addBTData for transaction details. Each of these creates the
 * MetricViewData holders it needs only when they are missing and reuses ones already there. After
 * every add call hasLoad is recomputed from the current holders; the plain setters do not
 * recompute it.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageRelatedBusinessTransactionData
{
    private String businessTransactionName;
    /**
     * Ids and counts start at -1, which marks them as not yet filled; addBTData always overwrites
     * the ids, but overwrites the counts only when a performance summary is given.
     */
    private long businessTransactionId = -1;
    /**
     * The three MetricViewData holders stay null until an add method needs them, and
     * checkIfThereIsLoad treats a null holder as no load.
     */
    private MetricViewData callsPerMinute = null;
    private MetricViewData averageResponseTime = null;
    private String performanceState;
    private MetricViewData totalNumberOfCalls = null;
    /**
     * A normal Call is a totalCalls - (stalls + verySlow + slow)
     */
    private float numberOfNormalCalls = -1;
    private float numberOfSlowCalls = -1;
    private float numberOfVerySlowCalls = -1;
    private float numberOfStalls = -1;
    private long applicationComponentId = -1;
    private long applicationId = -1;
    private boolean hasLoad = false;

    /**
     * Restates the field initializers, so a fresh instance has null holders, -1 ids and counts,
     * and hasLoad false.
     */
    public EUMPageRelatedBusinessTransactionData()
    {
        averageResponseTime = null;
        numberOfNormalCalls = -1;
        numberOfSlowCalls = -1;
        numberOfStalls = -1;
        numberOfVerySlowCalls = -1;
        applicationComponentId = -1;
        applicationId = -1;
        hasLoad = false;
    }

    /**
     * Only the two metric names tested below are handled; any other name changes nothing but still
     * reruns the load check.
     */
    public void addMetricData(String metricName, MetricData metricData)
    {
        if ("Calls per Minute".equals(metricName))
        {
            if (callsPerMinute != null)
            {
                // An existing holder keeps its value, id and name and only gets a new graph; this
                // graph is built with the extra true argument, while the branch below and the
                // response time graphs use the one-argument constructor.
                callsPerMinute.setGraphData(new GraphData(metricData, true));
            }
            else
            {
                callsPerMinute = new MetricViewData(-1, -1f, "", new GraphData(metricData));
            }
        }

        else if ("Average Response Time (ms)".equals(metricName))
        {
            if (averageResponseTime != null)
            {
                averageResponseTime.setGraphData(new GraphData(metricData));
            }
            else
            {
                averageResponseTime = new MetricViewData(-1, -1f, "", new GraphData(metricData));
            }
        }

        // If only addMetricData has run, hasLoad stays false, because totalNumberOfCalls is
        // created only by addPerformanceData or addBTData.
        checkIfThereIsLoad();
    }

    public void addPerformanceData(String metricName, long metricId, MetricValue metricValue)
    {
        if ("Calls per Minute".equals(metricName))
        {
            // The pair is created together. If addMetricData ran first, its callsPerMinute and
            // the graph with it are kept.
            if (totalNumberOfCalls == null)
            {
                totalNumberOfCalls = new MetricViewData();
                callsPerMinute = callsPerMinute != null ? callsPerMinute : new MetricViewData();
            }
            // The per-minute rate comes from getValue and the total from getSum, so one
            // MetricValue fills both holders; a later call overwrites both.
            callsPerMinute.setValue(metricValue.getValue());
            callsPerMinute.setName(metricName);

            totalNumberOfCalls.setValue(metricValue.getSum());
            totalNumberOfCalls.setName(metricName);

        }
        else if ("Average Response Time (ms)".equals(metricName))
        {
            // The response time holder is reused if a graph or transaction data created it first,
            // so its graph and metric id survive.
            if (averageResponseTime == null)
            {
                averageResponseTime = new MetricViewData();
            }
            averageResponseTime.setValue(metricValue.getValue());
            averageResponseTime.setName(metricName);
        }

        checkIfThereIsLoad();
    }

    /**
     * Fills the name and ids from the transaction and makes sure all three metric holders exist,
     * so the metric ids below can be set without null checks.
     */
    public void addBTData(BusinessTransaction businessTransaction, BusinessTransactionObjectPerformanceSummary businessTransactionObjectPerformanceSummary )
    {
        // For the default transaction, the pretty name derived from its component name replaces
        // the transaction's own name.
        if ("_APPDYNAMICS_DEFAULT_TX_".equals(businessTransaction.getInternalName()))
        {
            businessTransactionName = BusinessTransaction.getDefaultPrettyNameForComponent(businessTransaction.getApplicationComponentName());
        }
        else
        {
            businessTransactionName = businessTransaction.getName();
        }
        businessTransactionId=businessTransaction.getId();
        applicationComponentId = businessTransaction.getComponentId();
        applicationId = businessTransaction.getApplicationId();
        if (totalNumberOfCalls == null)
        {
            totalNumberOfCalls = new MetricViewData();
            callsPerMinute = callsPerMinute != null ? callsPerMinute : new MetricViewData();
        }
        if (averageResponseTime == null)
        {
            averageResponseTime = new MetricViewData();
        }



        // With a null summary, the counts, the performance state and the holders' metric ids are
        // left untouched.
        if (businessTransactionObjectPerformanceSummary != null)
        {
            numberOfSlowCalls = businessTransactionObjectPerformanceSummary.getCaptureRequestStats().getSlow().getValue();
            numberOfVerySlowCalls = businessTransactionObjectPerformanceSummary.getCaptureRequestStats().getExtremelySlow().getValue();
            numberOfStalls = businessTransactionObjectPerformanceSummary.getCaptureRequestStats().getStalls().getValue();

            // Stored as the enum constant's name string rather than the enum itself.
            performanceState = businessTransactionObjectPerformanceSummary.getOverallPerformanceState().name();

            averageResponseTime.setMetricId(businessTransactionObjectPerformanceSummary.getStats().getAverageResponseTime().getMetricId());
            totalNumberOfCalls.setMetricId(businessTransactionObjectPerformanceSummary.getStats().getCallsPerMinute().getMetricId());
            // Both call holders take the calls per minute metric id, so totalNumberOfCalls and
            // callsPerMinute point at the same metric.
            callsPerMinute.setMetricId(businessTransactionObjectPerformanceSummary.getStats().getCallsPerMinute().getMetricId());
            float totalNumOfBTCalls = businessTransactionObjectPerformanceSummary.getStats().getNumberOfCalls().getValue();
            // A -1 total leaves numberOfNormalCalls at its previous value, which is -1 on a fresh
            // instance.
            if (totalNumOfBTCalls != -1)
            {
                // The total is cast to long first, dropping any fraction before the subtraction;
                // for example, a total of 100.7 with 5 slow, 2 very slow and 1 stall gives 100 - 5
                // - 2 - 1 = 92.
                numberOfNormalCalls = (long)totalNumOfBTCalls - numberOfSlowCalls - numberOfVerySlowCalls - numberOfStalls;
            }
        }

        checkIfThereIsLoad();

    }

    /**
     * Load needs a positive total call count plus non-null callsPerMinute and averageResponseTime;
     * for example, a total of 0 or a missing response time holder gives false.
     */
    private void checkIfThereIsLoad()
    {
        hasLoad = (totalNumberOfCalls != null && totalNumberOfCalls.getValue() > 0 && callsPerMinute != null && averageResponseTime != null);
    }

    public String getBusinessTransactionName()
    {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName)
    {
        this.businessTransactionName = businessTransactionName;
    }

    public long getBusinessTransactionId()
    {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId)
    {
        this.businessTransactionId = businessTransactionId;
    }

    public MetricViewData getCallsPerMinute()
    {
        return callsPerMinute;
    }

    public void setCallsPerMinute(MetricViewData callsPerMinute)
    {
        this.callsPerMinute = callsPerMinute;
    }

    public MetricViewData getAverageResponseTime()
    {
        return averageResponseTime;
    }

    public void setAverageResponseTime(MetricViewData averageResponseTime)
    {
        this.averageResponseTime = averageResponseTime;
    }

    public MetricViewData getTotalNumberOfCalls()
    {
        return totalNumberOfCalls;
    }

    public void setTotalNumberOfCalls(MetricViewData totalNumberOfCalls)
    {
        this.totalNumberOfCalls = totalNumberOfCalls;
    }

    public float getNumberOfNormalCalls()
    {
        return numberOfNormalCalls;
    }

    public void setNumberOfNormalCalls(float numberOfNormalCalls)
    {
        this.numberOfNormalCalls = numberOfNormalCalls;
    }

    public String getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(String performanceState) {
        this.performanceState = performanceState;
    }

    public float getNumberOfSlowCalls()
    {
        return numberOfSlowCalls;
    }

    public void setNumberOfSlowCalls(float numberOfSlowCalls)
    {
        this.numberOfSlowCalls = numberOfSlowCalls;
    }

    public float getNumberOfVerySlowCalls()
    {
        return numberOfVerySlowCalls;
    }

    public void setNumberOfVerySlowCalls(float numberOfVerySlowCalls)
    {
        this.numberOfVerySlowCalls = numberOfVerySlowCalls;
    }

    public float getNumberOfStalls()
    {
        return numberOfStalls;
    }

    public void setNumberOfStalls(float numberOfStalls)
    {
        this.numberOfStalls = numberOfStalls;
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Reflects the state as of the last add call; replacing holders through the setters does not
     * update it.
     */
    public boolean getHasLoad()
    {
        return hasLoad;
    }

    public void setHasLoad(boolean hasLoad) {
        this.hasLoad = hasLoad;
    }
}
