/*
 * Builds the view model for a mobile network-request dashboard from two performance inputs: an
 * averaged summary and a time-series set. The constructor pairs each averaged metric with its
 * matching series in a MetricViewData. It derives request and error totals from the sums of the
 * averaged metric values. It fills the four percentile slots only when they carry a positive
 * value, and it computes the server-correlation flag once from those same inputs. The other
 * members are plain accessors, and the setters change single fields without recomputing the
 * derived totals or the flag.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRelatedBusinessTransactionData;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestDashboardData extends AMobileViewData {

    /**
     * Related business transactions, as passed to the constructor. The constructor calls size() on
     * this map for the correlation flag, so it needs a non-null map there.
     */
    private HashMap<Long, EUMPageRelatedBusinessTransactionData> eumPageRelatedBusinessTransactionData;

    /**
     * Computed at the end of the constructor. It is true when the server-time metric id is not -1
     * or the related-transaction map is non-empty, and requests per minute or network request time
     * is above zero. For example, id 42, an empty map, 0 requests and a request time of 350 give
     * true. An id of -1 with an empty map gives false whatever the traffic.
     */
    private boolean hasServerAgentCorrelation;
    private MetricViewData networkRequestTime;
    /**
     * The four percentile series stay null unless the matching averaged metric is non-null with a
     * value above zero, so readers of P0 to P3 must handle null.
     */
    private MetricViewData networkRequestTimeP0;
    private MetricViewData networkRequestTimeP1;
    private MetricViewData networkRequestTimeP2;
    private MetricViewData networkRequestTimeP3;
    private MetricViewData totalServerTime;
    /**
     * The three totals hold the sum of the matching per-minute metric value, or -1 when that value
     * is absent, and carry no series.
     */
    private MetricViewData totalNumOfRequests;
    private MetricViewData requestsPerMin;
    private MetricViewData totalNumHttpErrors;
    private MetricViewData httpErrorsPerMin;
    private MetricViewData totalNumNetworkErrors;
    private MetricViewData networkErrorsPerMin;
    /**
     * Taken by reference from the percentile information. It stays null when the constructor gets
     * no percentile information.
     */
    private double[] percentiles;
    private PerformanceState performanceState;

    /**
     * Default Constructor.
     */
    public EUMMobileRequestDashboardData() {

    }

    /**
     * Constructor.
     *
     * @param performanceState                    The performance state
     * @param eumPerformanceData                      Mobile performance data
     * @param eumPerformanceDataAveraged              Mobile performance data
     * @param relatedBusinessTransactionData      related business transaction data
     * @param app                                 applications
     * @param eumPercentileInformation            the Percentile information
     *
     */
    public EUMMobileRequestDashboardData(PerformanceState performanceState, EUMPerformanceData eumPerformanceData, EUMPerformanceDataAveraged eumPerformanceDataAveraged, HashMap<Long, EUMPageRelatedBusinessTransactionData> relatedBusinessTransactionData, Application app, EUMPercentileInformation eumPercentileInformation) {
        super();
        // The application is stored through the inherited setter and the state through this
        // class's own setter, so anything overriding those setters sees these calls.
        setApplication(app);
        setPerformanceState(performanceState);
        this.eumPageRelatedBusinessTransactionData = relatedBusinessTransactionData;
        // The averaged and series objects are dereferenced without checks, so both must be
        // non-null. Only the percentile information may be null.
        this.networkRequestTime = new MetricViewData(eumPerformanceDataAveraged.getNetworkRequestTime(), eumPerformanceData.getNetworkRequestTimeData());
        // A slot whose averaged value is 0 counts as empty. For example, a P0 value of 0 leaves
        // networkRequestTimeP0 null, while 85 builds it together with the P0 series.
        if (eumPerformanceDataAveraged.getNetworkRequestTimeP0() != null && eumPerformanceDataAveraged.getNetworkRequestTimeP0().getValue() > 0) {
            this.networkRequestTimeP0 = new MetricViewData(eumPerformanceDataAveraged.getNetworkRequestTimeP0(),eumPerformanceData.getNetworkRequestTimeDataP0());
        }

        if(eumPerformanceDataAveraged.getNetworkRequestTimeP1() != null && eumPerformanceDataAveraged.getNetworkRequestTimeP1().getValue() > 0) {
            this.networkRequestTimeP1 = new MetricViewData(eumPerformanceDataAveraged.getNetworkRequestTimeP1(), eumPerformanceData.getNetworkRequestTimeDataP1());
        }

        if (eumPerformanceDataAveraged.getNetworkRequestTimeP2() != null && eumPerformanceDataAveraged.getNetworkRequestTimeP2().getValue() > 0) {
            this.networkRequestTimeP2 = new MetricViewData(eumPerformanceDataAveraged.getNetworkRequestTimeP2(), eumPerformanceData.getNetworkRequestTimeDataP2());
        }

        if ( eumPerformanceDataAveraged.getNetworkRequestTimeP3() != null && eumPerformanceDataAveraged.getNetworkRequestTimeP3().getValue() > 0) {
            this.networkRequestTimeP3 = new MetricViewData(eumPerformanceDataAveraged.getNetworkRequestTimeP3(), eumPerformanceData.getNetworkRequestTimeDataP3());
        }
        // Unlike the percentiles, server time is always built, even when its metric id is -1. That
        // id is what the correlation check below reads.
        this.totalServerTime = new MetricViewData(eumPerformanceDataAveraged.getApplicationServerTime(), eumPerformanceData.getApplicationServerTimeData());
        this.requestsPerMin = new MetricViewData(eumPerformanceDataAveraged.getRequestsPerMinute(), eumPerformanceData.getRequestsPerMinuteData());
        if (eumPercentileInformation != null) {
            this.percentiles = eumPercentileInformation.getPercentiles();
        }
        // The total is the summed value over the window, so a metric value whose sum is 1200 gives
        // a total of 1200. A null value gives -1 instead, which keeps it distinct from a real
        // count of zero.
        if (eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue() != null) {
            this.totalNumOfRequests = new MetricViewData(eumPerformanceDataAveraged.getRequestsPerMinute().getMetricId(), eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue().getSum(), "", null);
        } else {
            this.totalNumOfRequests = new MetricViewData(eumPerformanceDataAveraged.getRequestsPerMinute().getMetricId(), -1, "", null);
        }
        // The error rate and error total follow the same pattern as requests: the rate keeps its
        // series, and the total keeps only the summed value or -1.
        this.httpErrorsPerMin = new MetricViewData(eumPerformanceDataAveraged.getHttpErrors(), eumPerformanceData.getHttpErrorsData());

        if (eumPerformanceDataAveraged.getHttpErrors().getMetricValue() != null) {
            this.totalNumHttpErrors = new MetricViewData(eumPerformanceDataAveraged.getHttpErrors().getMetricId(), eumPerformanceDataAveraged.getHttpErrors().getMetricValue().getSum(), "", null);
        } else {
            this.totalNumHttpErrors = new MetricViewData(eumPerformanceDataAveraged.getHttpErrors().getMetricId(), -1, "", null);
        }

        // Network errors repeat the HTTP error pattern: a rate with its series, then a summed
        // total built from the same averaged metric.
        this.networkErrorsPerMin = new MetricViewData(eumPerformanceDataAveraged.getNetworkErrors(), eumPerformanceData.getNetworkErrorsData());

        if (eumPerformanceDataAveraged.getNetworkErrors().getMetricValue() != null) {
            this.totalNumNetworkErrors = new MetricViewData(eumPerformanceDataAveraged.getNetworkErrors().getMetricId(),  eumPerformanceDataAveraged.getNetworkErrors().getMetricValue().getSum(), "", null);
        } else {
            this.totalNumNetworkErrors = new MetricViewData(eumPerformanceDataAveraged.getNetworkErrors().getMetricId(),  -1, "", null);        }

        // Correlated when server time or related BTs exist and there is request traffic
        hasServerAgentCorrelation = ((eumPerformanceDataAveraged.getApplicationServerTime().getMetricId() != -1) ||
                (this.eumPageRelatedBusinessTransactionData.size() > 0)) &&
                ((eumPerformanceDataAveraged.getRequestsPerMinute().getValue() > 0) || (eumPerformanceDataAveraged.getNetworkRequestTime().getValue() > 0));

    }


    /**
     * Returns the same map the constructor or the setter received, not a copy.
     */
    public HashMap<Long, EUMPageRelatedBusinessTransactionData> getEumPageRelatedBusinessTransactionData() {
        return eumPageRelatedBusinessTransactionData;
    }

    /**
     * Replacing the map does not recompute hasServerAgentCorrelation, which keeps the value
     * derived from the constructor's map.
     */
    public void setEumPageRelatedBusinessTransactionData(HashMap<Long, EUMPageRelatedBusinessTransactionData> eumPageRelatedBusinessTransactionData) {
        this.eumPageRelatedBusinessTransactionData = eumPageRelatedBusinessTransactionData;
    }

    public MetricViewData getNetworkRequestTime() {
        return networkRequestTime;
    }

    public void setNetworkRequestTime(MetricViewData networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    public MetricViewData getTotalServerTime() {
        return totalServerTime;
    }

    public void setTotalServerTime(MetricViewData totalServerTime) {
        this.totalServerTime = totalServerTime;
    }

    public MetricViewData getTotalNumOfRequests() {
        return totalNumOfRequests;
    }

    /**
     * A total set here skips the sum-or-minus-one derivation, so the caller decides what the value
     * means.
     */
    public void setTotalNumOfRequests(MetricViewData totalNumOfRequests) {
        this.totalNumOfRequests = totalNumOfRequests;
    }

    public MetricViewData getRequestsPerMin() {
        return requestsPerMin;
    }

    public void setRequestsPerMin(MetricViewData requestsPerMin) {
        this.requestsPerMin = requestsPerMin;
    }

    public MetricViewData getTotalNumHttpErrors() {
        return totalNumHttpErrors;
    }

    public void setTotalNumHttpErrors(MetricViewData totalNumHttpErrors) {
        this.totalNumHttpErrors = totalNumHttpErrors;
    }

    public MetricViewData getHttpErrorsPerMin() {
        return httpErrorsPerMin;
    }

    public void setHttpErrorsPerMin(MetricViewData httpErrorsPerMin) {
        this.httpErrorsPerMin = httpErrorsPerMin;
    }

    public MetricViewData getTotalNumNetworkErrors() {
        return totalNumNetworkErrors;
    }

    public void setTotalNumNetworkErrors(MetricViewData totalNumNetworkErrors) {
        this.totalNumNetworkErrors = totalNumNetworkErrors;
    }

    public MetricViewData getNetworkErrorsPerMin() {
        return networkErrorsPerMin;
    }

    public void setNetworkErrorsPerMin(MetricViewData networkErrorsPerMin) {
        this.networkErrorsPerMin = networkErrorsPerMin;
    }

    /**
     * Returns the stored flag and does no recomputation.
     */
    public boolean isHasServerAgentCorrelation() {
        return hasServerAgentCorrelation;
    }

    /**
     * Overwrites the constructor's derived flag without any checks.
     */
    public void setHasServerAgentCorrelation(boolean hasServerAgentCorrelation) {
        this.hasServerAgentCorrelation = hasServerAgentCorrelation;
    }

    /**
     * Null when the constructor found no positive averaged P0 value. The same holds for P1 to P3
     * below.
     */
    public MetricViewData getNetworkRequestTimeP0() {
        return networkRequestTimeP0;
    }

    public void setNetworkRequestTimeP0(MetricViewData networkRequestTimeP0) {
        this.networkRequestTimeP0 = networkRequestTimeP0;
    }

    public MetricViewData getNetworkRequestTimeP1() {
        return networkRequestTimeP1;
    }

    public void setNetworkRequestTimeP1(MetricViewData networkRequestTimeP1) {
        this.networkRequestTimeP1 = networkRequestTimeP1;
    }

    public MetricViewData getNetworkRequestTimeP2() {
        return networkRequestTimeP2;
    }

    public void setNetworkRequestTimeP2(MetricViewData networkRequestTimeP2) {
        this.networkRequestTimeP2 = networkRequestTimeP2;
    }

    public MetricViewData getNetworkRequestTimeP3() {
        return networkRequestTimeP3;
    }

    public void setNetworkRequestTimeP3(MetricViewData networkRequestTimeP3) {
        this.networkRequestTimeP3 = networkRequestTimeP3;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public double[] getPercentiles() {
        return percentiles;
    }

    public void setPercentiles(double[] percentiles) {
        this.percentiles = percentiles;
    }

    public PerformanceState getPerformanceState() {
        return performanceState;
    }

    /**
     * The constructor also calls this to store its performance state.
     */
    public void setPerformanceState(PerformanceState performanceState) {
        this.performanceState = performanceState;
    }
}
