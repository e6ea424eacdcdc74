/*
 * Exposes REST endpoints under rcaUiService that let the UI start a root cause analysis run and
 * poll for its outcome. startRcaRequest hands the request body and the current servlet request to
 * the RcaSessionHandler obtained from the Guice injector, and returns a session guid. The client
 * then passes that guid to getRcaResult, which returns null until a result exists. For a
 * successful result, the names of each correlated metric and of the anchor metric are replaced by
 * metric tree paths from the metric browser service before the result is returned. A private
 * helper builds a randomized successful result that it returns only on some calls.
 */
package com.appdynamics.ui.controllerWeb.services.common.rca;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ActionStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataHelper;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.rca.CorrelatedMetricData;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceRequest;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.rca.RcaSessionHandler;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Random;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@Path("rcaUiService")

/**
 * Interacts with the rest API exposed for RCA
 */
@UiCodeGen
public class RootCauseAnalysisUiService extends AUiService {
    private static Logger logger = Logger.getLogger(RootCauseAnalysisUiService.class.getName());
    
    /**
     * Injected by JAX-RS for the current call and forwarded to the session handler when a run is
     * started.
     */
    @Context
    private HttpServletRequest servletRequest;
    
    @GET
    @Path("getControllerTime")
    @Produces(MediaType.APPLICATION_JSON)
    public long getControllerTime() throws ServerException {
        // Returns the server-side time from ClockUtils as a bare JSON number.
        return ClockUtils.getCurrentTime();
    }

    /**
     * This method connects to the rca service to start a correlation analysis request
     * 
     * @param request
     * @return the session guid for the request
     * @throws ServerException 
     */
    @POST
    @Path("startRca")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String startRcaRequest(RcaServiceRequest request) throws ServerException {
        return getRcaSessionManager().sendRequest(request, servletRequest);
    }


    /**
     * This method connects to the rca service to get the result of a request
     * If the result is not ready yet, it returns null to the caller 
     * 
     * @param sessionGuid
     * @return result of the request
     * @throws ServerException 
     */
    @GET
    @Path("getRcaResult")
    @Produces(MediaType.APPLICATION_JSON)
    public RcaServiceResult getRcaResult(@QueryParam("sessionGuid") String sessionGuid) throws ServerException {
        //get result from RCA service
        final RcaServiceResult result = getRcaSessionManager().getResult(sessionGuid);
        
        // Set metric path names for correlation metrics and anchor metric
        // only for successful result 
        if(result != null && result.getResponseStatus() == ActionStatus.SUCCESS) {
            // Get metric path name for correlation metrics
            if (result.getCorrelatedMetrics() != null) {
                // The new array holds the same element objects as the result's array, so the
                // renaming below changes those objects in place; the array is written back after
                // the loop.
                CorrelatedMetricData correlatedMetric;
                final CorrelatedMetricData[] correlatedMetrics = new CorrelatedMetricData[result.getCorrelatedMetrics().length];
                for (int i = 0; i < correlatedMetrics.length; i++) {
                    correlatedMetric = result.getCorrelatedMetrics()[i];
                    correlatedMetrics[i] = correlatedMetric;
                    // A failed lookup is logged and the metric keeps its original name, so one bad
                    // metric does not fail the whole response.
                    try {
                        final String metricPath = getUIServiceLocator().getMetricBrowserUiService()
                                .getMetricTreePathForMetric(correlatedMetric.getMetricData().getMetricId(), correlatedMetric.getEntityType(),
                                        correlatedMetric.getEntityId());
                        // A null path leaves the name the RCA service supplied.
                        if (metricPath != null) {
                            correlatedMetric.getMetricData().setMetricName(metricPath);
                        }
                    } catch (Exception ex) {
                        logger.warning("Exception while getting the metric path name for correlation metric: "
                                + correlatedMetric.getMetricData().getMetricName() + "\n" + ex);
                    }
                }
                result.setCorrelatedMetrics(correlatedMetrics);
            }
            
            // Get metric path name for anchor metric
            if (result.getAnchorMetric() != null) {
                // The anchor metric is renamed in place and set back on the result as the same
                // object.
                MetricData anchorMetric = result.getAnchorMetric(); 
                try {
                    final String anchorMetricPath = getUIServiceLocator().getMetricBrowserUiService()
                            .getMetricTreePathForMetric(anchorMetric.getMetricId(), result.getAnchorEntityType(), result.getAnchorEntityId());
                    if(anchorMetricPath != null) {
                        anchorMetric.setMetricName(anchorMetricPath);
                    }
                } catch (Exception ex) {
                    logger.warning("Exception while getting the metric path name for anchor metric " + ex);
                }
                result.setAnchorMetric(anchorMetric);
            }
        }
        
        return result;
    }
    
