/*
 * Serves the license-rule screens over JAX-RS, passing rule edits to a license rule resource and
 * usage queries to a license usage resource reached through the UI service locator. Writes
 * (create, update, delete) each call the resource and then log an audit message. Usage reads first
 * turn a BEFORE_NOW range into explicit start and end times. They then pick five-minute data when
 * the range starts within the last day and hourly data otherwise, and reshape the results into
 * [epoch millis, units] points, summary maps or view beans. Module properties combine stored
 * license modules, account usage summaries and EUM usage, scaling analytics peaks by fixed
 * divisors.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.controller.mds.license.LicenseUsageResourceBridge;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseRuleEntitlementDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;
import com.appdynamics.ui.api.platform.license.AccountUsageViewData;
import com.appdynamics.ui.api.platform.license.ApmLicenseRuleDetailViewData;
import com.appdynamics.ui.api.platform.license.Application;
import com.appdynamics.ui.api.platform.license.LicensePropertiesUI;
import com.appdynamics.ui.api.platform.license.LicensePropertiesViewData;
import com.appdynamics.ui.api.platform.license.LicenseRuleDetailViewData;
import com.appdynamics.ui.api.platform.license.LicenseRuleUiService;
import com.appdynamics.ui.api.platform.license.Machine;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * REST endpoints under the "licenseRule" path; the class keeps no instance state, so every request
 * builds its own data from the resources obtained through getUIServiceLocator().
 */
@TSCodeGen(exclude = true)
@Path("licenseRule")
public class LicenseRuleUiServiceImpl extends AUiService implements LicenseRuleUiService {
    /**
     * Logs only the warning raised when EUM license terms cannot be updated in getEumLicenseUsage.
     */
    private static final Logger logger = Logger.getLogger(LicenseRuleUiServiceImpl.class.getName());
    /**
     * Bytes in a gibibyte, 1024^3 = 1073741824, held as a double so divisions by it keep
     * fractions.
     */
    static final double BYTE_TO_GIGABYTE_CONVERSION = 1024 * 1024 * 1024;
    /**
     * Divisor for the log analytics peak: 5 * 1073741824 = 5368709120, so a peak of 10737418240
     * units is shown as "2.0".
     */
    static final double LOG_ANALYTICS_UNIT_CONVERSION = 5 * BYTE_TO_GIGABYTE_CONVERSION;
    /**
     * Divisor for the transaction analytics peak, so 2500000 units is shown as "2.5".
     */
    static final double TRANSACTION_ANALYTICS_UNIT_CONVERSION = 1000000;
    /**
     * Divisor for the mobile analytics peak, which is filled from the EUM consumed mobile agents
     * count.
     */
    static final double MOBILE_ANALYTICS_UNIT_CONVERSION = 5000;
    /**
     * Divisor for the browser analytics peak, which is filled from the EUM consumed page views
     * count.
     */
    static final double BROWSER_ANALYTICS_UNIT_CONVERSION = 10000000;

    @Override
    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseRuleDto create(LicenseRuleDto licenseRule) throws ServerException {
        // The audit entry is written only after the resource call returns, so a failed create
        // leaves no audit record; the message uses the stored result's name and id, while the
        // entity name comes from the request.
        LicenseRuleDto result = getUIServiceLocator().getLicenseRuleResource().create(licenseRule);
        String message = "License rule [" + result.getName() + "] with id [" + result.getId() + "] has been created";
        logAuditMessage(EntityType.LICENSE_RULE,
                licenseRule.getName(), AuditAction.OBJECT_CREATED, message);
        return result;
    }

    @Override
    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseRuleDto update(LicenseRuleDto licenseRule) {
        // Goes through createOrUpdate, so a rule the resource does not yet hold may be created
        // here, though the audit action is still OBJECT_UPDATED.
        LicenseRuleDto result = getUIServiceLocator().getLicenseRuleResource().createOrUpdate(licenseRule);
        String message = "License rule [" + result.getName() + "] with id [" + result.getId() + "] has been updated";
        logAuditMessage(EntityType.LICENSE_RULE,
                licenseRule.getName(), AuditAction.OBJECT_UPDATED, message);
        return result;
    }

    @Override
    @GET
    @Path("delete/{licenseRuleId}")
    public void delete(@PathParam("licenseRuleId") String licenseRuleId) {
        // Deletion is exposed as a GET; the audit entry carries no entity name because only the id
        // is known, and it is skipped if the delete throws.
        getUIServiceLocator().getLicenseRuleResource().delete(licenseRuleId);
        String message = "License rule with id ["  + licenseRuleId + "] has been deleted";
        logAuditMessage(EntityType.LICENSE_RULE,
                null, AuditAction.OBJECT_DELETED, message);
    }

