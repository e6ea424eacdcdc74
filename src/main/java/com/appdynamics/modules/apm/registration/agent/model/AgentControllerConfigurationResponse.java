/*
 * Carries a fixed set of independently settable values in one mutable bean. Each of its 49 fields
 * is an Assignable wrapper around a DTO, collection, array, number, flag, string or raw bytes, and
 * each field has exactly one getter and one setter. No method reads or changes any field but its
 * own, so fields can be set in any order, and nothing is derived, validated or defaulted. A new
 * instance has every field null, and each getter returns null until its setter has run. The
 * setters keep the reference they are given, so the caller and this object share the same wrapper
 * and whatever it holds.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.appdynamics.controller.arc.rest.Assignable;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfigs;
import com.fenvetra.ee.controller.api.dto.AnalyticsConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederationFriendsConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotNodeRequest;
import com.fenvetra.ee.rest.controller.request.AppAgentOperationInfo;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;
import com.fenvetra.ee.rest.controller.request.CacheConfigurationInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;
import com.fenvetra.ee.rest.controller.request.MemoryConfigurationInfo;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only the implicit no-argument constructor exists, so an instance is built empty and filled
 * through setters. The accessors follow the JavaBeans get/set pattern, and the property names they
 * imply match the field names exactly, including mixed-case ones such as
 * analyticsBTTypeConversionConfig and serviceEndPointDefinitions. Renaming a field without its
 * accessors, or the reverse, breaks that match.
 */
