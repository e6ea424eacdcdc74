/*
 * Runs asynchronous root cause analysis sessions: sendRequest tags a request with a fresh guid and
 * posts it through the connection client, executionComplete later turns the service's
 * machine-learning result into a UI result by fetching metric data, and getResult hands it out.
 * Results and failures share one bounded guid-keyed map, the only state between these calls, so a
 * caller polls getResult with the guid from sendRequest.
 */
package com.fenvetra.ee.controller.beans.manage.rca;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ActionStatus;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.rca.CorrelatedMetricData;
import com.fenvetra.ee.controller.api.dto.rca.MLCorrelatedMetricData;
import com.fenvetra.ee.controller.api.dto.rca.MLServiceResult;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceRequest;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.collections.bounded.SharedBoundedConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation that sends/receives results from a remote RCA service endpoint
 */
@Singleton
public class RcaSessionHandlerImpl implements RcaSessionHandler {
    private final static Logger logger = Logger.getLogger(RcaSessionHandlerImpl.class.getName());
    public static final String SUCCESS = "success";
    private final RcaConnectionClient client;
    /**
     * Written by handleFailure and processMLToUIResponse, emptied per guid by getResult.
     */
    private final Map<String, RcaServiceResult> guidToRcaServiceResult = new SharedBoundedConcurrentHashMap<String, RcaServiceResult>(20, 100);
    private final IMetricQueryManager metricQueryManagerBean;
    private final IUserAccountManager uAccountBean;
    private final UserTokenRetriever tokenRetriever;

    @Inject
    public RcaSessionHandlerImpl(RcaConnectionClient client, Context context, UserTokenRetriever tokenRetriever) {
        this.client = client;
        metricQueryManagerBean = context.getGlobalBeanInstance(IMetricQueryManager.class);
        uAccountBean = context.getGlobalBeanInstance(IUserAccountManager.class);
        this.tokenRetriever = tokenRetriever;
    }

    @Override
    public String sendRequest(RcaServiceRequest rcaServiceRequest, HttpServletRequest httpServletRequest) {
        // The guid is set on the request before sending so the reply can be matched to this
        // session, and is returned even when sending fails so the caller can still fetch the
        // failure result.
        String sessionGuid = UUID.randomUUID().toString();
        rcaServiceRequest.setSessionGuid(sessionGuid);

        try {
            rcaServiceRequest.setSaasUrl(getControllerURL(uAccountBean.getCurrentAccount().getControllerURL(),
                    httpServletRequest));
            rcaServiceRequest.setAuthToken(tokenRetriever.createUserTokenForCurrentUser());
            client.sendRequestToRca(rcaServiceRequest);
            logger.log(Level.FINE, "Sent request to rca");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to send message to RCA due to: " + e.getLocalizedMessage());
            handleFailure(sessionGuid, e.getMessage());
        }
        return sessionGuid;
    }

    @Override
    public RcaServiceResult getResult(String guid) {
        // Removes as it reads, so each result comes back once; null means nothing is stored for
        // that guid.
        return guidToRcaServiceResult.remove(guid);
    }

    @Override
    public void executionComplete(MLServiceResult result) {
        logger.log(Level.FINE, "Processing response from RCA");
        // A null status or any status other than "success" (case ignored) becomes a failure result
        // whose message is the status text itself.
        if (result.getStatus() == null || !result.getStatus().equalsIgnoreCase(SUCCESS)) {
            handleFailure(result.getSessionGuid(), result.getStatus());
            return;
        }

        // Transform from RCa syntax to UI syntax
        processMLToUIResponse(result);
    }

    private String getControllerURL(String controllerURL, HttpServletRequest request) {
        if(controllerURL != null) {
            return controllerURL;
        } else {
            return request.getScheme() + "://" + request.getServerName()
                    + ":" +request.getServerPort();
        }
    }

    private void handleFailure(String uuid, String localizedMessage) {
        RcaServiceResult rcaServiceResult = new RcaServiceResult();
        rcaServiceResult.setResponseStatus(ActionStatus.FAILURE);
        rcaServiceResult.setServerException(localizedMessage);
        // putIfAbsent keeps any result already stored for the guid, so a later failure never
        // replaces it.
        guidToRcaServiceResult.putIfAbsent(uuid, rcaServiceResult);
    }

