/*
 * Operations on health rules that return plain results: dropping a rule from the cache, affected
 * entities as a JSON array, disabling and reloading rules, purging stale incidents, logging
 * execution details, resolving open incidents of a rule on an entity, and registering event types
 * for event reactor processing.
 */
package com.appdynamics.alerting.operator.api;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.List;
import net.sf.json.JSONArray;

public interface HealthRuleOperator {

    boolean removeHrFromCache(long healthRuleId);

    JSONArray getAffectedEntities(List<Long> healthRuleIds);

    void disableHealthRule(long accountId, long appId, long healthRuleId);

    void reloadHealthRules(long appId, long healthRuleId) throws ServerException;

    void purgeStaleIncidents();

    String logPolicyExecutionDetails(List<Long> healthRuleIds);

    String resolveOpenIncidents(long healthRuleId, EntityDefinition affectedEntity, PerformanceState prevHealth);

    void addEventTypeForEventReactorProcessing(EventType eventType);
}