    @Override
    @GET
    @Path("getEntitlementList/{licenseRuleId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<LicenseModuleType, Integer> getTotalEntitlementsForOtherLicenseRules(@PathParam("licenseRuleId") String licenseRuleId) {
        // A malformed id makes UUID.fromString throw IllegalArgumentException before any resource
        // call.
        UUID uuid = UUID.fromString(licenseRuleId);
        List<LicenseRuleEntitlementDto> entitlementList = getUIServiceLocator().getLicenseRuleResource().getTotalEntitlementsForOtherLicenseRules(uuid);
        Map<LicenseModuleType, Integer> entitlementMap = new HashMap<>();
        // Each entitlement's module type string must match a LicenseModuleType constant name
        // exactly, or valueOf throws; if two entitlements share a type, the later one overwrites
        // the earlier in the map.
        for(LicenseRuleEntitlementDto entitlement:entitlementList){
            entitlementMap.put(LicenseModuleType.valueOf(entitlement.getLicenseModuleType()), entitlement.getNumberOfLicenses());
        }
        return entitlementMap;
    }

    @Override
    @GET
    @Path("getRuleById/{licenseRuleId}")
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseRuleDto getRuleById(@PathParam("licenseRuleId") String licenseRuleId) {
        return getUIServiceLocator().getLicenseRuleResource().getById(licenseRuleId);
    }

    @Override
    @POST
    @Path("getAllRulesSummary")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<LicenseRuleDto> getAllRulesSummary(TimeRangeSpecifier timeRangeSpecifier) {
        // Rules are loaded first and their peaks are filled in place from one summary call
        // covering all rules, keyed by rule UUID.
        List<LicenseRuleDto> licenseRules = getUIServiceLocator().getLicenseRuleResource().getAllSummary();
        Map<UUID, AggLicenseUsageDto> allRulesSummary = getAllUsageSummary(timeRangeSpecifier);
        for (LicenseRuleDto licenseRule : licenseRules) {
            // Null entries in the rule list are skipped but stay in the returned list; rules with
            // no usage entry keep whatever peak they already carried.
            if (licenseRule != null) {
                UUID uuid = UUID.fromString(licenseRule.getId());
                AggLicenseUsageDto aggLicenseUsageDto = allRulesSummary.get(uuid);
                if (aggLicenseUsageDto != null) {
                    // The long maximum is narrowed with intValue, so a peak above
                    // Integer.MAX_VALUE wraps around.
                    licenseRule.setPeakUsage(aggLicenseUsageDto.getMaxUnitsUsed().intValue());
                }
            }
        }
        return licenseRules;
    }

    @Override
    @POST
    @Path("cumulativeAccountUsageGraphData/{licenseModuleType}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Double[]> getCumulativeAccountUsageGraphData(TimeRangeSpecifier timeRangeSpecifier, @PathParam("licenseModuleType") com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType) {

        // Converted here so the start time used for the start-of-day window is concrete;
        // getAccountUsageGraphData then sees a non-BEFORE_NOW range and does not convert again.
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }

        List<Double[]> cummulativeAccountUsageGraphData = new ArrayList<>();

        // The cumulative value at the start of the requested range includes the usage from the start of that day
        // up to the range start, so that earlier part of the day is fetched separately and summed first.
        DateTime startOfDay = new DateTime(timeRangeSpecifier.getStartTime()).withTimeAtStartOfDay().withDurationAdded(TimeUnit.HOURS.toMillis(1), 1);
        DateTime specifiedStartTime = new DateTime(timeRangeSpecifier.getStartTime());
        if (specifiedStartTime.getMinuteOfHour() == 0) {
            // a start time on the hour's beginning is moved back to the previous hour
            specifiedStartTime = specifiedStartTime.minus((TimeUnit.HOURS.toMillis(1)));
        }
        // For a start of 14:30 the prefix window is 01:00 to 14:30; for a start of exactly 14:00
        // it becomes 01:00 to 13:00 because of the shift above.
        TimeRangeSpecifier startOfDayRangeSpecifier = new TimeRangeSpecifier(startOfDay.toDate(), specifiedStartTime.toDate());

        // Both fetches happen before the EUM check, so EUM types also pay for the prefix query
        // even though its result is then unused.
        List<Long[]> startOfDayUsageData = getAccountUsageGraphData(startOfDayRangeSpecifier, licenseModuleType);
        List<Long[]> accountUsageGraphData = getAccountUsageGraphData(timeRangeSpecifier, licenseModuleType);

        // EUM module types are returned as they are, without accumulation
        if (com.fenvetra.ee.controller.api.constants.LicenseModuleType.eumLicenseTypes().contains(licenseModuleType)) {
            for (Long[] dataPoint : accountUsageGraphData) {
                // Points are copied to Double pairs unchanged, so EUM curves show raw per-interval
                // usage rather than a running total.
                Double[] doubleDataPoint = new Double[]{(double) dataPoint[0], (double) dataPoint[1]};
                cummulativeAccountUsageGraphData.add(doubleDataPoint);
            }
            return cummulativeAccountUsageGraphData;
        }

        // Running total carried from the prefix window into the main series, so the first plotted
        // value already includes usage since the day's first hour.
        double usageAccummulator = 0;

        for (Long[] dataPoint : startOfDayUsageData) {
            // Only well-formed pairs with a usage value are summed; null or short points add
            // nothing to the total.
            if (dataPoint.length == 2 && dataPoint[1] != null) {
                double usage = dataPoint[1];
                if (licenseModuleType.equals(com.fenvetra.ee.controller.api.constants.LicenseModuleType.LOG_ANALYTICS)) {
                    // Log analytics usage arrives in bytes and is summed in gibibytes, so
                    // 2147483648 bytes adds 2.0.
                    usageAccummulator += (usage / BYTE_TO_GIGABYTE_CONVERSION);
                } else {
                    usageAccummulator += usage;
                }
            }
        }

