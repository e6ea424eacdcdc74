package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ScopesManager {

    /**
     * Returns ids of the scopes that apply to the tier within the given account.
     */
    Collection<UUID> getScopesAffectingTier(UUID tierId,  UUID accountId);

    /**
     * Creates default scope
     * @param accountId
     * @param application
     * @param appId
     */
    ConfigScopeEntity createDefaultScope(String accountId, Model.Application application, String appId);

    /**
     * Create a new Scope in the given application and link the given rules to it (rules that fail validation are not linked)
     *
     * @param scope
     * @param appRef   reference of the application the Scope is created in
     * @param ruleRefs references of the rules to link to the new Scope (Optional)
     */
    Config.OperationResult createScope(final Config.Scope scope, final CommonModel.ObjectReference appRef,
            final CommonModel.ObjectReference... ruleRefs);

    /**
     * Resolves which tiers the referenced scope covers.
     */
    Config.ScopeTierInfo getTiersForScope(final CommonModel.ObjectReference scopeReference);

    public Config.Scope getScope(final CommonModel.ObjectReference scopeReference);

    public Config.OperationResult deleteScopesInternal(final CommonModel.ObjectReference... deleteScopeReference);

    public Config.OperationResult deleteScopes(final CommonModel.ObjectReference... deleteScopeReference);

    /**
     * Same as deleteScopes, but the caller chooses whether notification is triggered.
     */
    public Config.OperationResult deleteScopes(boolean triggerNotification, final CommonModel.ObjectReference... deleteScopeReference);

    public Config.ScopeTierInfo getTierScopeInfo(final Config.Scope scope, final CommonModel.ObjectReference application);

    Config.RuleArr getRulesDetailDtoForScope(final CommonModel.ObjectReference scopeReference);

    List<TxMatchRuleEntity> getRulesDetailForScope(final CommonModel.ObjectReference scopeReference);
    
    /**
     * Returns the scope entities, not references, despite the method name.
     */
    List<ConfigScopeEntity> getScopesRefsOfTypeAll(CommonModel.ObjectReference appObjectRef);

    /**
     * The reverse of getScopesAffectingTier: the tiers covered by any of the given scopes within
     * one account.
     */
    Collection<UUID> getTiersAffectedByScopes(Collection<UUID> scopeIds, UUID accountId);
}
