/*
 * Declares the operations a client can run against a controller. These cover creating, importing
 * and deleting applications, querying business transactions and their KPIs, reading and changing
 * EUM settings, fetching request and EUM snapshots, and creating health rules, actions and
 * policies. Most calls name the application by string, but the action and policy listings take the
 * numeric id that getApplicationId returns. Most methods declare the checked ServerException;
 * getSnapshots, the mobile crash-summary and crash-detail calls, invokeGeneric, invokeService and
 * refreshCaches do not. invokeGeneric and invokeService carry parameters and results as
 * TransitObject strings, and TYPE_VALIDATOR accepts only the listed package prefixes and arrays as
 * JSON type ids.
 */
package com.appdynamics.controllercommander.api;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashMap;
import java.util.List;

/**
 * Operations offered by the controller automation service.
 *
 */
public interface ControllerAutomationService {
    /**
     * The types that a type id in the JSON of a call or its reply may name: the controller's own,
     * java.lang and java.util types, and arrays.
     */
    PolymorphicTypeValidator TYPE_VALIDATOR = BasicPolymorphicTypeValidator.builder()
            .allowIfSubType("com.fenvetra.")
            .allowIfSubType("com.appdynamics.")
            .allowIfSubType("appdynamics.pb.")
            .allowIfSubType("java.util.")
            .allowIfSubType("java.lang.")
            .allowIfSubTypeIsArray()
            .build();

    /**
     * All four parameters are Strings, so the compiler cannot catch swapped arguments; keep the
     * order of application, rule, namespace, then name-or-value.
     */
    void setAgentProperty(String applicationName, String ruleName, String nameSpace, String nameOrValue) throws ServerException;

    void setAgentEnabled(String applicationName, boolean isEnabled) throws ServerException;

    /**
     * This query is filter-based, and unlike the name-based getRequestSegments it declares no
     * checked exception, so an implementation can report failure only through an unchecked
     * exception.
     */
    public RequestSegmentData[] getSnapshots(AutomationSnapshotFilter automationSnapshotFilter);
    RequestSegmentData[] getRequestSegments(String applicationName) throws ServerException;

    public ABusinessTransactionObject[] getAllBusinessTransactions(final String applicationName) throws ServerException ;
    public List<BusinessTransaction> getAllBusinessTransactionsForTier(final String applicationName,final String tierName) throws ServerException;
    /**
     * Returns an array rather than one object, so callers must handle zero or several matches for
     * one name.
     */
    public ABusinessTransactionObject[] getBusinessTransactionByName(final String applicationName , final String btName) throws ServerException ;
    /**
     * Two overloads share this name. This one returns stats for the tier's transactions in a map
     * keyed by String, while the next narrows to one transaction and one metric identifier and
     * returns a single boxed Float.
     */
    public HashMap<String,PerformanceStats> getBusinessTransactionKpiforTier(final String applicationName , final String tierName,final int okDuration) throws ServerException ;
    public Float getBusinessTransactionKpiforTier(final String applicationName , final String tierName,final String btName,final String metricIdentifer,final int okDuration) throws ServerException ;

    public EUMConfiguration getEumConfiguration(final String applicationName) throws ServerException;



    public String getEumApplicationKey(final String applicationName) throws ServerException;

     void setEumConfiguration(String applicationName, EUMConfiguration eumConf) throws ServerException;

    /**
     * Takes only a key and no application name, unlike the EUM calls around it.
     */
    public void setEUMCloudLicenseKey(String licenseKey) throws ServerException;


    /**
     * Unlike toggleEumForTransaction, this returns a boolean, and it takes doesCreateAppKey
     * alongside the application name.
     */
    public boolean toggleEumSettingsForApplication(String applicationName,boolean doesCreateAppKey) throws ServerException ;
    public void  toggleEumForTransaction(String applicationName , String txnName , boolean toggleValue) throws ServerException;