        // UTC instant whose zone is kept by withMillis, so the hour test below is evaluated in UTC
        // regardless of the server zone.
        DateTime date = new DateTime(DateTimeZone.UTC);

        for (Long[] dataPoint : accountUsageGraphData) {
            if (dataPoint.length == 2 && dataPoint[1] != null) {
                // Example with hourly points at 00:00 (usage 4) and 01:00 (usage 3) UTC: the 01:00
                // point first emits (00:00:00.001, 0), then emits (01:00, 3) after adding its
                // usage.
                int hour = date.withMillis(dataPoint[0]).getHourOfDay();
                // the cumulative graph starts over with every new day (UTC hour 1)
                if (hour == 1) {
                    // resetting the usage accumulate for every new day
                    usageAccummulator = 0;
                    // a zero point one millisecond after the previous hour marks the start of the new day
                    double newDay = dataPoint[0] - (TimeUnit.HOURS.toMillis(1)) + TimeUnit.MILLISECONDS.toMillis(1);
                    // The extra zero point is emitted before the current usage is added, so the
                    // curve visibly drops to zero at the day boundary.
                    cummulativeAccountUsageGraphData.add(new Double[]{newDay, usageAccummulator});
                }
                double usage = dataPoint[1];
                if (licenseModuleType.equals(com.fenvetra.ee.controller.api.constants.LicenseModuleType.LOG_ANALYTICS)) {
                    usageAccummulator += (usage / BYTE_TO_GIGABYTE_CONVERSION);
                } else {
                    usageAccummulator += usage;
                }
            }
            // A point is emitted for every input entry, including ones that were skipped above;
            // those repeat the current total at their timestamp.
            Double[] cummulativeDataPoint = new Double[]{(double) dataPoint[0], usageAccummulator};
            cummulativeAccountUsageGraphData.add(cummulativeDataPoint);
        }

