package com.fenvetra.ee.controller.beans.analytics.bizjourney;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Optional;

/**
 * Interface to manage business journey dashboard definitions.
 */
public interface BizJourneyManager {

    /**
     * Checks if business journey feature is enabled or not.
     *
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @return true if the business journey feature is entitled for the account, otherwise returns false.
     */
    boolean isEnabled(String accountName, String accessKey);

    /**
     * Fetches business journey definitions for the current account.
     *
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param fromTime From time
     * @param toTime To time
     * @return the list of business journey definitions in the required time range for the account.
     * @throws ServerException Account validation exception
     */
    List<DefinitionSummary> fetchBoSummaries(String accountName, String accessKey, long fromTime, long toTime) throws ServerException;

    /**
     * Get the business journey definition with specified definition Id and account Id.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param definitionId Business journey definition Id
     * @return Definition
     * @throws ServerException Account validation exception
     */
    Definition getDefinition(String accountName, String accessKey, String definitionId) throws ServerException;

    /**
     * Save a business journey definition as draft.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param userId id of the current user
     * @param definition Business journey definition to save
     * @return the updated definition that was saved.
     * @throws ServerException Account validation exception
     */
    String saveAsDraft(String accountName, String accessKey, long userId, Definition definition) throws ServerException;

    /**
     * Update the business journey dashboard definition with specified definition and account keys.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param userId id of the current user
     * @param definitionId Business journey definition Id
     * @param definition Business journey definition to update
     * @throws ServerException Account validation exception
     */
    void updateAsDraft(String accountName, String accessKey, long userId, String definitionId, Definition definition) throws ServerException;

    /**
     * Save a business journey dashboard definition.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param userId id of the current user
     * @param definition Business journey definition to save
     * @return the updated definition that was saved.
     * @throws ServerException Account validation exception
     */
    String saveAsValidDraft(String accountName, String accessKey, long userId, Definition definition) throws ServerException;

    /**
     * Update the business journey dashboard definition with specified definition and account keys.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param userId id of the current user
     * @param definitionId Business journey definition Id
     * @param definition Business journey definition to update
     * @throws ServerException Account validation exception
     */
    void updateAsValidDraft(String accountName, String accessKey, long userId, String definitionId, Definition definition) throws ServerException;

    /**
     * Enable the specified business journey definition.
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param definitionId Business journey definition Id
     * @param userId id of the current user
     * @throws ServerException Account validation exception
     */
    void enableDefinition(String accountName, String accessKey, String definitionId, long userId) throws ServerException;

    /**
     * Disable the specified business journey definition.
     *
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param definitionId Business journey definition Id
     * @param userId id of the current user
     * @throws ServerException Account validation exception
     */
    void disableDefinition(String accountName, String accessKey, String definitionId, long userId) throws ServerException;

    /**
     * Update the specified business journey definition.
     *
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param userId id of the current user
     * @param definitionId Business journey definition Id
     * @param definition Business journey to update
     * @throws ServerException Account validation exception
     */
    void updateDefinition(String accountName, String accessKey, long userId, String definitionId, Definition definition) throws ServerException;

    /**
     * Unregister the specified business journey definition.
     *
     * @param accountName Customer Account name
     * @param accessKey Customer Account access key
     * @param definitionId Business journey definition Id
     * @param definitionName Business journey definition name
     * @throws ServerException Account validation exception
     */
    void unregisterDefinition(String accountName, String accessKey, String definitionId, String definitionName) throws ServerException;

    /**
     * Unlike the definition methods above, this declares no checked ServerException, so callers
     * are not made to handle one.
     */
    EventDetailFlowMap getFlowMap(String accountName, String accessKey, String entityId, String sourceMetricName);

    /**
     * Returns list of all the Event Types configured in the business journeys.
     *
     * @param accountName Customer account name
     * @param accessKey Customer account access key
     * @return List of Event Types
     */
    List<String> getBizOutcomeEventTypes(String accountName, String accessKey);

    /**
     * Extracts all the event types for {@code eventType} from business journey definitions, and
     * return the {@link AggregateEventTypeInfo} if exists, else return {@link Optional#empty()}.
     *
     * @param eventType the event type of a business journey definition
     * @param accountName Customer account name
     * @param accessKey Customer access key
     * @return Aggregated event type information.
     */
    Optional<AggregateEventTypeInfo> findEventTypesInDefinition(String eventType, String accountName, String accessKey);

    /**
     * Check if the given business journey definition is visible to the user based on the
     * {@code permissions}.
     *
     * @param eventTypeInfo Aggregated event type info from business journey definition
     * @param permissions User's access permissions
     * @return true if permission is present for all event types in definition, false otherwise.
     */
    boolean isBizJourneyDefinitionVisible(AggregateEventTypeInfo eventTypeInfo, EventAccessPermissions permissions);

    /**
     * Check if the given business journey definition is visible to the user based on the
     * {@code permissions}.
     *
     * @param accountName Customer account name
     * @param permissions User's access permissions
     * @param definitionId identifier for the business journey definition
     * @param eventType event type to check if exists in definition.
     * @return true if permission is present for all event types in definition, false otherwise.
     */
    boolean isBizJourneyDefinitionVisible(String accountName, EventAccessPermissions permissions,
                                          String definitionId, String eventType);

    /**
     * Returns true if eventType is a biz_journey eventtype for account, false otherwise
     *
     * @param eventType also known as topic
     * @param accountName Customer account name
     * @param accessKey Customer account access key
     * @return true if the event type belongs to a business journey of the account
     */
    boolean isBizJourneyEventType(String eventType, String accountName, String accessKey);

    /**
     * Takes the same EventAccessPermissions type as the visibility checks above and may throw
     * ServerException.
     */
    boolean hasAccessToAllBizJrnEventTypes(EventAccessPermissions permissions) throws ServerException;

    /**
     * Takes no account name or key, unlike most methods here, and may throw ServerException.
     */
    boolean checkIsAnalyticsAdminRoleAssigned() throws ServerException;

    /**
     * Returns nothing, so a caller learns the outcome only through a thrown exception.
     */
    void checkBizJourneyPermission() throws ServerException;
}
