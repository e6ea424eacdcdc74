/*
 * Declares the data-access contract for health-rule policies: lookups by application, name, id,
 * condition or affected entity, selection of policies marked for deletion, per-account counting,
 * enabled-status lookup and bulk deletion. Unlike the schedule and suppression-window contracts,
 * it carries no @ImplementedBy default binding.
 */
package com.appdynamics.platform.alerting.healthrules.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AppConfigObjectDao;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface PolicyDao extends IJPADao<Long, PolicyEntity>, AppConfigObjectDao<Long, PolicyTemplate, PolicyEntity> {
    List<PolicyEntity> findByApplicationId(long applicationId);

    List<PolicyEntity> findByApplicationAndHealthRuleId(long applicationId, long[] healthRuleIds);

    /**
     * Returns an empty Optional when no live policy in the application has that name.
     */
    Optional<PolicyEntity> findByApplicationIdAndName(long appId, String name);

    List<PolicyEntity> findByApplicationIdAndHealthRuleName(long applicationId, List<String> healthRuleNames);

    List<Long> findIdsByApplicationIdAndAffectedEntity(long applicationId, EntityDefinition affectedEntityFilter);

    List<Long> findIdsByApplicationId(long applicationId);

    List<Long> findNonDefaultIdsByApplicationIdAndAffectedEntity(long applicationId, EntityDefinition affectedEntityFilter);

    List<PolicyEntity> getPoliciesForIds(List<Long> policyIds);

    /**
     * maxResultSize caps how many ids the query returns before they are gathered into the set.
     */
    Set<Long> getPoliciesToDelete(int maxResultSize);

    List<RuleScheduleEntity> findAllSchedulesForPolicies(Set<Long> policyIds);

    List<Long> findByWarningConditionIds(Set<Long> warningConditionIds);

    List<Long> findByCriticalConditionIds(Set<Long> criticalConditionIds);

    List<Long> findByAffectedEntities(Set<Long> entityIds, EntityType entityType);

    long countPoliciesForAccount(long accountId);

    /**
     * Maps each found policy id to whether it is enabled; ids with no policy get no entry.
     */
    Map<Long, Boolean> getHealthRuleEnabledStatus(Set<Long> ids);

    void deletePolicies(Set<Long> idSets) throws ServerException;

}
