/*
 * Declares the business transaction service as plain signatures with no state of its own. Bulk
 * operations such as exclusion, deletion and the per-transaction flags take a long[] of ids.
 * Lookups take a single id, an id list or set, or an application id. Permission handling differs
 * between similar reads: getAbtById takes a checkPermission flag, getBusinessTransactionObject
 * declares PermissionException, and getBusinessTransactionObjectNoPermCheck declares no checked
 * exception. The flag setters for background, EUM, analytics and log GUID injection declare no
 * checked exception, while exclusion, deletion and group membership declare ServerException.
 */
package com.appdynamics.apm.bt.api;

import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionInternal;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Business transactions: lookups, groups, exclusion and per-transaction settings.
 */
public interface BtService {

    /**
     * Has the same signature as the onBeforeDelete of the agent configuration services in this
     * package: the class of the deleted entities and the set of their ids.
     */
    void onBeforeDelete(Class<?> clazz, Set<Long> ids) throws ServerException;

    List<BusinessTransaction> findByIds(List<Long> btIds);

    ABusinessTransactionObject getBusinessTransactionObjectNoPermCheck(long entityId);

    BusinessTransaction[] getBusinessTransactionsByName(long id, String btName);

    Collection<BusinessTransaction> getBusinessTransactionsByNameForComponent(long applicationComponentId, String btName);

    ABusinessTransactionObject[] getBusinessTransactionObjects(long applicationId) throws ServerException;

    List<BusinessTransactionGroup> getBtGroupsForApplications(Set<Long> applicationIds);

    BusinessTransactionGroup createBtGroup(BusinessTransactionGroup businessTransactionGroup) throws ServerException;

    Map<Long, Set<Long>> getNonExcludedABtIdsByAppIds(Set<Long> applicationIds);

    List<BusinessTransactionInternal> getBtInternalByIds(List<Long> ids);

    BusinessTransaction getBusinessTransactionWithDefaultPrettyNameForComponent(long entityId);

    Map<Long,Long> getBtCountsByScopeType(EntityType entityType);

    ABusinessTransactionObject getAbtById(long id, boolean checkPermission) throws ServerException;

    /**
     * Takes the application id together with a long[] of ids and returns a List, whereas
     * getAbtsByIds takes a Set and returns a Set.
     */
    List<ABusinessTransactionObject> getAllABtsById(long appId, long[] btIds);

    BusinessTransaction getNonExcludedBt(long entityId);

    Collection<Long> getAllNonExcludedBtIds();

    ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long appToSummarize, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    ABusinessTransactionObject getBusinessTransactionObject(long id) throws PermissionException, ServerException;

    Set<Long> getAllExcludedBtIds(long[] appIds);

    Set<ABusinessTransactionObject> getAbtsByIds(Set<Long> abtIds);

    ABusinessTransactionObject[] getBusinessTransactionObjectSummaries(long[] ids);

    ABusinessTransactionObject getBusinessTransactionObjectSummaryInternal(long id);

    ABusinessTransactionObject[] getLogGuidInjectionEnabledBtsForApp(long applicationId);

    void setBusinessTransactionObjectName(long id, String displayName) throws ServerException;

    /**
     * Despite the singular parameter name this takes an array, so several ids can go in one call.
     */
    void markBusinessTransactionsPermanent(long[] btId);

    ApplicationPerformanceDetails getApplicationComponentOrUnresolvedBackendFlowMapData(TransactionFlowItemIdentifier flowItemIdentifier, boolean returnBaselineData, long baselineId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    ApplicationComponentStats getApplicationComponentAndNodeStatsForPath(String path, TimeRangeSpecifier range) throws ServerException;

    /**
     * Declares ServerException, while the matching unExcludeBusinessTransactions below declares no
     * checked exception.
     */
    void excludeBusinessTransactions(long[] businessTransactionIds) throws ServerException;

    /**
     * This overload takes an array of business transaction ids; the overload below takes a single
     * long named btGroupId.
     */
    void deleteBusinessTransactionObjects(long[] businessTransactionIds) throws ServerException;

    BusinessTransaction[] getExcludedBusinessTransactions(long applicationId);

    void unExcludeBusinessTransactions(long[] businessTransactionIds);

    void markBusinessTransactionsAsBackground(boolean isBackground, long[] businessTransactionIds);

    void setEumEnabledForBusinessTransactions(boolean eumEnabled, long[] businessTransactionIds);

    /**
     * Unlike the other per-transaction setters, this one also takes the application id and an
     * EumAutoEnablePossibleType value along with the ids.
     */
    void setEumAutoEnablePossible(long[] businessTransactionIds, EumAutoEnablePossibleType type, long applicationId);

    void enableAnalyticsDataCollectionForBts(long[] btIds);

    void disableAnalyticsDataCollectionForBts(long[] btIds);

    void enableLogGuidInjectionForBts(long[] btIds);

    void disableLogGuidInjectionForBts(long[] btIds);

    void addMembersToBtGroup(long groupId, long[] businessTransactionIds) throws ServerException;

    void deleteBusinessTransactionObjects(long btGroupId) throws ServerException;

    void removeMembersFromBtGroup(long groupId, long[] businessTransactionIds) throws ServerException;

    BusinessTransaction[] getBusinessTransactionsWithConfigForApp(long applicationId) throws ServerException;

    /**
     * Takes both the ids and the application id, while getBusinessTransactionsWithConfigForApp
     * takes only the application id.
     */
    BusinessTransaction[] getBusinessTransactionsWithConfigByIds(long[] businessTransactionIds, long applicationId) throws ServerException;

    /**
     * Takes no argument, while the next method takes an application id.
     */
    BusinessTransaction[] getStaleBtsForAccount() throws ServerException;

    BusinessTransaction[] getStaleBtsForApplication(long applicationId) throws ServerException;

    TransactionExitPointCall getTransactionExitPointCall(String name);

    /**
     * getFlowItemIdentifier is overloaded: this form takes a name plus an isApp flag, and the
     * later form takes a persistent DTO.
     */
    TransactionFlowItemIdentifier getFlowItemIdentifier(String name, boolean isApp);

    /**
     * Takes a MetricNode from the metric browser API and answers with a plain boolean.
     */
    boolean checkIfValidTierOrBackend(MetricNode upstreamCompNode);

    BusinessTransaction getNonExcludedBtWithMetrics(long btId);

    TransactionFlowItemIdentifier getFlowItemIdentifier(APersistentObject dto);

    List<BusinessTransactionGroup> getBtGroupsByIds(List<Long> btgIds);

    Collection<Long> getBusinessTransactionIds(long id);

    Collection<ABusinessTransactionObject> getAbtsForApplication(long applicationId);

    List<BusinessTransaction> getAllNonExcludedBts(long applicationId);
}