public class AgentControllerConfigurationResponse {
    /**
     * No field is final and none has an initializer, so each is null until set and can be replaced
     * at any time. Boolean and number fields are also wrapped, so even flags have no default such
     * as false or 0.
     */
    private Assignable<AccountProfile> accountProfile;
    private Assignable<AnalyticsConfig> analyticsConfig;
    private Assignable<AnalyticsDynamicServiceConfig> analyticsDynamicServiceConfig;
    private Assignable<AnalyticsBTTypeConversionConfigs> analyticsBTTypeConversionConfig;
    private Assignable<AppAgentOperationInfo> appAgentOperationInfo;
    private Assignable<ApplicationConfiguration> applicationConfiguration;
    private Assignable<ApplicationDiagnosticDataInfo> applicationDiagnosticDataInfo;
    private Assignable<AsyncTransactionConfigs> asyncTransactionConfigs;
    /**
     * Declared as Assignable<Object>, so the compiler accepts any payload. A reader must know the
     * runtime type and cast, and a wrong cast fails only at run time with ClassCastException. The
     * same holds for the other Object-typed fields below.
     */
    private Assignable<Object> btConfiguration;
    private Assignable<Object> nonOriginatingBtConfiguration;
    private Assignable<CacheConfigurationInfo> cacheConfigurationInfo;
    private Assignable<CustomExitPointDefinitons> customExitPointDefinitions;
    private Assignable<DataGathererConfigs> analyticsDataGathererConfigurations;
    private Assignable<DataGathererConfigs> dataGathererConfigurations;
    private Assignable<EUMConfiguration> eumConfiguration;
    private Assignable<FederationFriendsConfig> federationConfig;
    private Assignable<InfoPointGathererConfigs> infoPointGathererConfigurations;
    /**
     * A boxed Integer, not int. A reader that unboxes a null value to int gets a
     * NullPointerException, so an absent limit must be checked before use.
     */
    private Assignable<Integer> discoveredBtLimit;
    /**
     * A typed array of rules, kept apart from updatedJmxConfig and jmxConfigTimestamp; no code
     * here ties the three together.
     */
    private Assignable<JMXMetricRule[]> jmxConfig;
    /**
     * An untyped companion to jmxConfig. Setting one leaves the other and the timestamp as they
     * were, so a caller that means them to agree must set all three.
     */
    private Assignable<Object> updatedJmxConfig;
    /**
     * The code fixes no unit or epoch for this Long, nor for the other timestamp fields; values
     * are stored exactly as given.
     */
    private Assignable<Long> jmxConfigTimestamp;
    private Assignable<Object> analyticsEnabledBts;
    private Assignable<Object> backgroundTransactions;
    private Assignable<Object> logGuidInjectionEnabledBts;
    private Assignable<List<ApplicationDiagnosticData>> threadTasks;
    private Assignable<Map<Long,NodeResolutionInfo>> unresolvedBackendCallInfosMap;
    /**
     * Each map value is an untyped Object[], and neither its length nor its element types are
     * checked here, so readers must agree with writers on the layout.
     */
    private Assignable<Map<Long,Object[]>> onDemandDiagnosticSessions;
    /**
     * Maps a String key to a set of Long ids. A key mapped to an empty set and a key that is
     * absent are different states to a reader, and nothing here turns one into the other.
     */
    private Assignable<Map<String,Set<Long>>> deletedEntities;
    private Assignable<MemoryConfigurationInfo> memoryConfigurationInfo;
    private Assignable<NodeProperties> nodeProperties;
    /**
     * Like the other array fields, this class never inspects the array's length or contents.
     */
    private Assignable<ProcessSnapshotNodeRequest[]> processSnapshotRequests;
    private Assignable<ServiceEndpointDefinition[]> serviceEndPointDefinitions;
    private Assignable<ServiceEndpointMatchConfig[]> serviceEndpointMatchConfigs;
    private Assignable<Set<BusinessTransaction>> transactions;
    private Assignable<Set<Long>> btIdsForOnDemandSnapshotCollection;
    private Assignable<String> accountEdition;
    private Assignable<Object> hotspotConfiguration;
    private Assignable<TransactionMatchPointConfigurations> matchPointConfigurations;
    /**
     * Flags are Assignable<Boolean> rather than boolean, so an unset flag is a null field, not
     * false. Readers must decide how to treat null before testing the value.
     */
    private Assignable<Boolean> agentDisabled;
    private Assignable<Boolean> federationConfigExists;
    private Assignable<Boolean> fullConfigUpdateRequested;
    private Assignable<Boolean> stopAgentFromReporting;
    /**
     * Raw bytes, not decoded here. Their format is whatever the writer and reader agree on, and
     * the same holds for autoDiscoveryBackendConfig and transactionMatchPointConfig.
     */
    private Assignable<byte[]> mdsBasedNamingConfiguration;
    /**
     * No range check is made: zero, negative or very large lengths are stored as given.
     */
    private Assignable<Integer> maxMetricNameLength;
    /**
     * Stored independently of transactions. Setting a new set of transactions does not update this
     * timestamp, so both must be set together when they should match.
     */
    private Assignable<Long> businessTransactionsTimestamp;
    private Assignable<Long> hotspotConfigurationTimestamp;
    private Assignable<Long> serviceEndPointConfigurationsTimestamp;
    private Assignable<byte[]> autoDiscoveryBackendConfig;
    private Assignable<byte[]> transactionMatchPointConfig;

    /**
     * Returns the stored wrapper itself, or null if setAccountProfile was never called. Every
     * getter below works the same way, and none unwraps, copies or defaults its value.
     */
    public Assignable<AccountProfile> getAccountProfile() {
        return accountProfile;
    }

    /**
     * Stores the reference without a null check or copy, so passing null returns the field to its
     * initial unset state. Every setter below behaves the same way and touches only its own field.
     */
    public void setAccountProfile(Assignable<AccountProfile> accountProfile) {
        this.accountProfile = accountProfile;
    }

    public Assignable<AnalyticsConfig> getAnalyticsConfig() {
        return analyticsConfig;
    }

    public void setAnalyticsConfig(Assignable<AnalyticsConfig> analyticsConfig) {
        this.analyticsConfig = analyticsConfig;
    }

    public Assignable<AnalyticsDynamicServiceConfig> getAnalyticsDynamicServiceConfig() {
        return analyticsDynamicServiceConfig;
    }

    public void setAnalyticsDynamicServiceConfig(Assignable<AnalyticsDynamicServiceConfig> analyticsDynamicServiceConfig) {
        this.analyticsDynamicServiceConfig = analyticsDynamicServiceConfig;
    }

