/*
 * Gathers per-application configuration from several monitoring services and returns it as Config
 * records trimmed to each ConfigType's columns, or streams it as a JSON array. getServiceConfigs
 * routes on ServiceType to one private getter per service; each getter switches on ConfigType,
 * fetches DTOs from an injected manager or service and hands them to ServiceConfigHelper.
 * exportServiceConfigs checks the application id, then calls getServiceConfigs once for every
 * config type the service declares and writes each result as a ServiceConfigExport element. The
 * bean is stateless; its only shared state is the static mapper and the constants.
 */
package com.fenvetra.ee.controller.beans.sps;

import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.sim.controller.biz.securityPrivacy.ISamSecurityPrivacyManager;
import com.appdynamics.sim.controller.biz.securityPrivacy.ISamTargetHttpWrapper;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IServiceConfigManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsLogSourceConfigManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.config.xml.ServiceConfigExportResult;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IServiceConfigManager.class, IServiceConfigManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
@AS3CodeGen(
        exclude = true
)
public class ServiceConfigManagerBean implements IServiceConfigManagerInternal {

    // Delimiters for building the export array by hand, so each element goes to the writer as soon
    // as it is serialized.
    private static final String JSON_ARRAY_START = "[";
    private static final String JSON_ARRAY_END = "]";
    private static final String JSON_ELEMENT_SPLITTER = ",";

