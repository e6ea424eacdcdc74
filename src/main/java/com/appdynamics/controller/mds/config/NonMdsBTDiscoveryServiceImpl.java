/*
 * Adapts the transaction discovery manager to the BTDiscoveryServiceInternal interface for
 * transient business-transaction discovery sessions. Each supported call gets the manager from the
 * injected bean loader through getBTDiscoveryService and passes its arguments on unchanged,
 * returning the manager's result; getAllDiscoverySessions also turns the returned array into a
 * list. The rule-editing and rule-reading calls, which take protobuf Rule types, throw
 * UnsupportedOperationException instead of delegating. The loader is the only state held, so the
 * calls need no particular order.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants.SESSION_TYPE;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITransactionDiscoveryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Guice creates one instance per injector; because the only field is the injected loader, that
 * instance keeps no per-session state of its own.
 */
@Singleton
@NonMdsAnnotation
public class NonMdsBTDiscoveryServiceImpl implements BTDiscoveryServiceInternal {

    /**
     * Guice fills this by field injection after construction, so it is still null inside the
     * constructor and cannot be used there.
     */
    @Inject
    BTDiscoveryBeanLoader btDiscoveryBeanLoader;

    @Override
    public TransientDiscoverySession createNewSession(long applicationId, long[] applicationComponentNodeIds, SESSION_TYPE sessionType) throws ServerException {
        return getBTDiscoveryService().createNewSession(applicationId, applicationComponentNodeIds, sessionType);
    }

    @Override
    public TransientBTDiscoveryConfig generateDiscoveryConfig(long nodeId, long virtualTierId) throws ServerException {
        return getBTDiscoveryService().generateDiscoveryConfig(nodeId, virtualTierId);
    }

    @Override
    public BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, AgentType agentType) throws ServerException {
        return getBTDiscoveryService().applyConfig(sessionId, componentIdsToApply, agentType);
    }

    @Override
    public TransientBTDiscoveryConfig createRuleInSession(RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {
        // This and the next five rule operations throw this unchecked exception rather than
        // ServerException, so callers that catch only ServerException will see it pass through.
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public TransientBTDiscoveryConfig updateRuleInSession(RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");

    }

    @Override
    public TransientBTDiscoveryConfig deleteRulesInSession(String[] ruleIds, String sessionGuid) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");

    }

    @Override
    public TransientDiscoverySession applyRuleInSession(String ruleId, String sessionGuid) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public Rule getRuleById(String ruleId, String accountId) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public RuleScopeSummaryMappingArr getAllRules(String sessionId) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public TransientDiscoverySession closeDiscoverySession(String sessionGuid) throws ServerException {
        return getBTDiscoveryService().closeDiscoverySession(sessionGuid);
    }

    @Override
    public TransientDiscoverySession closeLiveModeSession(String sessionGuid) throws ServerException {
        // Routed to the manager's closeDiscoverySession, the same call that closeDiscoverySession
        // above makes; no live-mode-specific manager call is made.
        return getBTDiscoveryService().closeDiscoverySession(sessionGuid);
    }

    @Override
    public boolean isSessionActive(String sessionID) {
        return getBTDiscoveryService().isSessionActive(sessionID);
    }

    @Override
    public Collection<TransientDiscoverySession> getAllDiscoverySessions() {
        TransientDiscoverySession[] arr = getBTDiscoveryService().getAllDiscoverySessions();
        // The array is copied into a new ArrayList rather than returned through Arrays.asList
        // alone, so the caller gets a resizable list whose changes never write back into the
        // manager's array.
        Collection<TransientDiscoverySession> coll = new ArrayList<>(Arrays.asList(arr));
        return coll;
    }

    @Override
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        return getBTDiscoveryService().getActiveTransactionDiscoverySessionForCurrentUser(applicationId);
    }

    @Override
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        return getBTDiscoveryService().getActiveLiveModeDiscoverySessionForCurrentUser(applicationId);
    }

    @Override
    public TransientDiscoverySession getTransientDiscoverySession(String sessionId) throws ServerException {
        return getBTDiscoveryService().getTransientDiscoverySession(sessionId);
    }

    @Override
    public TransientDiscoverySession getTransientDiscoverySession(long tierId) throws ServerException {
        // This long overload looks sessions up by tier id through the manager's ByTier method,
        // while the String overload above looks them up by session id.
        return getBTDiscoveryService().getTransientDiscoverySessionByTier(tierId);
    }

    @Override
    public TransientBTDiscoveryConfig getBTDiscoveryConfig(long virtualTierId) {
        return getBTDiscoveryService().getBTDiscoveryConfig(virtualTierId);
    }

    @Override
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId) throws ServerException {
        return getBTDiscoveryService().getAllActiveDiscoverySessionsForApplication(applicationId);
    }

    @Override
    public String getCacheSizesString() {
        return getBTDiscoveryService().getCacheSizesString();
    }

    /**
     * Resolves the manager on every call instead of caching it, so each delegated method uses
     * whatever instance the loader returns at that moment.
     */
    private ITransactionDiscoveryManager getBTDiscoveryService() {
        return btDiscoveryBeanLoader.getTransactionDiscoveryManager();
    }
}