    public Assignable<AnalyticsBTTypeConversionConfigs> getAnalyticsBTTypeConversionConfig() {
        return analyticsBTTypeConversionConfig;
    }

    public void setAnalyticsBTTypeConversionConfig(Assignable<AnalyticsBTTypeConversionConfigs> analyticsBTTypeConversionConfig) {
        this.analyticsBTTypeConversionConfig = analyticsBTTypeConversionConfig;
    }

    public Assignable<AppAgentOperationInfo> getAppAgentOperationInfo() {
        return appAgentOperationInfo;
    }

    public void setAppAgentOperationInfo(Assignable<AppAgentOperationInfo> appAgentOperationInfo) {
        this.appAgentOperationInfo = appAgentOperationInfo;
    }

    public Assignable<ApplicationConfiguration> getApplicationConfiguration() {
        return applicationConfiguration;
    }

    public void setApplicationConfiguration(Assignable<ApplicationConfiguration> applicationConfiguration) {
        this.applicationConfiguration = applicationConfiguration;
    }

    public Assignable<ApplicationDiagnosticDataInfo> getApplicationDiagnosticDataInfo() {
        return applicationDiagnosticDataInfo;
    }

    public void setApplicationDiagnosticDataInfo(Assignable<ApplicationDiagnosticDataInfo> applicationDiagnosticDataInfo) {
        this.applicationDiagnosticDataInfo = applicationDiagnosticDataInfo;
    }

    public Assignable<AsyncTransactionConfigs> getAsyncTransactionConfigs() {
        return asyncTransactionConfigs;
    }

    public void setAsyncTransactionConfigs(Assignable<AsyncTransactionConfigs> asyncTransactionConfigs) {
        this.asyncTransactionConfigs = asyncTransactionConfigs;
    }

    public Assignable<Object> getBtConfiguration() {
        return btConfiguration;
    }

    public void setBtConfiguration(Assignable<Object> btConfiguration) {
        this.btConfiguration = btConfiguration;
    }

    /**
     * nonOriginatingBtConfiguration is a separate field from btConfiguration; setting one never
     * fills the other.
     */
    public Assignable<Object> getNonOriginatingBtConfiguration() {
        return nonOriginatingBtConfiguration;
    }

    public void setNonOriginatingBtConfiguration(Assignable<Object> nonOriginatingBtConfiguration) {
        this.nonOriginatingBtConfiguration = nonOriginatingBtConfiguration;
    }

    public Assignable<CacheConfigurationInfo> getCacheConfigurationInfo() {
        return cacheConfigurationInfo;
    }

    public void setCacheConfigurationInfo(Assignable<CacheConfigurationInfo> cacheConfigurationInfo) {
        this.cacheConfigurationInfo = cacheConfigurationInfo;
    }

    public Assignable<CustomExitPointDefinitons> getCustomExitPointDefinitions() {
        return customExitPointDefinitions;
    }

    public void setCustomExitPointDefinitions(Assignable<CustomExitPointDefinitons> customExitPointDefinitions) {
        this.customExitPointDefinitions = customExitPointDefinitions;
    }

    public Assignable<DataGathererConfigs> getAnalyticsDataGathererConfigurations() {
        return analyticsDataGathererConfigurations;
    }

    public void setAnalyticsDataGathererConfigurations(Assignable<DataGathererConfigs> analyticsDataGathererConfigurations) {
        this.analyticsDataGathererConfigurations = analyticsDataGathererConfigurations;
    }

    /**
     * analyticsDataGathererConfigurations and dataGathererConfigurations share the type
     * DataGathererConfigs but are separate fields. A value set through one setter is never visible
     * through the other getter.
     */
    public Assignable<DataGathererConfigs> getDataGathererConfigurations() {
        return dataGathererConfigurations;
    }

    public void setDataGathererConfigurations(Assignable<DataGathererConfigs> dataGathererConfigurations) {
        this.dataGathererConfigurations = dataGathererConfigurations;
    }