    private void processMLToUIResponse(MLServiceResult result) {
        RcaServiceResult rcaServiceResult = new RcaServiceResult();
        rcaServiceResult.setResponseStatus(ActionStatus.SUCCESS);
        rcaServiceResult.setSessionGuid(result.getSessionGuid());

        // Because MetricIdentifier equality ignores metric id and probability, each key stands for
        // one reporter and entity type, and its list gathers every metric on that entity, so one
        // backend query per entity serves them all.
        Map<MetricIdentifier, List<MetricIdentifier>> typeEntityIdToMetric = new HashMap<MetricIdentifier, List<MetricIdentifier>>();

        // Built with a null probability; that absent probability is what marks the anchor in the
        // loop below.
        MetricIdentifier anchorMetricIdentifier = new MetricIdentifier(result.getAnchorMetricId(), null);
        rcaServiceResult.setAnchorEntityId(anchorMetricIdentifier.getReporterId());
        rcaServiceResult.setAnchorEntityType(anchorMetricIdentifier.getEntityType());

        List<MetricIdentifier> temp = new ArrayList<MetricIdentifier>();
        typeEntityIdToMetric.put(anchorMetricIdentifier, temp);
        temp.add(anchorMetricIdentifier);

        MLCorrelatedMetricData[] results = result.getResults();
        // Example: anchor "1-7-tier" with results "2-7-tier" and "3-8-tier" yields a key for
        // reporter 7 listing metrics 1 and 2 and one for reporter 8 listing metric 3, so two
        // queries follow.
        for(MLCorrelatedMetricData e : results) {
            MetricIdentifier metricIdentifier = new MetricIdentifier(e.getId(), e.getValue());
            if(!typeEntityIdToMetric.containsKey(metricIdentifier)) {
                typeEntityIdToMetric.put(metricIdentifier,
                        new ArrayList<MetricIdentifier>());
            }
            typeEntityIdToMetric.get(metricIdentifier).add(metricIdentifier);
        }

        TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
        timeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRange.setDurationInMinutes(240);

        List<CorrelatedMetricData> correlatedMetrics = new ArrayList<CorrelatedMetricData>();
        try {
            // HashMap iteration order is unspecified, so correlatedMetrics follows key iteration
            // rather than the order of the response's results.
            for(Map.Entry<MetricIdentifier, List<MetricIdentifier>> e : typeEntityIdToMetric.entrySet()) {
                MetricIdentifier key = e.getKey();
                List<MetricIdentifier> values = e.getValue();
                long[] metricIds = metricIdToArray(values);
                logger.log(Level.FINE, "Retrieving metrics from backend");
                // One reporter and one id array per call over the 240 minutes before now, so row 0
                // holds that entity's data and column i lines up with values.get(i), as
                // metricIdToArray keeps list order.
                MetricData[][] metricDatas = metricQueryManagerBean.getMetricDataEx(key.getEntityType(), new long[] {key.getReporterId()}, new long[][] {metricIds}, timeRange, false);

                for(int i = 0; i < values.size(); i++) {
                    MetricIdentifier metricIdentifier = values.get(i);
                    MetricData metricData = metricDatas[0][i];
                    // If probability is absent, it is the anchor metric
                    if(metricIdentifier.getProbability().isPresent()) {
                        CorrelatedMetricData correlatedMetricData = new CorrelatedMetricData();
                        correlatedMetricData.setEntityId(metricIdentifier.getReporterId());
                        correlatedMetricData.setEntityType(metricIdentifier.getEntityType());
                        correlatedMetricData.setProbability(metricIdentifier.getProbability().get());
                        correlatedMetricData.setMetricData(metricData);
                        correlatedMetrics.add(correlatedMetricData);
                    } else {
                        rcaServiceResult.setAnchorMetric(metricData);
                    }
                }

            }
        } catch (ServerException e) {
            // A failure on any entity abandons the whole response: nothing gathered so far is
            // stored, only a failure result for the session.
            handleFailure(rcaServiceResult.getSessionGuid(), e.getMessage());
            logger.log(Level.WARNING, "Unable to retrieve metrics"+ e.toString());
            return;
        }

        rcaServiceResult.setCorrelatedMetrics(correlatedMetrics.toArray(new CorrelatedMetricData[0]));

        // Plain put, unlike handleFailure, replaces any result already held for this guid.
        guidToRcaServiceResult.put(result.getSessionGuid(), rcaServiceResult);
    }

    /**
     * Copies metric ids into a primitive array in list order, the order the result columns are
     * matched against above.
     */
    private long[] metricIdToArray(List<MetricIdentifier> values) {
        ImmutableList.Builder<Long> builder = ImmutableList.builder();
        for(MetricIdentifier e : values) {
            builder.add(e.getMetricId());
        }

        return ArrayUtils.listToPrimitiveArray(builder.build());
    }
}