    // Uses the same null-skipping setting as the helper's mapper and serializes each
    // ServiceConfigExport element.
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigManagerBean.class);

    // Formatted with the service type first and then the config type.
    private static final String UNSUPPORTED_OPERATION_MESSAGE = "ServiceType: %s and ConfigType: %s are not supported.";
    // Labels passed to addCustomName so that the single DB security record and the two EUM
    // settings records can be told apart.
    private static final String DB_MON_REMOVE_LITERALS = "Remove literals from the queries";
    private static final String EUM_BROWSER_CONFIG = "Browser Config";
    private static final String EUM_MOBILE_CONFIG = "Mobile Config";

    //region dependency injection
    @EJB
    private IDataGathererConfigManagerInternal dataGatherMgr;

    // Supplies the agent-specific information points for an application.
    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointGathererConfigManagerInternal;

    @EJB
    private IAgentManagerInternal agentManagerInternal;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManagerInternal;

    @Inject
    private BtService btService;

    // Source of log analytics source rules, which are read with no application id.
    @EJB
    private IAnalyticsLogSourceConfigManager analyticsLogSourceConfigManager;

    @Inject
    private IPermissionsManager permissionsManager;

    @EJB
    private IApplicationManagerInternal applicationManagerInternal;

    @EJB
    private IAccountManagerInternal accountManagerInternal;

    // Provides both the DB monitoring property store and the collector config store.
    @Inject
    private IDBMonService dbMonService;

    // Supplies the EUM events client that reads custom-data field definitions.
    @Inject
    private IAnalyticsClientProvider analyticsClientProvider;

    // Source of SIM HTTP targets; the lookup takes no application id.
    @Inject
    private ISamSecurityPrivacyManager samSecurityPrivacyManager;
    // endregion

    @Override
    public List<Config> getServiceConfigs(final ServiceType serviceType, ConfigType configType, long applicationId, long start, long limit) throws ServerException {
        logger.debug("getServiceConfigs for {} and {}", serviceType, configType);

        // Only APM, ANALYTICS and EUM pass applicationId on; the DB_MON and SIM getters take only
        // the config type. A null or unlisted service type falls through to the
        // UnsupportedOperationException.
        if (ServiceType.APM == serviceType) {
            return getApmServiceConfigs(serviceType, configType, applicationId);
        } else if (ServiceType.ANALYTICS == serviceType) {
            return getAnalyticsServiceConfigs(serviceType, configType, applicationId);
        } else if (ServiceType.EUM == serviceType) {
            return getEumServiceConfigs(serviceType, configType, applicationId);
        } else if (ServiceType.DB_MON == serviceType) {
            return getDbmonServiceConfigs(configType);
        } else if (ServiceType.SIM == serviceType) {
            return getSimServiceConfigs(configType);
        } else {
            throw new UnsupportedOperationException(String.format("ServiceType: %s is not supported.", serviceType));
        }
    }

    @Override
    public boolean isServiceConfigViewable() throws ServerException {
        // True only if the caller holds VIEW_SECURITY_PRIVACY on the account entity, as decided by
        // permissionsManager.
        return permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.VIEW_SECURITY_PRIVACY, false);
    }

    @Override
    public ServiceConfigExportResult exportServiceConfigs(final ServiceType serviceType, long applicationId, long start, long limit, final FileWriter writer) throws ServerException {
        // Returned on every path; exceptions become a failed result and do not propagate to the
        // caller.
        ServiceConfigExportResult result = new ServiceConfigExportResult();
        try {
            // Runs before anything is written, so an invalid id leaves the writer untouched and
            // the outer catch marks the export failed; getServiceConfigs does no id check of its
            // own, so this is the only id check on the export path.
            isAppIdValid(serviceType, applicationId);

            final List<ConfigType> configTypes = serviceType.getConfigTypes();
            // A service with no declared config types returns at once with nothing written, not
            // even empty brackets, and nothing is set on the result here.
            if (configTypes == null || configTypes.isEmpty()) {
                return result;
            }

            boolean serviceHasData = false;

            writer.write(JSON_ARRAY_START);

            // Each config type is fetched and serialized on its own; a failure is logged and
            // skipped so the remaining types still run. Example: for types A, B and C where B
            // throws, the output is the A and C elements separated by one comma, and success is
            // set.
            for (final ConfigType configType : configTypes) {
                try {
                    List<Config> configs = getServiceConfigs(serviceType, configType, applicationId, start, limit);
                    ServiceConfigExport serviceConfig = new ServiceConfigExport(serviceType, configType, applicationId, configs);
                    // Serializing before any write means a type that fails at this step leaves no
                    // partial element in the output.
                    String results = OBJECT_MAPPER.writeValueAsString(serviceConfig);
                    // separate from the previous element only once one has been written
                    if (serviceHasData) {
                        writer.write(JSON_ELEMENT_SPLITTER);
                        writer.flush();
                    }
                    writer.write(results);
                    serviceHasData = true;
                } catch (Exception e) {
                    logger.warn("ID000502 Unable to retrieve configuration data of {} for {} service. Error message: {}", configType, serviceType, e.getMessage());
                }
            }
            // The array is always closed once opened, so if every type fails the output is exactly
            // the two brackets with nothing between them.
            writer.write(JSON_ARRAY_END);
            writer.flush();

            // Success needs at least one written element; if every type failed, the empty array is
            // still written but the result reports failure.
            if (serviceHasData) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.appendError("Error exporting service configuration. Errors received retrieving all config types for service type " + serviceType);
            }
        } catch (Exception ex) {
            // Reached for an invalid application id or a writer error outside the per-type loop;
            // anything already written stays in the writer, which this method flushes but never
            // closes, so closing it is left to the caller.
            result.setSuccess(false);
            result.appendError("Error exporting service configuration");
            logger.warn("Exception: " + ex.getMessage() + " while exporting serviceType: " + serviceType);
        }
        return result;
    }

    private List<Config> getApmServiceConfigs(final ServiceType serviceType, ConfigType configType, long applicationId) throws ServerException {
        logger.debug("getApmServiceConfigs for configType= {} ", configType);
        // Config types with no case here throw UnsupportedOperationException, and a null
        // configType makes the enum switch throw NullPointerException.
        switch (configType) {
            case HTTP_REQUEST:
                HTTPRequestDataGathererConfig[] httpRequestDataGathererConfigs = dataGatherMgr.getAllApmHTTPRequestDataGathererConfigs(applicationId);
                return ServiceConfigHelper.getConfigs(httpRequestDataGathererConfigs, configType);
            case METHOD_INVOCATION:
                POJODataGathererConfig[] pojoDataGathererConfigs = dataGatherMgr.getAllApmPOJODataGathererConfigs(applicationId);
                return ServiceConfigHelper.getConfigs(pojoDataGathererConfigs, configType);
            case INFORMATION_POINTS:
                AgentSpecificInfoPointGathererConfig[] infoPointGathererConfigs = infoPointGathererConfigManagerInternal.getAllInfoPointGathererConfigsForApplication(applicationId);
                return ServiceConfigHelper.getConfigs(infoPointGathererConfigs, configType);
            case AGENTS_METADATA_DEFAULT_CONFIG:
                // Always two entries, the Java agent first and the .NET agent second; an agent
                // with no stored configuration adds a Config built with no arguments, so the list
                // still holds two entries.
                List<Config> agentMetadata = new ArrayList<>();
                Config javaAgent = getAgentMetadataDefaultConfig(applicationId, configType, AgentType.APP_AGENT);
                Config dotNetAgent = getAgentMetadataDefaultConfig(applicationId, configType, AgentType.DOT_NET_APP_AGENT);
                agentMetadata.add(javaAgent);
                agentMetadata.add(dotNetAgent);
                return agentMetadata;
            case AGENTS_LOGGING_SESSION:
                ContextualLoggingSession[] contextualLoggingSessions = applicationComponentManagerInternal.getContextualLoggingSessions(applicationId);
                return ServiceConfigHelper.getConfigs(contextualLoggingSessions, configType);
            default:
                throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, serviceType, configType));
        }
    }

    private Config getAgentMetadataDefaultConfig(long applicationId, final ConfigType configType, final AgentType agentType) throws ServerException {
        // Looks up the agent configuration keyed by this application's entity and the given agent
        // type.
        AgentConfiguration appAgent = agentManagerInternal.getAgentConfiguration(new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, applicationId), agentType), false);
        // The bare Config keeps the caller's two-entry order and gets no custom name.
        if (appAgent == null) {
            return new Config();
        }
        Config javaAppAgent = ServiceConfigHelper.getConfig(appAgent, configType);
        // Tags the record with the enum constant name, for example APP_AGENT or DOT_NET_APP_AGENT.
        javaAppAgent.addCustomName(agentType.name());
        return javaAppAgent;
    }

    private List<Config> getAnalyticsServiceConfigs(final ServiceType serviceType, ConfigType configType, long applicationId) throws ServerException {
        logger.debug("getAnalyticsServiceConfigs for configType= {}", configType);
        switch (configType) {
            case HTTP_REQUEST:
                HTTPRequestDataGathererConfig[] httpRequestDataGathererConfigs = dataGatherMgr.getAllAnalyticsHTTPRequestDataGathererConfigs(applicationId);
                return ServiceConfigHelper.getConfigs(httpRequestDataGathererConfigs, configType);
            case METHOD_INVOCATION:
                POJODataGathererConfig[] pojoDataGathererConfigs = dataGatherMgr.getAllAnalyticsPOJODataGathererConfigs(applicationId);
                return ServiceConfigHelper.getConfigs(pojoDataGathererConfigs, configType);
            case SQL_DATA_COLLECTOR:
                SQLDataGathererConfig[] sqlDataGathererConfigs = dataGatherMgr.getAllAnalyticsSQLDataGathererConfigs(applicationId);
                return ServiceConfigHelper.getConfigs(sqlDataGathererConfigs, configType);
            case GUID_INJECTION:
                // Returns only the business transactions that have log GUID injection enabled.
                ABusinessTransactionObject[] businessTransactionObjects = btService.getLogGuidInjectionEnabledBtsForApp(applicationId);
                return ServiceConfigHelper.getConfigs(businessTransactionObjects, configType);
            case LOG_ANALYTICS_SOURCE_RULE:
                // Not filtered by applicationId, so every application gets the same rules.
                AnalyticsLogSourceConfigDTO[] analyticsLogSourceConfigDTOS = analyticsLogSourceConfigManager.getAllLogSourceConfig();
                return ServiceConfigHelper.getConfigs(analyticsLogSourceConfigDTOS, configType);
            default:
                throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, serviceType, configType));
        }
    }

    // Called twice for each EUM custom-data request, once for the account name and once for the
    // event service key.
    private AccountKeysInfo getCurrentAccountKeysInfo() throws ServerException {
        return accountManagerInternal.getCurrentAccountKeysInfo();
    }

    private List<Config> getEumServiceConfigs(final ServiceType serviceType, ConfigType configType, long applicationId) throws ServerException {
        logger.debug("getEumServiceConfigs for configType= {}", configType);
        switch (configType) {
            case EUM_SETTINGS_CONFIG:
                // Holds zero to two entries, mobile first and then browser, each added only if the
                // application has that config; a missing one is left out, which differs from the
                // agent metadata case.
                List<Config> eumSettingsConfig = new ArrayList<>();
                EUMCloudMobileAgentConfig mobileAgentConfig = applicationManagerInternal.getEumMobileAgentConfig(applicationId);
                if (null != mobileAgentConfig) {
                    Config mobileConfig = ServiceConfigHelper.getConfig(mobileAgentConfig, configType);
                    mobileConfig.addCustomName(EUM_MOBILE_CONFIG);
                    eumSettingsConfig.add(mobileConfig);
                }
                EUMCloudPageConfig eumCloudPageConfig = applicationManagerInternal.getEumCloudPageConfig(applicationId);
                if (null != eumCloudPageConfig) {
                    Config browserConfig = ServiceConfigHelper.getConfig(eumCloudPageConfig, configType);
                    browserConfig.addCustomName(EUM_BROWSER_CONFIG);
                    eumSettingsConfig.add(browserConfig);
                }
                return eumSettingsConfig;
            case CUSTOM_DATA_MOBILE:
            case CUSTOM_DATA_BROWSER:
                // Both custom-data types share this branch; getEumCustomData picks the mobile
                // crash or browser record field definitions from the config type.
                List<FieldDefinition> fieldDefinitions = getEumCustomData(configType);
                return ServiceConfigHelper.getConfigs(fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]), configType);
            default:
                throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, serviceType, configType));
        }
    }

    private List<FieldDefinition> getEumCustomData(final ConfigType configType) throws ServerException {
        try {
            // Both branches read the EUM account name and event service key of the current
            // account.
            if (ConfigType.CUSTOM_DATA_MOBILE == configType) {
                return analyticsClientProvider.getEumEventsServiceDataTransferClient()
                        .getMobileCrashReportFieldDefinitions(getCurrentAccountKeysInfo().getEumAccountName(), getCurrentAccountKeysInfo().getEumEventServiceKey());
            } else if (ConfigType.CUSTOM_DATA_BROWSER == configType) {
                return analyticsClientProvider.getEumEventsServiceDataTransferClient()
                        .getBrowserRecordFieldDefinitions(getCurrentAccountKeysInfo().getEumAccountName(), getCurrentAccountKeysInfo().getEumEventServiceKey());
            }
        } catch (NoDataFoundException ex) {
            // No data counts as an empty result, so the export writes an element with an empty
            // data list and does not fail that type.
            logger.warn("ID000502 No Data Found for {}", configType, ex.getMessage());
            return Collections.emptyList();
        } catch (InternalServerException ex) {
            logger.error("ID000502 Unable to access events data transfer client for {}", configType, ex.getMessage());
            // Wrapped and rethrown, so on the export path this type is logged and skipped.
            throw new InternalServerException(ex);
        }
        // Reached only for a config type other than the two custom-data types.
        throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, ServiceType.EUM, configType));

    }

    private List<Config> getDbmonServiceConfigs(final ConfigType configType) throws ServerException {
        logger.debug("getDbmonServiceConfigs for configType= {}", configType);
        switch (configType) {
            case DB_SECURITY_CONFIG:
                // The whole property store becomes one record: the raw map goes through the same
                // conversion and column filter that a DTO would.
                Map allMonProperty = dbMonService.dbMonPropertyStore().getAll();
                // A null store yields an empty list, not a single empty record.
                if (null == allMonProperty) {
                    return Collections.emptyList();
                }
                List<Config> dbMonProperties = new ArrayList<>();
                Config allProperty = ServiceConfigHelper.getConfig(allMonProperty, configType);
                allProperty.addCustomName(DB_MON_REMOVE_LITERALS);
                dbMonProperties.add(allProperty);
                return dbMonProperties;

            case DB_COLLECTOR:
                List<DBMonitorConfig> allDbMonitorConfigs = dbMonService.dbMonitorConfigStore().getAll();
                if (null == allDbMonitorConfigs) {
                    return Collections.emptyList();
                }
                // toArray yields Object elements, so each record's keys come from the runtime
                // class of the stored monitor config.
                return ServiceConfigHelper.getConfigs(allDbMonitorConfigs.toArray(), configType);
            default:
                throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, ServiceType.DB_MON, configType));
        }
    }

    private List<Config> getSimServiceConfigs(final ConfigType configType) throws ServerException {
        logger.debug("getSimServiceConfigs for configType= {}", configType);
        // SIM handles only this config type; any other config type throws.
        if (configType == ConfigType.SIM_HTTP_USER_SERVICE_CONFIG) {
            List<ISamTargetHttpWrapper> targets = samSecurityPrivacyManager.getSamTargets();
            return ServiceConfigHelper.getConfigs(targets.toArray(), configType);
        }
        throw new UnsupportedOperationException(String.format(UNSUPPORTED_OPERATION_MESSAGE, ServiceType.SIM, configType));
    }

    private void isAppIdValid(final ServiceType serviceType, long applicationId) {
        // SIM and DB_MON are exempt because their getters take no applicationId; for example APM
        // with id 0 throws, while DB_MON with id 0 passes. The method returns nothing and reports
        // a bad id only by throwing.
        if (serviceType != ServiceType.SIM && serviceType != ServiceType.DB_MON && applicationId <= 0) {
            throw new UnsupportedOperationException(String.format("Application is required with ServiceType: %s.", serviceType));
        }
    }

}