    public Assignable<EUMConfiguration> getEumConfiguration() {
        return eumConfiguration;
    }

    public void setEumConfiguration(Assignable<EUMConfiguration> eumConfiguration) {
        this.eumConfiguration = eumConfiguration;
    }

    public Assignable<FederationFriendsConfig> getFederationConfig() {
        return federationConfig;
    }

    public void setFederationConfig(Assignable<FederationFriendsConfig> federationConfig) {
        this.federationConfig = federationConfig;
    }

    public Assignable<InfoPointGathererConfigs> getInfoPointGathererConfigurations() {
        return infoPointGathererConfigurations;
    }

    public void setInfoPointGathererConfigurations(Assignable<InfoPointGathererConfigs> infoPointGathererConfigurations) {
        this.infoPointGathererConfigurations = infoPointGathererConfigurations;
    }

    public Assignable<Integer> getDiscoveredBtLimit() {
        return discoveredBtLimit;
    }

    public void setDiscoveredBtLimit(Assignable<Integer> discoveredBtLimit) {
        this.discoveredBtLimit = discoveredBtLimit;
    }

    /**
     * Returns the same wrapper instance the setter received, so anything reached through it is
     * shared with whoever set it.
     */
    public Assignable<JMXMetricRule[]> getJmxConfig() {
        return jmxConfig;
    }

    public void setJmxConfig(Assignable<JMXMetricRule[]> jmxConfig) {
        this.jmxConfig = jmxConfig;
    }

    public Assignable<Object> getUpdatedJmxConfig() {
        return updatedJmxConfig;
    }

    public void setUpdatedJmxConfig(Assignable<Object> updatedJmxConfig) {
        this.updatedJmxConfig = updatedJmxConfig;
    }

    public Assignable<Long> getJmxConfigTimestamp() {
        return jmxConfigTimestamp;
    }

    /**
     * Example: a caller that calls setJmxConfig and setUpdatedJmxConfig but not this method leaves
     * the previous timestamp in place, or null on a new instance.
     */
    public void setJmxConfigTimestamp(Assignable<Long> jmxConfigTimestamp) {
        this.jmxConfigTimestamp = jmxConfigTimestamp;
    }

    public Assignable<Object> getAnalyticsEnabledBts() {
        return analyticsEnabledBts;
    }

    public void setAnalyticsEnabledBts(Assignable<Object> analyticsEnabledBts) {
        this.analyticsEnabledBts = analyticsEnabledBts;
    }

    public Assignable<Object> getBackgroundTransactions() {
        return backgroundTransactions;
    }

    public void setBackgroundTransactions(Assignable<Object> backgroundTransactions) {
        this.backgroundTransactions = backgroundTransactions;
    }

    public Assignable<Object> getLogGuidInjectionEnabledBts() {
        return logGuidInjectionEnabledBts;
    }

    public void setLogGuidInjectionEnabledBts(Assignable<Object> logGuidInjectionEnabledBts) {
        this.logGuidInjectionEnabledBts = logGuidInjectionEnabledBts;
    }

    public Assignable<List<ApplicationDiagnosticData>> getThreadTasks() {
        return threadTasks;
    }

    public void setThreadTasks(Assignable<List<ApplicationDiagnosticData>> threadTasks) {
        this.threadTasks = threadTasks;
    }

    /**
     * The map's Long keys are boxed. A lookup with an int literal such as get(5) autoboxes to
     * Integer and finds nothing, so callers must pass long values such as 5L.
     */
    public Assignable<Map<Long,NodeResolutionInfo>> getUnresolvedBackendCallInfosMap() {
        return unresolvedBackendCallInfosMap;
    }

    public void setUnresolvedBackendCallInfosMap(Assignable<Map<Long,NodeResolutionInfo>> unresolvedBackendCallInfosMap) {
        this.unresolvedBackendCallInfosMap = unresolvedBackendCallInfosMap;
    }

    public Assignable<Map<Long,Object[]>> getOnDemandDiagnosticSessions() {
        return onDemandDiagnosticSessions;
    }

