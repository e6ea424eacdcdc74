/*
 * Declares the HTTP routes under licenseRule for creating, updating, deleting and reading license
 * rules, and for fetching account license usage, graph rows, applications and machines. Most reads
 * are POSTs whose JSON body is a TimeRangeSpecifier. Any rule id or module type travels in the
 * path instead. The interface holds no state and puts no order on calls.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.ui.codegen.annotations.ModuleImport;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.codegen.annotations.UiServiceOptions;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("licenseRule")
@UiServiceOptions(moduleImports = @ModuleImport(importName = "Model", file = "model"))
public interface LicenseRuleUiService {
    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    LicenseRuleDto create(LicenseRuleDto licenseRule) throws ServerException;

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    LicenseRuleDto update(LicenseRuleDto licenseRule);

    /**
     * Deletion is routed as a GET with the rule id in the path, and the void return sends no
     * response body.
     */
    @GET
    @Path("delete/{licenseRuleId}")
    void delete(@PathParam("licenseRuleId") String licenseRuleId);

    /**
     * The path segment getEntitlementList differs from the method name, so clients must call that
     * path. The result maps the dto LicenseModuleType, the imported one, to Integer counts.
     */
    @GET
    @Path("getEntitlementList/{licenseRuleId}")
    @Produces(MediaType.APPLICATION_JSON)
    Map<LicenseModuleType, Integer> getTotalEntitlementsForOtherLicenseRules(@PathParam("licenseRuleId") String licenseRuleId);

    @GET
    @Path("getRuleById/{licenseRuleId}")
    @Produces(MediaType.APPLICATION_JSON)
    LicenseRuleDto getRuleById(@PathParam("licenseRuleId") String licenseRuleId);

    /**
     * The time range is read from the JSON body, so clients must POST it even though nothing is
     * written.
     */
    @POST
    @Path("getAllRulesSummary")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<LicenseRuleDto> getAllRulesSummary(TimeRangeSpecifier timeRange);

    /**
     * This route and the next take the controller constants LicenseModuleType, written out in full
     * because the imported LicenseModuleType is the dto enum. The path text must match one of that
     * enum's constant names or the parameter cannot be converted. Each row is a Double array.
     */
    @POST
    @Path("cumulativeAccountUsageGraphData/{licenseModuleType}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<Double[]> getCumulativeAccountUsageGraphData(TimeRangeSpecifier timeRange, @PathParam("licenseModuleType") com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType);

    /**
     * Same inputs as the cumulative route, but each row is an array of Long rather than Double.
     */
    @POST
    @Path("getAccountUsageGraphData/{licenseModuleType}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<Long[]> getAccountUsageGraphData(TimeRangeSpecifier timeRange, @PathParam("licenseModuleType") com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType);

    @POST
    @Path("getUnifiedAccountUsageViewData")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<AccountUsageViewData> getUnifiedAccountUsageViewData(TimeRangeSpecifier timeRange);

    @POST
    @Path("getIndividualLicenseRuleDetailViewData/{licenseRuleId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    LicenseRuleDetailViewData[] getIndividualLicenseRuleDetailViewData(TimeRangeSpecifier timeRange, @PathParam("licenseRuleId") String licenseRuleId);

    @POST
    @Path("getApmLicenseRuleDetailViewData/{licenseRuleId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    ApmLicenseRuleDetailViewData getApmLicenseRuleDetailViewData(TimeRangeSpecifier timeRange, @PathParam("licenseRuleId") String licenseRuleId);

    @GET
    @Path("getAllApplications")
    @Produces(MediaType.APPLICATION_JSON)
    List<Application> getAllApplications() throws IOException;

    @GET
    @Path("getAllMachines")
    @Produces(MediaType.APPLICATION_JSON)
    List<Machine> getAllMachines() throws IOException;

    @GET
    @Path("hasApmLicenseModule")
    @Produces(MediaType.APPLICATION_JSON)
    boolean hasApmLicenseModule();

    /**
     * Takes the time range under the name tr. The accountLicenseProperties route in
     * LicenseUiService returns the same LicensePropertiesUI with no time range at all.
     */
    @POST
    @Path("getAllLicenseModuleProperties")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    LicensePropertiesUI getAllLicenseModuleProperties(TimeRangeSpecifier tr) throws ServerException;
    
    @POST
    @Path("getEumLicenseUsage")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    EUMLicenseUsageUI getEumLicenseUsage(TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Results are keyed by String rather than by either LicenseModuleType enum.
     */
    @POST
    @Path("getAccountUsageSummary")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    Map<String, AggLicenseUsageDto> getAccountUsageSummary(TimeRangeSpecifier timeRange);

}