    public EventSummary[] getAllEventSummaries(final String applicationName , int okDuration) throws ServerException;


    public RequestSegmentData[]  getRequestSnapshots(final String applicationName, final String okIdentifier) throws ServerException;

    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoforApplication(String applicationName) throws ServerException;

    public BackendMatchPointConfig[] getBackEndMatchPointConfigForApplication(String applicationName) throws ServerException;

      /**
       * Match-point configs come back as an array, while discovery configs come back as a List.
       */
      public List<BackendDiscoveryConfig> getBackEndDiscoveryConfigForApplication(String applicationName) throws ServerException;

      void createApplication(String applicationName) throws ServerException;
    /**
     * Four String parameters, so their order must be kept: location, file name, application name,
     * application type.
     */
    void importApplication(String fileLocation , String fileName , String applicationName , String appType) throws ServerException;
    void deleteApplication(String applicationName) throws ServerException;
     MetricBaseline fetchBaseLineForApplication(String applicationName) throws ServerException ;

     public PolicyTemplate createHealthRule(PolicyTemplate healthRule) throws ServerException;
     /**
      * Returns a boxed Long, while getActionsForApplication and getAllPoliciesForApplication take
      * a primitive long. Passing a null result straight to them would therefore throw
      * NullPointerException on unboxing.
      */
     public Long getApplicationId(String applicationName) throws ServerException;


     /**
      * createAction, createPolicy and createHealthRule each return an object of the type they take
      * rather than void.
      */
     public Action createAction(Action action) throws ServerException;
     public EventReactor createPolicy(EventReactor policy ) throws ServerException;

     public Action[] getActionsForApplication(long applicationId) throws ServerException;
     public PolicyTemplate[] getAllPoliciesForApplication(long applicationId) throws ServerException;

      public EUMSnapshotData[] getEumSnapshots (String applicationName, int okDuration) throws ServerException;
      /**
       * Each snapshot query has a filtered twin that adds a FilterProperty[] after the same
       * application name and duration.
       */
      public EUMSnapshotData[] getFilteredEumSnapshots(String applicationName , int okDuration,FilterProperty[] filters) throws ServerException;
      public EUMMobileSnapshotData[] getEumMobileSnapshots (String applicationName , int okDuration) throws ServerException ;
      public EUMMobileSnapshotData[] getFilteredEumMobileSnapshots(String applicationName , int okDuration,FilterProperty[] filters) throws ServerException;
      public EUMMobileCodeEventSummaryData[] getEumMobileCrashSummaries(String applicationName , int okDuration);
      public EUMMobileCodeEventSummaryData[] getFilteredEumMobileCrashSummaries(String applicationName , int okDuration,FilterProperty[] filters);
      /**
       * The detail lookup is keyed by request GUID alone, with no application name or duration.
       */
      public EUMMobileCrashDetailsData getEumMObileCrashDetails (String requestGuid);

      void setPageConfig(String applicationName , EUMCloudPageConfig pageConfig) throws ServerException;

      /**
       * btIds is varargs, so a call may pass no ids, several ids or an explicit long[]. numSeconds
       * and numSnapshots are both int, so the compiler does not check their order.
       */
      void collectOnDemandSnapshotsForTransactions(final int numSeconds, final int numSnapshots,
                                                                 final long... btIds) throws ServerException;

      void disableServletMonitoring(final String appName) throws ServerException;
     /**
      * Calls a generic method without repeating any of the interfaces
      */
     TransitObject invokeGeneric(String typeName, String methodName,
                            String[] parameterTypeNames, TransitObject[] parameterValues);

     /**
      * Calls a named service
      */
     TransitObject invokeService(String serviceName, String methodName,
                            String[] parameterTypeNames, TransitObject[] parameterValues);

     /**
      * Takes no arguments and returns nothing, so any effect shows only through later calls.
      */
     public void refreshCaches();
}