    public void setOnDemandDiagnosticSessions(Assignable<Map<Long,Object[]>> onDemandDiagnosticSessions) {
        this.onDemandDiagnosticSessions = onDemandDiagnosticSessions;
    }

    /**
     * The same boxing rule applies to the Set<Long> values: contains(7) tests an Integer and is
     * false even when 7L is present.
     */
    public Assignable<Map<String,Set<Long>>> getDeletedEntities() {
        return deletedEntities;
    }

    public void setDeletedEntities(Assignable<Map<String,Set<Long>>> deletedEntities) {
        this.deletedEntities = deletedEntities;
    }

    public Assignable<MemoryConfigurationInfo> getMemoryConfigurationInfo() {
        return memoryConfigurationInfo;
    }

    public void setMemoryConfigurationInfo(Assignable<MemoryConfigurationInfo> memoryConfigurationInfo) {
        this.memoryConfigurationInfo = memoryConfigurationInfo;
    }

    public Assignable<NodeProperties> getNodeProperties() {
        return nodeProperties;
    }

    public void setNodeProperties(Assignable<NodeProperties> nodeProperties) {
        this.nodeProperties = nodeProperties;
    }

    public Assignable<ProcessSnapshotNodeRequest[]> getProcessSnapshotRequests() {
        return processSnapshotRequests;
    }

    public void setProcessSnapshotRequests(Assignable<ProcessSnapshotNodeRequest[]> processSnapshotRequests) {
        this.processSnapshotRequests = processSnapshotRequests;
    }

    public Assignable<ServiceEndpointDefinition[]> getServiceEndPointDefinitions() {
        return serviceEndPointDefinitions;
    }

    public void setServiceEndPointDefinitions(Assignable<ServiceEndpointDefinition[]> serviceEndPointDefinitions) {
        this.serviceEndPointDefinitions = serviceEndPointDefinitions;
    }

    public Assignable<ServiceEndpointMatchConfig[]> getServiceEndpointMatchConfigs() {
        return serviceEndpointMatchConfigs;
    }

    public void setServiceEndpointMatchConfigs(Assignable<ServiceEndpointMatchConfig[]> serviceEndpointMatchConfigs) {
        this.serviceEndpointMatchConfigs = serviceEndpointMatchConfigs;
    }

    public Assignable<Set<BusinessTransaction>> getTransactions() {
        return transactions;
    }

    public void setTransactions(Assignable<Set<BusinessTransaction>> transactions) {
        this.transactions = transactions;
    }

    /**
     * This is also a Set<Long>, so test membership with long values, e.g. contains(12L), not
     * contains(12).
     */
    public Assignable<Set<Long>> getBtIdsForOnDemandSnapshotCollection() {
        return btIdsForOnDemandSnapshotCollection;
    }

    public void setBtIdsForOnDemandSnapshotCollection(Assignable<Set<Long>> btIdsForOnDemandSnapshotCollection) {
        this.btIdsForOnDemandSnapshotCollection = btIdsForOnDemandSnapshotCollection;
    }

    /**
     * A plain String with no allowed-value check; any text is stored as given.
     */
    public Assignable<String> getAccountEdition() {
        return accountEdition;
    }

    public void setAccountEdition(Assignable<String> accountEdition) {
        this.accountEdition = accountEdition;
    }

    public Assignable<Object> getHotspotConfiguration() {
        return hotspotConfiguration;
    }

    public void setHotspotConfiguration(Assignable<Object> hotspotConfiguration) {
        this.hotspotConfiguration = hotspotConfiguration;
    }

    public Assignable<TransactionMatchPointConfigurations> getMatchPointConfigurations() {
        return matchPointConfigurations;
    }

    public void setMatchPointConfigurations(Assignable<TransactionMatchPointConfigurations> matchPointConfigurations) {
        this.matchPointConfigurations = matchPointConfigurations;
    }

    /**
     * Returns the wrapper, not a boolean. A caller testing the flag must handle both a null field
     * and the wrapped Boolean.
     */
    public Assignable<Boolean> getAgentDisabled() {
        return agentDisabled;
    }

