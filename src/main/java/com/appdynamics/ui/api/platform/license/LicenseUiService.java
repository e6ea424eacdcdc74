/*
 * Declares three GET routes under license for the current account's EUM usage, its license
 * properties and a unified EUM usage trend between two times. Each declares a bare Exception, so
 * callers get no narrower error type.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("license")
@UiCodeGen
public interface LicenseUiService {
    @GET
    @Path("accountEUM")
    @Produces(MediaType.APPLICATION_JSON)
    EUMLicenseUsageUI getCurrentAccountEUMLicenseUsage() throws Exception;

    @GET
    @Path("accountLicenseProperties")
    @Produces(MediaType.APPLICATION_JSON)
    LicensePropertiesUI getAllLicenseModuleProperties() throws Exception;

    /**
     * startTime and endTime are primitive longs, so JAX-RS passes 0 for either one missing from
     * the query string.
     */
    @GET
    @Path("unifiedEUMAccountTrend")
    @Produces(MediaType.APPLICATION_JSON)
    List<UiUnifiedEumLicenseUsageTrend> getCurrentAccountUnifiedEumLicenseUsageTrendData(@QueryParam("startTime") long startTime, @QueryParam("endTime") long endTime) throws Exception;

}