    /**
     * Looked up from the Guice injector on each call instead of being stored in a field.
     */
    private RcaSessionHandler getRcaSessionManager() {
        return AdInjector.getGuiceClass(RcaSessionHandler.class);
    }
    
    /**
     * Async get RCA result
     * for testing purpose
     * @param sessionGuid
     * @return
     */
    private RcaServiceResult getFakeSuccessRcaResult(String sessionGuid) {
        // Math.random() lies in [0, 1), so this gives an int from 0 to 100; for example, 0.347
        // times 100 is 34.7, which rounds up to 35.
        int randomInt = (int) Math.ceil(Math.random() * 100);
    		
        // simulate async get rca result
        if(randomInt % 5 != 0) { 
    		// Only multiples of 5 pass, so 35 goes on to build a result while 37 returns null, as
    		// if the run were still in progress; about one call in five yields a result.
    		return null;
        } 
    	
        // Fake a successful RCA result
        RcaServiceResult result = new RcaServiceResult();
        result.setSessionGuid(sessionGuid);
        result.setResponseStatus(ActionStatus.SUCCESS);
        result.setServerException("");
        
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        // A window of the last 240 minutes (four hours), shared by the anchor metric and all
        // correlated metrics.
        timeRangeSpecifier.setDurationInMinutes(240);
        
        result.setAnchorEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        result.setAnchorEntityId(10L);
        // Anchor metric id 1540 on node entity 10, which matches the Node_10 segment in its path
        // name.
        MetricData fakeAnchorMetric = randomizeMetricDataTimeslices(MetricDataHelper.getFakeMetricData(1540L, timeRangeSpecifier));
        fakeAnchorMetric.setMetricName("Overall Application Performance|Tier_5|Individual Nodes|Node_10|Calls per Minute");
        result.setAnchorMetric(fakeAnchorMetric);
        
        // Six correlated metrics; for i from 0 to 5 the entity ids run 5 to 10 and the metric ids
        // 10 to 15, so i=0 gives entity 5 and metric 10, named ...|Node_5|Metric.
        CorrelatedMetricData[] fakeMetricData = new CorrelatedMetricData[6];
        for(int i = 0; i < fakeMetricData.length; i++) {
            CorrelatedMetricData metric = new CorrelatedMetricData();
            metric.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
            metric.setEntityId(i + 5);
            // A fresh Random on each pass gives a probability in [0, 1).
            metric.setProbability(new Random().nextDouble());
            
            MetricData fakeMetric = randomizeMetricDataTimeslices(MetricDataHelper.getFakeMetricData(i + 10, timeRangeSpecifier));
            fakeMetric.setMetricName("Overall Application Performance|Tier|Individual Nodes|Node_" + String.valueOf(metric.getEntityId()) + "|Metric");
            metric.setMetricData(fakeMetric);
            
            fakeMetricData[i] = metric;
        }
        result.setCorrelatedMetrics(fakeMetricData);
        
        return result;
    }
    
    /**
     * randomized holds the same timeslice objects as original, so the values of the passed-in
     * MetricData are changed in place and the same instance is returned.
     */
    private MetricData randomizeMetricDataTimeslices(MetricData metricData) {
        MetricDataTimeslice[] original = metricData.getDataTimeslices();
        MetricDataTimeslice[] randomized = new MetricDataTimeslice[original.length];
        for(int i = 0; i < randomized.length; i++) {

            randomized[i] = original[i];
            // The offset is a random long's absolute value taken modulo 500; for example, a value
            // of 100 and a draw of 1234 give 1234 % 500 = 234, so the new value is 334.
            randomized[i].getMetricValue().setValue(original[i].getMetricValue().getValue() + Math.abs(new Random().nextLong()) % 500);
        }
        
        metricData.setDataTimeslices(randomized);
        return metricData; 
    }
}