    public void setAgentDisabled(Assignable<Boolean> agentDisabled) {
        this.agentDisabled = agentDisabled;
    }

    public Assignable<Boolean> getFederationConfigExists() {
        return federationConfigExists;
    }

    public void setFederationConfigExists(Assignable<Boolean> federationConfigExists) {
        this.federationConfigExists = federationConfigExists;
    }

    /**
     * Independent of every other field; setting this flag does not clear or fill any configuration
     * field here.
     */
    public Assignable<Boolean> getFullConfigUpdateRequested() {
        return fullConfigUpdateRequested;
    }

    public void setFullConfigUpdateRequested(Assignable<Boolean> fullConfigUpdateRequested) {
        this.fullConfigUpdateRequested = fullConfigUpdateRequested;
    }

    public Assignable<Boolean> getStopAgentFromReporting() {
        return stopAgentFromReporting;
    }

    public void setStopAgentFromReporting(Assignable<Boolean> stopAgentFromReporting) {
        this.stopAgentFromReporting = stopAgentFromReporting;
    }

    /**
     * Returns the byte-array wrapper as is; this class never decodes or validates the bytes.
     */
    public Assignable<byte[]> getMdsBasedNamingConfiguration() {
        return mdsBasedNamingConfiguration;
    }

    public void setMdsBasedNamingConfiguration(Assignable<byte[]> mdsBasedNamingConfiguration) {
        this.mdsBasedNamingConfiguration = mdsBasedNamingConfiguration;
    }

    public Assignable<Integer> getMaxMetricNameLength() {
        return maxMetricNameLength;
    }

    /**
     * Example: a wrapper holding 0 is stored here and returned unchanged by
     * getMaxMetricNameLength; interpreting 0 is left to the reader.
     */
    public void setMaxMetricNameLength(Assignable<Integer> maxMetricNameLength) {
        this.maxMetricNameLength = maxMetricNameLength;
    }

    public Assignable<Long> getBusinessTransactionsTimestamp() {
        return businessTransactionsTimestamp;
    }

    public void setBusinessTransactionsTimestamp(Assignable<Long> businessTransactionsTimestamp) {
        this.businessTransactionsTimestamp = businessTransactionsTimestamp;
    }

    /**
     * hotspotConfigurationTimestamp pairs by name with hotspotConfiguration, but neither setter
     * updates the other.
     */
    public Assignable<Long> getHotspotConfigurationTimestamp() {
        return hotspotConfigurationTimestamp;
    }

    public void setHotspotConfigurationTimestamp(Assignable<Long> hotspotConfigurationTimestamp) {
        this.hotspotConfigurationTimestamp = hotspotConfigurationTimestamp;
    }

    /**
     * Likewise, setting serviceEndPointDefinitions or serviceEndpointMatchConfigs does not refresh
     * serviceEndPointConfigurationsTimestamp.
     */
    public Assignable<Long> getServiceEndPointConfigurationsTimestamp() {
        return serviceEndPointConfigurationsTimestamp;
    }

    public void setServiceEndPointConfigurationsTimestamp(Assignable<Long> serviceEndPointConfigurationsTimestamp) {
        this.serviceEndPointConfigurationsTimestamp = serviceEndPointConfigurationsTimestamp;
    }

    public Assignable<byte[]> getAutoDiscoveryBackendConfig() {
        return autoDiscoveryBackendConfig;
    }

    public void setAutoDiscoveryBackendConfig(Assignable<byte[]> autoDiscoveryBackendConfig) {
        this.autoDiscoveryBackendConfig = autoDiscoveryBackendConfig;
    }

    public Assignable<byte[]> getTransactionMatchPointConfig() {
        return transactionMatchPointConfig;
    }

    /**
     * Like every setter here, it returns nothing and has no effect beyond replacing this one
     * field.
     */
    public void setTransactionMatchPointConfig(Assignable<byte[]> transactionMatchPointConfig) {
        this.transactionMatchPointConfig = transactionMatchPointConfig;
    }
}