        return cummulativeAccountUsageGraphData;
    }

    @Override
    @POST
    @Path("getAccountUsageGraphData/{licenseModuleType}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Long[]> getAccountUsageGraphData(TimeRangeSpecifier timeRangeSpecifier, @PathParam("licenseModuleType") com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType) {

        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }

        // Both times are epoch milliseconds; a start more than 24 hours ago switches to hourly
        // data.
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();

        boolean isMoreThanOneDayAgo = isMoreThanOneDayAgo(startTime);
        String usageType = licenseModuleType.getName();

        List<Long[]> accountUsageGraphData = new ArrayList<>();

        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();

        // Five-minute data is used only for recent ranges of modules other than log and
        // transaction analytics; those two always read hourly data, whatever the range.
        if (!isMoreThanOneDayAgo && !(licenseModuleType.equals(com.fenvetra.ee.controller.api.constants.LicenseModuleType.LOG_ANALYTICS) || licenseModuleType.equals(com.fenvetra.ee.controller.api.constants.LicenseModuleType.TRANSACTION_ANALYTICS))) {
            // Passes null where the rule-level methods pass a rule id; five-minute points carry
            // the units used in that interval.
            List<LicenseUsageDto> accountUsage = licenseUsageResource.getFiveMinAccountUsage(null, usageType, startTime, endTime);
            for (LicenseUsageDto licenseUsageDto : accountUsage) {
                // getTsMin is a timestamp in minutes; it is turned into milliseconds for the
                // graph.
                Long[] graphPoint = new Long[]{getTimeInMilliSeconds(licenseUsageDto.getTsMin()), licenseUsageDto.getUnitsUsed()};
                accountUsageGraphData.add(graphPoint);
            }
        } else {
            // Hourly points carry the maximum units used in the hour, so both branches yield
            // [millis, units] pairs of the same shape.
            List<AggLicenseUsageDto> accountUsage = licenseUsageResource.getHourAccountUsage(null, usageType, startTime, endTime);
            for (AggLicenseUsageDto aggLicenseUsageDto : accountUsage) {
                Long[] graphPoint = new Long[]{getTimeInMilliSeconds(aggLicenseUsageDto.getTsMin()), aggLicenseUsageDto.getMaxUnitsUsed()};
                accountUsageGraphData.add(graphPoint);
            }
        }
        return accountUsageGraphData;
    }

    /*
     * Returns the account usage graph data for each agent type; every graph point is a Long[]
     * holding the point's time and the license usage.
     */
    @Override
    @POST
    @Path("getUnifiedAccountUsageViewData")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<AccountUsageViewData> getUnifiedAccountUsageViewData(TimeRangeSpecifier timeRangeSpecifier) {
        // agent module types that have usage per account
        final com.fenvetra.ee.controller.api.constants.LicenseModuleType[] licenseModuleTypes = {
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.JAVA,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.DOT_NET,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_SDK,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_WEB_SERVER,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PHP,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NODEJS,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PYTHON,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.WMB_AGENT,
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.GOLANG_SDK
        };
        // One graph query per module type, nine in all, each choosing its own five-minute or
        // hourly source; results keep the array order.
        List<AccountUsageViewData> unifiedAccountViewData = new ArrayList<>();
        for (final com.fenvetra.ee.controller.api.constants.LicenseModuleType licenseModuleType : licenseModuleTypes) {
            List<Long[]> graphData = getAccountUsageGraphData(timeRangeSpecifier, licenseModuleType);
            unifiedAccountViewData.add(new AccountUsageViewData(licenseModuleType, graphData));
        }
        return unifiedAccountViewData;
    }

    @Override
    @POST
    @Path("getIndividualLicenseRuleDetailViewData/{licenseRuleId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseRuleDetailViewData[] getIndividualLicenseRuleDetailViewData(
            final TimeRangeSpecifier timeRangeSpecifier,
            @PathParam("licenseRuleId") String licenseRuleId) {
        // Names are passed in their upper-case constant form; getLicenseRuleDetailViewData matches
        // them against entitlement types as-is and against usage keys after lower-casing and
        // hyphenating.
        String[] licenseModuleTypes = new String[]{
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.JAVA.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.DOT_NET.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.MACHINE_AGENT.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_SDK.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_WEB_SERVER.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PHP.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NODEJS.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PYTHON.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.WMB_AGENT.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.GOLANG_SDK.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.SIM_MACHINE_AGENT.toString()
        };
        // Returns one view entry per listed type, in this order, even for types with no usage or
        // entitlement.
        return getLicenseRuleDetailViewData(timeRangeSpecifier, licenseRuleId, licenseModuleTypes);
    }

    @Override
    @POST
    @Path("getApmLicenseRuleDetailViewData/{licenseRuleId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ApmLicenseRuleDetailViewData getApmLicenseRuleDetailViewData(
            final TimeRangeSpecifier timeRangeSpecifier,
            @PathParam("licenseRuleId") String licenseRuleId) {
        ApmLicenseRuleDetailViewData apmLicenseRuleDetailViewData;
        final String[] apmLicenseModule = {
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.APM.toString()
        };
        final String[] nonApmlicenseModuleTypes = {
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.MACHINE_AGENT.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.SIM_MACHINE_AGENT.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NETVIZ.toString()
        };
        final String[] apmLicenseModuleTypes = {
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.JAVA.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.DOT_NET.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_SDK.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NATIVE_WEB_SERVER.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PHP.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.NODEJS.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.PYTHON.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.WMB_AGENT.toString(),
                com.fenvetra.ee.controller.api.constants.LicenseModuleType.GOLANG_SDK.toString()
        };
        apmLicenseRuleDetailViewData = new ApmLicenseRuleDetailViewData();
        // Three independent calls, each reloading the rule and its usage summary, so the three
        // sections may read slightly different data if usage changes between them.
        apmLicenseRuleDetailViewData.setApmModuleDetailViewData(getLicenseRuleDetailViewData(timeRangeSpecifier, licenseRuleId, apmLicenseModule));
        apmLicenseRuleDetailViewData.setNonApmModuleDetailViewData(getLicenseRuleDetailViewData(timeRangeSpecifier, licenseRuleId, nonApmlicenseModuleTypes));
        apmLicenseRuleDetailViewData.setApmStackGraphViewData(getLicenseRuleDetailViewData(timeRangeSpecifier, licenseRuleId, apmLicenseModuleTypes));
        return apmLicenseRuleDetailViewData;
    }

    @Override
    @GET
    @Path("getAllApplications")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Application> getAllApplications() throws IOException {
        Collection<Model.Application> appCollection = getUIServiceLocator().getApplicationResource().getAllActiveApmApplications();
        List<Application> applicationList = new ArrayList<>();
        for (Model.Application application : appCollection) {
            if (application != null) {
                // Null models are skipped; a model whose JSON cannot be bound to the bean throws
                // IOException and fails the whole request.
                applicationList.add(convertProtoToBean(Application.class, application));
            }
        }
        return applicationList;
    }

    @Override
    @GET
    @Path("getAllMachines")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Machine> getAllMachines() throws IOException {
        Collection<Model.Machine> machineCollection = getUIServiceLocator().getMachineResource().getAllActiveMachines();
        List<Machine> machineList = new ArrayList<>();
        for (Model.Machine machine : machineCollection) {
            if (machine != null) {
                // Same proto-to-JSON-to-bean conversion as for applications, with the same failure
                // behaviour.
                machineList.add(convertProtoToBean(Machine.class, machine));
            }
        }
        return machineList;
    }

    @Override
    @GET
    @Path("hasApmLicenseModule")
    @Produces(MediaType.APPLICATION_JSON)
    public boolean hasApmLicenseModule() {
        // Answers for the account the locator's license limit resource resolves; no range or rule
        // is involved.
        return getUIServiceLocator().getLicenseLimitResource().hasAccountApmLicenseModule();
    }

    @Override
    @POST
    @Path("getAllLicenseModuleProperties")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicensePropertiesUI getAllLicenseModuleProperties(TimeRangeSpecifier timeRangeSpecifier) throws ServerException{
        LicensePropertiesUI licensePropertiesUI = new LicensePropertiesUI();
        // The account id is needed to look up each stored license module by type name below.
        Account account = getUIServiceLocator().getAccountManager().getCurrentAccount();
        long accountId = account.getId();
        // Three usage sources are loaded once before the loop: the age-dependent summary for most
        // modules, an always-hourly summary for log and transaction analytics, and EUM usage,
        // which may be null.
        Map<String, AggLicenseUsageDto> aggLicenseUsageDtoMap = getAccountUsageSummary(timeRangeSpecifier);
        Map<String, AggLicenseUsageDto> analyticsUsageDtoMap = getHourlyAccountUsageSummary(timeRangeSpecifier);
        EUMLicenseUsageUI eumLicenseUsageUI = getEumLicenseUsage(timeRangeSpecifier);

        for (LicenseModuleType licenseModuleType : LicenseModuleType.values()){
            AggLicenseUsageDto aggLicenseUsageDto;
            // EUM module types get no properties object at all; every other type gets one, even
            // when no module is stored.
            if (!LicenseModuleType.eumLicenseTypes().contains(licenseModuleType)) {
                LicensePropertiesViewData properties = new LicensePropertiesViewData();
                Optional<AccountLicenseModule> licenseModule = getUIServiceLocator().getLicenseModules().get(accountId, licenseModuleType.name());
                // Without a stored module the properties keep their defaults, and only the peak
                // usage is filled.
                if (licenseModule.isPresent()) {
                    properties.setEdition(String.valueOf(licenseModule.get().getEdition()));
                    properties.setExpirationDate(String.valueOf(licenseModule.get().getExpirationDate()));
                    properties.setLicenseModel(String.valueOf(licenseModule.get().getLicenseModel()));
                    properties.setNumOfProvisionedLicense(String.valueOf(licenseModule.get().getNumberOfLicenses()));
                    properties.setMaxAllowedLicenses(String.valueOf(licenseModule.get().getMaxNumberOfLicenses()));
                    properties.setIsLicensed(String.valueOf(licenseModule.get().isLicensed()));
                    properties.setIsExpired(String.valueOf(licenseModule.get().isExpired(System.currentTimeMillis())));
                    // Retention period is set only for analytics module types.
                    if (LicenseModuleType.analyticsLicenseTypes().contains(licenseModuleType)) {
                        properties.setDataRetentionPeriod(String.valueOf(licenseModule.get().getDataRetentionPeriod()));
                    }
                }
                switch (licenseModuleType) {
                    case TRANSACTION_ANALYTICS:
                    case LOG_ANALYTICS:
                        // Hourly source matches getAccountUsageGraphData, which always reads
                        // hourly data for these two modules.
                        aggLicenseUsageDto = analyticsUsageDtoMap.get(licenseModuleType.getName());
                        break;
                    case MOBILE_ANALYTICS:
                    case BROWSER_ANALYTICS:
                        // The usage type is set so setLicensePropertiesPeakUsage can resolve the
                        // module and apply the matching divisor.
                        aggLicenseUsageDto = new AggLicenseUsageDto();
                        aggLicenseUsageDto.setUsageType(licenseModuleType.getName());
                        setAnalyticsEumLicenseUsages(eumLicenseUsageUI, licenseModule, aggLicenseUsageDto);
                        break;
                    default:
                        aggLicenseUsageDto =  aggLicenseUsageDtoMap.get(licenseModuleType.getName());
                }
                // A null usage entry is shown as peak "0".
                setLicensePropertiesPeakUsage(properties, aggLicenseUsageDto);
                // Module types not listed here are computed but not stored in the result.
                switch (licenseModuleType) {
                    case TRANSACTION_ANALYTICS:
                        licensePropertiesUI.setTransactionAnalyticsLicenseProperties(properties);
                        break;
                    case LOG_ANALYTICS:
                        licensePropertiesUI.setLogAnalyticsLicenseProperties(properties);
                        break;
                    case MOBILE_ANALYTICS:
                        licensePropertiesUI.setMobileAnalyticsLicenseProperties(properties);
                        break;
                    case BROWSER_ANALYTICS:
                        licensePropertiesUI.setBrowserAnalyticsLicenseProperties(properties);
                        break;
                    case JAVA:
                        licensePropertiesUI.setAppAgentLicenseProperties(properties);
                        break;
                    case DOT_NET:
                        licensePropertiesUI.setDotNetLicenseProperties(properties);
                        break;
                    case MACHINE_AGENT:
                        licensePropertiesUI.setMachineLicenseProperties(properties);
                        break;
                    case PHP:
                        licensePropertiesUI.setPhpLicenseProperties(properties);
                        break;
                    case NODEJS:
                        licensePropertiesUI.setNodeJsLicenseProperties(properties);
                        break;
                    case NATIVE_SDK:
                        licensePropertiesUI.setNativeSDKLicenseProperties(properties);
                        break;
                    case NATIVE_WEB_SERVER:
                        licensePropertiesUI.setNativeWebServerLicenseProperties(properties);
                        break;
                    case GOLANG_SDK:
                        licensePropertiesUI.setGolangSDKLicenseProperties(properties);
                        break;
                    case WMB_AGENT:
                        licensePropertiesUI.setWmbAgentLicenseProperties(properties);
                        break;
                    case PYTHON:
                        licensePropertiesUI.setPythonLicenseProperties(properties);
                        break;
                    case DATABASE:
                        licensePropertiesUI.setDbLicenseProperties(properties);
                        break;
                    case SIM_MACHINE_AGENT:
                        licensePropertiesUI.setSimAgentLicenseProperties(properties);
                        break;
                    case SERVICE_AVAIL_MON:
                        licensePropertiesUI.setServerAvailMonLicenseProperties(properties);
                        break;
                    case APM:
                        licensePropertiesUI.setApmLicenseProperties(properties);
                        break;
                    case NETVIZ:
                        licensePropertiesUI.setNetvizLicenseProperties(properties);
                        break;
                    default:
                        break;
                }
            }
        }
        return licensePropertiesUI;
    }


    @Override
    @POST
    @Path("getEumLicenseUsage")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public EUMLicenseUsageUI getEumLicenseUsage(TimeRangeSpecifier timeRangeSpecifier) throws ServerException{
        // Stays null when the account lacks an EUM account name or license key, or when the fetch
        // returns nothing; callers must accept a null result.
        EUMLicenseUsageUI licenseUsageUI = null;

        Account account = this.getCurrentAccount();
        if (account.getEumAccountName() != null && account.getEumCloudLicenseKey() != null) {
            Optional<EUMLicense> licenseAndUsage = getUIServiceLocator().getEUMCloudManager().fetchEUMLicenseUsageAndTermsForCurrentAccount();
            if (licenseAndUsage.isPresent()) {
                licenseUsageUI = new EUMLicenseUsageUI(licenseAndUsage.get());
                // Peaks come from the account usage summary for the same range and replace
                // whatever consumption the fetched license held.
                licenseUsageUI = setEumPeakUsage(licenseUsageUI, timeRangeSpecifier);
                // Failure to store the fetched terms is logged and ignored, so the usage already
                // built is still returned.
                try {
                    getUIServiceLocator().getEUMCloudManager().updateEUMLicenseModule(licenseAndUsage.get().terms, account.getId());
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Unable to update controller EUM license terms", e);
                }
            }
        }
        return licenseUsageUI;
    }

    @Override
    @POST
    @Path("getAccountUsageSummary")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, AggLicenseUsageDto> getAccountUsageSummary(TimeRangeSpecifier timeRangeSpecifier) {

        // The converted range is local to this call; the caller's specifier object is not
        // replaced.
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();
        boolean isMoreThanOneDayAgo = isMoreThanOneDayAgo(startTime);
        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();
        // Like the graph data, ranges starting within the last 24 hours read five-minute data;
        // summaries are keyed by usage type name.
        if (isMoreThanOneDayAgo) {
            return licenseUsageResource.getHourUsageSummary(null, startTime, endTime);
        } else {
            return licenseUsageResource.getFiveMinUsageSummary(null, startTime, endTime);
        }
    }

    @VisibleForTesting
    void setLicensePropertiesPeakUsage(LicensePropertiesViewData properties, AggLicenseUsageDto aggLicenseUsageDto) {
        // No usage for the module is shown as "0", not as an empty value.
        if (aggLicenseUsageDto == null) {
            properties.setPeakUsage("0");
            return;
        }
        // The usage type string is resolved back to a module type to pick the unit divisor; for
        // example, 5000 mobile agents under MOBILE_ANALYTICS becomes "1.0".
        switch (com.fenvetra.ee.controller.api.constants.LicenseModuleType.fromLicenseModuleTypeName(aggLicenseUsageDto.getUsageType())) {
            case LOG_ANALYTICS:
                properties.setPeakUsage(Double.toString((aggLicenseUsageDto.getMaxUnitsUsed() / LicenseRuleUiServiceImpl.LOG_ANALYTICS_UNIT_CONVERSION)));
                break;
            case TRANSACTION_ANALYTICS:
                properties.setPeakUsage(Double.toString(aggLicenseUsageDto.getMaxUnitsUsed() / LicenseRuleUiServiceImpl.TRANSACTION_ANALYTICS_UNIT_CONVERSION));
                break;
            case BROWSER_ANALYTICS:
                properties.setPeakUsage(Double.toString(aggLicenseUsageDto.getMaxUnitsUsed() / LicenseRuleUiServiceImpl.BROWSER_ANALYTICS_UNIT_CONVERSION));
                break;
            case MOBILE_ANALYTICS:
                properties.setPeakUsage(Double.toString(aggLicenseUsageDto.getMaxUnitsUsed() / LicenseRuleUiServiceImpl.MOBILE_ANALYTICS_UNIT_CONVERSION));
                break;
            default:
                // All other modules show the raw maximum as an integer string, such as "12".
                properties.setPeakUsage(Long.toString(aggLicenseUsageDto.getMaxUnitsUsed()));
        }
    }
    
    @VisibleForTesting
    void setAnalyticsEumLicenseUsages(EUMLicenseUsageUI eumLicenseUsageUI, Optional<AccountLicenseModule> licenseModule, AggLicenseUsageDto aggLicenseUsageDto) throws ServerException {
        // Usage is forced to zero when no module is stored or no EUM usage exists, so the peak
        // shows "0.0" after scaling, not "0".
        if (!licenseModule.isPresent() || eumLicenseUsageUI == null) {
            aggLicenseUsageDto.setMaxUnitsUsed((long) 0);
            return;
        }
        // The stored module type string decides which EUM counter is used; a module with zero
        // licenses reports zero usage even if the counter is positive.
        if (licenseModule.get().getType().equals("BROWSER_ANALYTICS")) {
            long usage = licenseModule.get().getNumberOfLicenses() == 0 ? 0 : eumLicenseUsageUI.getConsumedPageViews();
            aggLicenseUsageDto.setMaxUnitsUsed(usage);
        } else if (licenseModule.get().getType().equals("MOBILE_ANALYTICS")) {
            long usage = licenseModule.get().getNumberOfLicenses() == 0 ? 0 : eumLicenseUsageUI.getConsumedMobileAgents();
            aggLicenseUsageDto.setMaxUnitsUsed(usage);
        }
    }
    
    private Map<String, AggLicenseUsageDto> getHourlyAccountUsageSummary(TimeRangeSpecifier timeRangeSpecifier) {
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();
        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();
        // Always reads hourly data, whatever the range age; used for the log and transaction
        // analytics peaks.
        return licenseUsageResource.getHourUsageSummary(null, startTime, endTime);
    }

    private LicenseRuleDetailViewData[] getLicenseRuleDetailViewData(final TimeRangeSpecifier timeRangeSpecifier,
                                                                     String licenseRuleId, String[] licenseModuleTypes) {
        List<LicenseRuleDetailViewData> allLicenseRulesUsageGraphData = new ArrayList<>();
        // Parsed once and reused for both the summary and each per-type graph query.
        final UUID uuid = UUID.fromString(licenseRuleId);
        final Map<String, AggLicenseUsageDto> licenseRuleUsageSummary = getLicenseRuleUsageSummary(timeRangeSpecifier, uuid);
        // Reuses the public getRuleById, which loads the full rule including entitlements.
        final LicenseRuleDto licenseRule = getRuleById(licenseRuleId);
        Map<String, Integer> licenseLimitMap = new HashMap<>();
        Collection<LicenseRuleEntitlementDto> entitlements = licenseRule.getEntitlements();
        for (LicenseRuleEntitlementDto entitlement : entitlements) {
            // Entitlement limits are keyed by the module type's string form so they can be matched
            // against the upper-case names passed in; duplicates keep the last value.
            licenseLimitMap.put(entitlement.getLicenseModuleType().toString(), entitlement.getNumberOfLicenses());
        }
        for (String licenseModuleType : licenseModuleTypes) {
            List<Long[]> graphPoints = getLicenseRuleUsageGraphData(uuid, timeRangeSpecifier, licenseModuleType);
            // The summary map uses hyphenated lower-case keys, so "DOT_NET" is looked up as
            // "dot-net".
            AggLicenseUsageDto licenseUsageDto = licenseRuleUsageSummary.get(getLicenseUsageKeyFromString(licenseModuleType));
            LicenseRuleDetailViewData licenseRuleViewData = new LicenseRuleDetailViewData();
            // Peak and provisioned count stay at the bean defaults when the rule has no usage or
            // entitlement for this type.
            if (licenseUsageDto != null) {
                licenseRuleViewData.setPeakUsage(licenseUsageDto.getMaxUnitsUsed());
            }
            if (licenseLimitMap.get(licenseModuleType) != null) {
                licenseRuleViewData.setLicenseProvisioned((licenseLimitMap.get(licenseModuleType)));
            }
            licenseRuleViewData.setGraphPoints(graphPoints);
            licenseRuleViewData.setLicenseModuleType(licenseModuleType);
            allLicenseRulesUsageGraphData.add(licenseRuleViewData);
        }
        return allLicenseRulesUsageGraphData.toArray(new LicenseRuleDetailViewData[allLicenseRulesUsageGraphData.size()]);
    }

    private List<Long[]> getLicenseRuleUsageGraphData(UUID licenseRuleId, TimeRangeSpecifier timeRangeSpecifier, String licenseModuleType) {
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();
        boolean isMoreThanOneDayAgo = isMoreThanOneDayAgo(startTime);
        // Rule-level usage is keyed by the hyphenated lower-case form of the module type name.
        String usageType = getLicenseUsageKeyFromString(licenseModuleType);
        List<Long[]> licenseUsageGraphData = new ArrayList<>();
        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();
        // Unlike the account graph, no module is forced onto hourly data here; only the range's
        // age decides.
        if (isMoreThanOneDayAgo) {
            List<AggLicenseUsageDto> accountUsage = licenseUsageResource.getHourLicenseRuleUsage(licenseRuleId, usageType, startTime, endTime);
            for (AggLicenseUsageDto aggLicenseUsageDto : accountUsage) {
                Long[] graphPoint = new Long[]{getTimeInMilliSeconds(aggLicenseUsageDto.getTsMin()), aggLicenseUsageDto.getMaxUnitsUsed()};
                licenseUsageGraphData.add(graphPoint);
            }
        } else {
            List<LicenseUsageDto> accountUsage = licenseUsageResource.getFiveMinLicenseRuleUsage(licenseRuleId, usageType, startTime, endTime);
            for (LicenseUsageDto licenseUsageDto : accountUsage) {
                Long[] graphPoint = new Long[]{getTimeInMilliSeconds(licenseUsageDto.getTsMin()), licenseUsageDto.getUnitsUsed()};
                licenseUsageGraphData.add(graphPoint);
            }
        }
        return licenseUsageGraphData;
    }

    private Map<String, AggLicenseUsageDto> getLicenseRuleUsageSummary(TimeRangeSpecifier timeRangeSpecifier, UUID licenseRuleId) {
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();
        boolean isMoreThanOneDayAgo = isMoreThanOneDayAgo(startTime);
        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();
        if (isMoreThanOneDayAgo) {
            // Passes the rule id, where the account-level summary passes null.
            return licenseUsageResource.getHourUsageSummary(licenseRuleId, startTime, endTime);
        } else {
            return licenseUsageResource.getFiveMinUsageSummary(licenseRuleId, startTime, endTime);
        }
    }

    private EUMLicenseUsageUI setEumPeakUsage(EUMLicenseUsageUI licenseUsageUI, TimeRangeSpecifier timeRangeSpecifier) {
        // Fetches a second summary for the same range; whether it is five-minute or hourly depends
        // on the range age.
        final Map<String, AggLicenseUsageDto> aggLicenseUsageDtoMap = getAccountUsageSummary(timeRangeSpecifier);
        AggLicenseUsageDto browserRumAggLicenseUsageDto = aggLicenseUsageDtoMap.get(com.fenvetra.ee.controller.api.constants.LicenseModuleType.BROWSER_RUM.getName());
        if (browserRumAggLicenseUsageDto != null) {
            licenseUsageUI.setConsumedPageViews(browserRumAggLicenseUsageDto.getMaxUnitsUsed());
        } else {
            licenseUsageUI.setConsumedPageViews(0L);
        }
        AggLicenseUsageDto mobileRumAggLicenseUsageDto = aggLicenseUsageDtoMap.get(com.fenvetra.ee.controller.api.constants.LicenseModuleType.MOBILE_RUM.getName());
        if (mobileRumAggLicenseUsageDto != null) {
            licenseUsageUI.setConsumedMobileAgents(mobileRumAggLicenseUsageDto.getMaxUnitsUsed());
        } else {
            licenseUsageUI.setConsumedMobileAgents(0L);
        }
        AggLicenseUsageDto syntheticAggLicenseUsageDto = aggLicenseUsageDtoMap.get(com.fenvetra.ee.controller.api.constants.LicenseModuleType.SYNTHETIC.getName());
        if (syntheticAggLicenseUsageDto != null) {
            // Integer division truncates, so a synthetic maximum of 12 is stored as 2.
            licenseUsageUI.setConsumedSyntheticMeasurementUnits(syntheticAggLicenseUsageDto.getMaxUnitsUsed() / 5L);
        } else {
            licenseUsageUI.setConsumedSyntheticMeasurementUnits(0L);
        }
        return licenseUsageUI;
    }

    // all license module types has underscore as delimiter
    // for usage we use '-' as delimiter
    private String getLicenseUsageKeyFromString(String licenseModuleType) {
        // Example: "NATIVE_WEB_SERVER" becomes "native-web-server".
        return licenseModuleType.toLowerCase().replace("_", "-");
    }

    private boolean isMoreThanOneDayAgo(Long startTime) {
        long nowMillis = System.currentTimeMillis();
        // Strictly greater than 86400000 ms, so a start exactly 24 hours ago still counts as
        // recent and reads five-minute data.
        return (nowMillis - startTime) > TimeUnit.DAYS.toMillis(1);
    }

    // convert the minutes to milliseconds
    // used to show account usage graph, that takes data points in milliseconds
    private long getTimeInMilliSeconds(final long timeInMinutes) {
        // Example: 2 minutes gives 120 seconds and then 120000 ms; the long arithmetic avoids int
        // overflow for epoch-scale minute values.
        long timeInSeconds = 60L * timeInMinutes;
        return 1000L * timeInSeconds;
    }

    // fetch all summary of all the rules
    private Map<UUID, AggLicenseUsageDto> getAllUsageSummary(TimeRangeSpecifier timeRangeSpecifier) {
        if (timeRangeSpecifier.getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
            timeRangeSpecifier = TimeRangeUtil.convertBeforeNowToBetweenTime(timeRangeSpecifier);
        }
        final Long startTime = timeRangeSpecifier.getStartTime().getTime();
        final Long endTime = timeRangeSpecifier.getEndTime().getTime();
        boolean isMoreThanOneDayAgo = isMoreThanOneDayAgo(startTime);
        LicenseUsageResourceBridge licenseUsageResource = getUIServiceLocator().getLicenseUsageResource();
        if (isMoreThanOneDayAgo) {
            // Returns usage summaries of every rule keyed by rule UUID, which getAllRulesSummary
            // matches against each rule's id.
            return licenseUsageResource.getHourAllUsageSummary(startTime, endTime);
        } else {
            return licenseUsageResource.getFiveMinAllUsageSummary(startTime, endTime);
        }
    }

    // converts a protobuf model message to a bean through its JSON form
    private <T> T convertProtoToBean(Class<T> clazz, Message message) throws IOException {
        final String jsonString = JsonFormat.printToString(message);
        // A new ObjectMapper is created per call; by Jackson's default, a JSON field with no
        // matching bean property makes readValue throw.
        return new ObjectMapper().readValue(jsonString, clazz);
    }
}
