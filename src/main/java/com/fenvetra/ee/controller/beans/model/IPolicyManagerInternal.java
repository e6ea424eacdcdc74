/*
 * Widens IPolicyManager with internal policy and health-rule operations. By also extending
 * IConfigObjectListener, it lets the same implementation receive that listener's callbacks.
 * Results come in three forms: PolicyTemplate DTOs, PolicyEntity objects and PolicyTemplateCache
 * entries. Matching add and remove calls manage cached health rules, either per account or per
 * application. Unlike the neighbouring internal views, it has no @Local annotation.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.PolicyEntity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract interface IPolicyManagerInternal
  extends IPolicyManager, IConfigObjectListener
{
  public abstract void enableAffectedPolicies(EntityType paramEntityType, long paramLong);
  
  /**
   * The two booleans are positional and share a type, so swapping them compiles but changes the
   * call.
   */
  public abstract void removeAffectedPolicies(EntityType paramEntityType, long paramLong, boolean paramBoolean1, boolean paramBoolean2)
    throws ServerException;
  
  public abstract void bulkDeletePoliciesContainingMetrics(Collection<Long> paramCollection)
    throws ServerException;
  
  public abstract void createDefaultHealthRules()
    throws ServerException;
  
  public abstract int deleteStalePolicies()
    throws ServerException;
  
  public abstract void createDefaultHealthRulesForApplicationInternal(long paramLong)
    throws ServerException;
  
  /**
   * Takes a primitive long array and returns an array. The signature does not tie the result's
   * length or order to the input.
   */
  public abstract PolicyTemplateCache[] getPoliciesFromCache(long[] paramArrayOfLong)
    throws ServerException;
  
  public abstract List<Long> getAllHealthRuleIdsForApplication(long paramLong);
  
  public abstract List<PolicyTemplate> getAllHealthRulesForApplication(long paramLong);
  
  public abstract List<PolicyEntity> getHealthRulesByIds(long paramLong, long... paramVarArgs);
  
  /**
   * A missing name is returned as an empty Optional, not as null.
   */
  public abstract Optional<PolicyTemplate> getHealthRuleByName(long paramLong, String paramString);
  
  public abstract List<PolicyEntity> getHealthRulesByNames(long paramLong, List<String> paramList);
  
  public abstract void enableHealthRule(boolean paramBoolean1, long paramLong, boolean paramBoolean2)
    throws ServerException;
  
  public abstract void removeHealthRulesFromCacheForAccount(long paramLong)
    throws ServerException;
  
  public abstract void addHealthRulesToCacheForAccount(long paramLong)
    throws ServerException;
  
  public abstract void removeHealthRulesFromCacheForApplication(long paramLong)
    throws ServerException;
  
  public abstract void addHealthRulesToCacheForApplication(long paramLong)
    throws ServerException;
  
  public abstract Set<Long> updatePolicyLeafConditionsWithMetricName(long paramLong, String paramString1, String paramString2)
    throws ServerException;
  
  public abstract void updateCacheStateForPolicies(Set<Long> paramSet, long paramLong1, long paramLong2);
  
  public abstract PolicyTemplate[] getAllForApplicationInternal(long paramLong);
  
  public abstract PolicyTemplate getPolicyByIdInternal(long paramLong)
    throws ServerException;
  
  /**
   * Generic over the Callable's result type and declares plain Exception. Callers must therefore
   * handle any checked exception the Callable may throw.
   */
  public abstract <T> T executeAsPolicyUser(long paramLong, String paramString1, String paramString2, Callable<T> paramCallable)
    throws Exception;
  
  /**
   * Takes a List, so the same baseline id can appear more than once.
   */
  public abstract void deletePolicyLeafConditionsByBaselineIds(List<Long> paramList)
    throws ServerException;
}
