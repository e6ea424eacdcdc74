/*
 * Declares the calls on the business outcome definitions of an account, each given an account name
 * and access key. They list summaries between a start and an end time, read, draft, enable,
 * disable, update and unregister a definition, and read an event flow map and the account's event
 * types.
 */
package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import java.util.List;

public interface BizOutcomeDefinitionClient {

    boolean isEnabled(String accountName, String accessKey);

    List<DefinitionSummary> getDefinitionSummaries(String accountName, String accessKey, long startTime, long endTime);

    Definition getDefinition(String accountName, String accessKey, String id);

    /**
     * Both draft creators return a String, while the draft updaters and the other per-definition
     * calls take a String definitionId.
     */
    String createDefinitionDraft(String accountName, String accessKey, Definition definition);

    void updateDefinitionDraft(String accountName, String accessKey, String definitionId, Definition updatedDefinition);

    /**
     * A second pair of draft calls takes the same parameters as createDefinitionDraft and
     * updateDefinitionDraft; only the method name tells them apart.
     */
    String createValidDefinitionDraft(String accountName, String accessKey, Definition definition);

    void updateValidDefinitionDraft(String accountName, String accessKey, String definitionId, Definition updatedDefinition);

    /**
     * Enable and update return an AuditRecord, while the user disable returns nothing; enable and
     * disable also take the acting user's id.
     */
    AuditRecord enableDefinition(String accountName, String accessKey, String definitionId, long userId);

    void userDisableDefinition(String accountName, String accessKey, String definitionId, long userId);

    AuditRecord updateDefinition(String accountName, String accessKey, String definitionId, Definition updatedDefinition);

    void unregisterDefinition(String accountName, String accessKey, String definitionId);

    EventDetailFlowMap getEventFlowMap(String accountName, String accessKey, String definitionId, String keyFieldValue);

    List<String> getBizOutcomeEventTypes(String accountName, String accessKey);
}
