/*
 * Serves the license module REST endpoints for one account: it lists the known module types with
 * links, reads and writes a module's properties, and reports license usage over a time window.
 * Each public endpoint first runs the inherited permission check for license administration, then
 * delegates to a public Internal method that does the work without that check, which tests can
 * call directly. On read, a stored account module passes through a per-type Mapper into property
 * entities and then into name/value pairs; writes take the same path in reverse. Usage requests
 * may redirect legacy agent names or switch to another account by id, and both usage endpoints end
 * in getLicenseUsage.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.licensing.LicenseModuleProperty;
import com.appdynamics.licensing.db.LicenseModulePropertiesFactory;
import com.appdynamics.licensing.mappers.Mapper;
import com.appdynamics.licensing.mappers.Mappers;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseConsumerType;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;
import org.joda.time.format.ISODateTimeFormat;
import org.owasp.esapi.ESAPI;

@Interceptors(GuiceInterceptor.class)
public class LicenseModuleResource extends Resource {

    private static Logger logger = Logger.getLogger(LicenseModuleResource.class.getName());

    /**
     * Account whose modules and usage are served; every Internal method reads its id, and usage
     * calls may replace that id with a queried account's id for that request only.
     */
    private final AccountSummary account;

    public LicenseModuleResource(AccountSummary account) {
        this.account = account;
    }

    /**
     * Test constructor that also sets the permissionsManager field inherited from Resource, which
     * the one-argument constructor does not set.
     */
    @VisibleForTesting
    public LicenseModuleResource(IPermissionsManagerInternal permissionsManager, AccountSummary account) {
        this.permissionsManager = permissionsManager;
        this.account = account;
    }

    @GET
    @Produces("application/vnd.appd.cntrl+json;v=1")
    public Response getModules(@Context UriInfo uri, @Context SecurityContext ctx) throws ServerException {
        // The same check, with the ACCOUNT type and entity id 0, guards every endpoint here. The
        // Internal methods skip it, so any new caller of an Internal method must run the check
        // first.
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.ACCOUNT, 0, PermissionAction.ADMINISTER_LICENSE);
        return getModulesInternal(uri);
    }

    @VisibleForTesting
    public Response getModulesInternal(UriInfo uri) {
        RestAPI.License.Builder licenseBuilder = RestAPI.License.newBuilder();

        for (LicenseModuleType licenseModuleType : LicenseModuleType.values()) {
            RestAPI.LicenseModule.Builder licenseModuleBuilder = RestAPI.LicenseModule.newBuilder();
            licenseModuleBuilder.setName(licenseModuleType.getName());
            licenseModuleBuilder.addLinks(RestAPI.Link.newBuilder().setName("usages").setHref(UriBuilder.fromPath(uri.getAbsolutePath().toString()).segment(licenseModuleType.getName(), "usages").build().toString()));
            licenseModuleBuilder.addLinks(RestAPI.Link.newBuilder().setName("properties").setHref(UriBuilder.fromPath(uri.getAbsolutePath().toString()).segment(licenseModuleType.getName(), "properties").build().toString()));
            licenseBuilder.addModules(licenseModuleBuilder.build());
        }
        licenseBuilder.addLinks(RestAPI.Link.newBuilder().setName("usages").setHref(UriBuilder.fromPath(uri.getAbsolutePath().toString()).segment("usages").build().toString()));
        return Response.ok(licenseBuilder.build()).build();
    }

    @GET
    @Produces("application/vnd.appd.cntrl+json;v=1")
    @Path("{licenseModule}/properties")
    public Response getProperties(@PathParam("licenseModule") String licenseModuleType, @Context LicenseModules licenseModules, @Context Mappers mappers, @Context SecurityContext ctx, @Context UriInfo uri) throws ServerException, URISyntaxException {
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.ACCOUNT, 0, PermissionAction.ADMINISTER_LICENSE);
        return getPropertiesInternal(licenseModuleType, licenseModules, mappers, uri);
    }

    @VisibleForTesting
    public Response getPropertiesInternal(String licenseModuleType, LicenseModules licenseModules, Mappers mappers, UriInfo uri) throws ServerException, URISyntaxException {

        // The redirect runs before name validation, so the two legacy names get a 303 to the
        // renamed module whatever isValidName says of them.
        Response redirectedResponse = handleLegacyEUMLinks(licenseModuleType, uri);
        if (redirectedResponse != null) {
            return redirectedResponse;
        }
        if (!LicenseModuleType.isValidName(licenseModuleType)) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
        LicenseModuleType moduleType = LicenseModuleType.fromName(licenseModuleType);

        // The lookup key is the enum constant name, not the URL name passed in. A module that is
        // not present yields 404 rather than an exception.
        Optional<AccountLicenseModule> licenseModule = licenseModules.get(account.getId(), moduleType.name());
        if (!licenseModule.isPresent()) {
            // The caller's text is HTML-encoded before it is echoed back in the body.
            return Response.status(Response.Status.NOT_FOUND).entity("No such License Module:" + ESAPI.encoder().encodeForHTML(licenseModuleType)).build();
        }

        // The Mapper for this module type turns the stored module into property entities, which
        // the factory reduces to name/value pairs. The response carries only these properties,
        // without the module name or links.
        Mapper mapper = mappers.get(moduleType);
        List<LicenseModulePropertyEntity> propertyEntities = mapper.map(account.getId(), licenseModule.get());
        Collection<NameValuePair> properties = LicenseModulePropertiesFactory.fromProperties(propertyEntities);

        RestAPI.LicenseModule.Builder builder = RestAPI.LicenseModule.newBuilder();
        for (NameValuePair moduleProperty : properties) {
            RestAPI.NameValuePair.Builder nameValueBuilder = RestAPI.NameValuePair.newBuilder();
            nameValueBuilder.setName(moduleProperty.getName());
            nameValueBuilder.setValue(moduleProperty.getValue());
            builder.addProperties(nameValueBuilder.build());
        }
        return Response.ok(builder.build()).build();
    }

    @PUT
    @Path("{licenseModule}/properties")
    public Response setProperties(@PathParam("licenseModule") String licenseModuleName, RestAPI.LicenseModule licenseModule, @Context LicenseModules licenseModules, @Context Mappers mappers, @Context SecurityContext ctx) throws ServerException {
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.ACCOUNT, 0, PermissionAction.ADMINISTER_LICENSE);
        return setPropertiesInternal(licenseModuleName, licenseModule, licenseModules, mappers);
    }

    @VisibleForTesting
    public Response setPropertiesInternal(String licenseModuleName, RestAPI.LicenseModule licenseModule, LicenseModules licenseModules, Mappers mappers) throws ServerException {

        try {
            if (!LicenseModuleType.isValidName(licenseModuleName)) {
                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid license module name.").build();
            }

            LicenseModuleType moduleType = LicenseModuleType.fromName(licenseModuleName);
            Collection<NameValuePair> properties = fromProto(licenseModule);
            List<LicenseModulePropertyEntity> propertyEntities =
                    LicenseModulePropertiesFactory.createProperties(account.getId(), moduleType.name(), properties);
            Mapper mapper = mappers.get(moduleType);
            AccountLicenseModule licenseModuleToPersist = mapper.unMap(propertyEntities);
            licenseModules.createOrUpdate(account.getId(), licenseModuleToPersist);
        } catch (IllegalArgumentException | IllegalObjectStateException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }

        return Response.ok().build();
    }

    @GET
    @Produces("application/vnd.appd.cntrl+json;v=1")
    @Path("{licenseModule}/usages")
    public Response getAgentLicenseUsage(@QueryParam("startdate") String startDateInIsoFormat,
                                         @QueryParam("enddate") String endDateInIsoFormat,
                                         @QueryParam("showfiveminutesresolution") boolean showFiveMinutesResolution,
                                         @QueryParam("useaccountid") long queriedAccountId,
                                         @PathParam("licenseModule") String licenseModuleName,
                                         @Context SecurityContext ctx,
                                         @Context IAccountManager accountManager,
                                         @Context ILicenseUsageManagerInternal licenseUsageManager,
                                         @Context UriInfo uri) throws ServerException, URISyntaxException {

        checkPermissionForEitherSystemOrPermissionOwner(EntityType.ACCOUNT, 0, PermissionAction.ADMINISTER_LICENSE);
        return getAgentLicenseUsageInternal(startDateInIsoFormat, endDateInIsoFormat, showFiveMinutesResolution, queriedAccountId, licenseModuleName, accountManager, licenseUsageManager, uri);
    }

    @VisibleForTesting
    public Response getAgentLicenseUsageInternal(String startDateInIsoFormat,
                                                 String endDateInIsoFormat,
                                                 boolean showFiveMinutesResolution,
                                                 long queriedAccountId,
                                                 String licenseModuleName,
                                                 IAccountManager accountManager,
                                                 ILicenseUsageManagerInternal licenseUsageManager,
                                                 UriInfo uri) throws ServerException, URISyntaxException {
        long accountIdToUse = this.account.getId();

        Response redirectedResponse = handleLegacyEUMLinks(licenseModuleName, uri);
        if (redirectedResponse != null) {
            return redirectedResponse;
        }
        if (queriedAccountId != 0) {
            AccountSummary accountToUse = getAccountById(accountManager, queriedAccountId);
            accountIdToUse = accountToUse.getId();
        }
        return getLicenseUsage(accountIdToUse, licenseModuleName, startDateInIsoFormat, endDateInIsoFormat, showFiveMinutesResolution, licenseUsageManager);
    }

    @GET
    @Path("usages")
    @Produces("application/vnd.appd.cntrl+json;v=1")
    public Response getEntireLicenseUsage(@QueryParam("licensemodule") String licenseModuleName,
                                          @QueryParam("startdate") String startDateInIsoFormat,
                                          @QueryParam("enddate") String endDateInIsoFormat,
                                          @QueryParam("showfiveminutesresolution") boolean showFiveMinutesResolution,
                                          @QueryParam("useaccountid") long queriedAccountId,
                                          @Context SecurityContext ctx,
                                          @Context IAccountManager accountManager,
                                          @Context ILicenseUsageManagerInternal licenseUsageManager) throws ServerException {
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.ACCOUNT, 0, PermissionAction.ADMINISTER_LICENSE);
        return getEntireLicenseUsageInternal(licenseModuleName, startDateInIsoFormat, endDateInIsoFormat, showFiveMinutesResolution, queriedAccountId, accountManager, licenseUsageManager);
    }

    @VisibleForTesting
    public Response getEntireLicenseUsageInternal(String licenseModuleName,
                                                  String startDateInIsoFormat,
                                                  String endDateInIsoFormat,
                                                  boolean showFiveMinutesResolution,
                                                  long queriedAccountId,
                                                  IAccountManager accountManager,
                                                  ILicenseUsageManagerInternal licenseUsageManager) throws ServerException {

        long accountIdToUse = this.account.getId();
        if (queriedAccountId != 0) {
            AccountSummary accountToUse = getAccountById(accountManager, queriedAccountId);
            accountIdToUse = accountToUse.getId();
        }
        return getLicenseUsage(accountIdToUse, licenseModuleName, startDateInIsoFormat, endDateInIsoFormat, showFiveMinutesResolution, licenseUsageManager);
    }

    /**
     * Core of both usage endpoints. A non-empty module name must be valid or the request fails
     * with 400, while an empty or null name means all consumer types. The dates take effect only
     * when both are given, and a parse error in either gives 400.
     */
    private Response getLicenseUsage(long accountId,
                                     String licenseModuleName,
                                     String startDateInIsoFormat,
                                     String endDateInIsoFormat,
                                     boolean showFiveMinutesResolution,
                                     ILicenseUsageManagerInternal licenseUsageManager) {
        if (StringUtils.isNotEmpty(licenseModuleName) && !LicenseModuleType.isValidName(licenseModuleName)) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }

        // Zero marks an unset bound. If either bound is still zero after parsing, including when
        // only one date was supplied, the window falls back to the last day.
        long startDate = 0;
        long endDate = 0;
        try {
            if (StringUtils.isNotEmpty(startDateInIsoFormat) && StringUtils.isNotEmpty(endDateInIsoFormat)) {
                startDate = convertIsoDateToMillis(startDateInIsoFormat);
                endDate = convertIsoDateToMillis(endDateInIsoFormat);
            }
        } catch (Exception e) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }

        if (startDate == 0 || endDate == 0) {
            endDate = ClockUtils.getCurrentTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the default window ends at the current clock
            // time and starts exactly one day earlier; the product fits in an int.
            startDate = endDate - 24 * 60 * 60 * 1000;
        }
        logger.log(Level.INFO, String.format("Invoking the rest api with startdate %d (%s) , enddate %d (%s) and agenttype %s", startDate, startDateInIsoFormat, endDate, endDateInIsoFormat, licenseModuleName));
        RestAPI.LicenseUsages.Builder usagesBuilder = RestAPI.LicenseUsages.newBuilder();
        // The name is converted to the constants-package LicenseModuleType, a different type from
        // the one validated above, and this converted value is what the usage manager receives. It
        // stays null when no module was named, and that branch never uses it.
        com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseUsageModule = StringUtils.isNotEmpty(licenseModuleName) ? com.fenvetra.ee.controller.api.constants.LicenseModuleType.fromLicenseModuleTypeName(licenseModuleName) : null;
        // With no module named, the manager is queried once per consumer type, skipping TOTAL, and
        // all results are appended to one response in enum order. Five-minute rows and hourly
        // aggregated rows go through different builders.
        if (StringUtils.isEmpty(licenseModuleName)) {
            if (showFiveMinutesResolution) {
                for (LicenseConsumerType licenseConsumerType : LicenseConsumerType.values()) {
                    if (licenseConsumerType != LicenseConsumerType.TOTAL) {
                        List<LicenseUsage> entityList = Arrays.asList(licenseUsageManager.getUsageForFiveMinuteResolution(accountId, startDate, endDate, licenseConsumerType.name()));
                        for (LicenseUsage licenseUsage : entityList) {
                            usagesBuilder.addUsages(RestApiUtils.createLicenseUsageBuilder(licenseUsage));
                        }
                    }
                }

            } else {
                for (LicenseConsumerType licenseConsumerType : LicenseConsumerType.values()) {
                    if (licenseConsumerType != LicenseConsumerType.TOTAL) {
                        List<AggregatedLicenseUsage> entityList = Arrays.asList(licenseUsageManager.getUsageForHourlyResolution(accountId, startDate, endDate, licenseConsumerType.name()));
                        for (AggregatedLicenseUsage licenseUsage : entityList) {
                            usagesBuilder.addUsages(RestApiUtils.createAggregatedLicenseUsageBuilder(licenseUsage));
                        }
                    }
                }
            }
        } else {
            if (showFiveMinutesResolution) {
                List<LicenseUsage> entityList = licenseUsageManager.getUsageForFiveMinuteResolution(accountId, startDate, endDate, licenseUsageModule);
                for (LicenseUsage licenseUsage : entityList) {
                    usagesBuilder.addUsages(RestApiUtils.createLicenseUsageBuilder(licenseUsage));
                }
            } else {
                List<AggregatedLicenseUsage> entityList = licenseUsageManager.getUsageForHourlyResolution(accountId, startDate, endDate, licenseUsageModule);
                for (AggregatedLicenseUsage licenseUsage : entityList) {
                    usagesBuilder.addUsages(RestApiUtils.createAggregatedLicenseUsageBuilder(licenseUsage));
                }
            }
        }
        return Response.ok(usagesBuilder.build()).build();
    }

    /**
     * Returns a 303 See Other to the same request URI, with web-eum-agent replaced by the
     * BROWSER_RUM name and mobile-eum-agent by the MOBILE_RUM name, query string included. Returns
     * null when the name is neither, which callers take as the signal to carry on. The replacement
     * is plain text over the whole URI, so any other occurrence of those strings is rewritten too.
     */
    private Response handleLegacyEUMLinks(String licenseModuleName, UriInfo uri) throws URISyntaxException {
        if ("web-eum-agent".equals(licenseModuleName) || "mobile-eum-agent".equals(licenseModuleName)) {
            String requestUri = uri.getRequestUri().toString();
            requestUri = requestUri.replace("web-eum-agent", LicenseModuleType.BROWSER_RUM.getName());
            requestUri = requestUri.replace("mobile-eum-agent", LicenseModuleType.MOBILE_RUM.getName());
            return Response.seeOther(new URI(requestUri)).build();
        }
        return null;
    }

    private long convertIsoDateToMillis(String isoDate) {
        // Parses with Joda into epoch millis. The format has no fractional seconds, so input
        // carrying them fails to parse, and getLicenseUsage turns that failure into 400.
        return ISODateTimeFormat.dateTimeNoMillis().parseDateTime(isoDate).getMillis();
    }

    /**
     * Checks each incoming pair: the name must map to a LicenseModuleProperty and the value must
     * parse for that property; otherwise it throws IllegalObjectStateException quoting the
     * offending text. The parsed value is discarded, and each result pair keeps the raw name and
     * value strings in request order, duplicates included. An empty property list gives an empty
     * collection.
     */
    public static Collection<NameValuePair> fromProto(RestAPI.LicenseModule licenseModule) throws IllegalObjectStateException {
        Collection<NameValuePair> properties = new ArrayList<>();
        for (RestAPI.NameValuePair nameValuePair : licenseModule.getPropertiesList()) {
            LicenseModuleProperty moduleProperty;
            try {
                moduleProperty = LicenseModuleProperty.fromPropertyName(nameValuePair.getName());
            } catch (IllegalArgumentException e) {
                throw new IllegalObjectStateException("Invalid property type:" + nameValuePair.getName());
            }
            try {
                moduleProperty.parseValue(nameValuePair.getValue());
            } catch (IllegalArgumentException e) {
                throw new IllegalObjectStateException("Invalid property value:" + nameValuePair.getValue() + " for property:" + nameValuePair.getName());
            }
            properties.add(new NameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
        }
        return properties;
    }


}
