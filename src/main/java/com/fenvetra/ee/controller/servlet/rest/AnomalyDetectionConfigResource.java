/*
 * Reports over GET whether anomaly detection is on for an application, as a JSON boolean. The
 * result is true only when the configuration manager's global anomaly-detection switch is on and
 * the application's PI config status is 4. Dependencies come from the Guice injector in the public
 * constructor, or straight from the caller through the test constructor.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.pi.impl.util.AnomalyDetectionConfigUtil;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/config/anomalydetect")
public class AnomalyDetectionConfigResource {

    private final IConfigurationManagerInternal configMgr;
    private final AnomalyDetectionConfigUtil anomalyDetectionConfigUtil;

    public AnomalyDetectionConfigResource() {
        configMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
        anomalyDetectionConfigUtil = GuiceEJBInjectorHolder.getInjector().getInstance(AnomalyDetectionConfigUtil.class);
    }

    @VisibleForTesting
    protected AnomalyDetectionConfigResource(IConfigurationManagerInternal configMgr, AnomalyDetectionConfigUtil anomalyDetectionConfigUtil) {
        this.configMgr = configMgr;
        this.anomalyDetectionConfigUtil = anomalyDetectionConfigUtil;
    }

    @GET
    @Path("/{applicationId}/enabled")
    @Produces({"application/json"})
    public boolean getEnabled(@PathParam("applicationId") long appId) {
        return getEnabledInternal(appId);
    }

    @VisibleForTesting
    boolean getEnabledInternal(long appId) {
        // Short-circuits: when the global switch is off, the per-application status is never
        // fetched.
        return (configMgr.isAnomalyDetectionEnabled()) && isPiConfigured(appId);
    }

    // Only a PI config status of 4 counts as configured
    private boolean isPiConfigured(long appId) {
        return anomalyDetectionConfigUtil.getPiConfigStatus(appId) == 4;
    }
}
