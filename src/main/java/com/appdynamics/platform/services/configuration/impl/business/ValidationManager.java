/*
 * Declares the validation checks used by the config business logic. Existence checks signal bad
 * input by throwing InvalidInputException, and permission checks on tiers or scope tier info throw
 * PermissionException. Auto-discovery rule limit checks instead return a boolean and take an
 * OperationResult builder. Several checks come as overloads over different reference or tier
 * forms.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.InvalidInputException;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.PermissionException;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.google.common.collect.Multiset;

import java.util.List;
import java.util.Map;

/**
 * Provides various validation checks for config data
 */
public interface ValidationManager {

    /**
     * Takes a protobuf object reference; the next overload takes an entity-store reference for the
     * same check.
     */
    public void checkIfAppExists(final CommonModel.ObjectReference applicationReference) throws InvalidInputException;

    public void checkIfAppExists(EntityReference<?> applicationReference) throws InvalidInputException;

    void checkTransactionDetectionPermissionForTier(final CommonModel.ObjectReference tierReference) throws PermissionException;

    /**
     * Returns a flag instead of throwing, so callers can decide whether the other checks apply to
     * this application.
     */
    boolean isValidationEnabledForApp(final CommonModel.ObjectReference applicationReference);

    /**
     * In this form each tier carries its own operation type in the map. In the next two forms, one
     * operation type applies to every tier, given either as ScopeTierInfo or as a plain list of
     * ids.
     */
    public boolean validateTiersForAutoRules(final Map<String, Multiset<String>> autoRuleCountByAgentType,
            final Map<String, ConfigEntityChangeHandler.OperationType> taggedTiersWithOperation,
            final Config.OperationResult.Builder operationResult, final String accountId, final String agentType);

    public boolean validateTiersForAutoRules(final Map<String, Multiset<String>> autoRuleCountByAgentType,
            final Config.ScopeTierInfo tiersInfo,
            final Config.OperationResult.Builder operationResult, final String accountId, final ConfigEntityChangeHandler.OperationType operationType, final String agentType);

    public boolean validateTiersForAutoRules(final Map<String, Multiset<String>> autoRuleCountByAgentType,
            final List<String> tiers,
            final Config.OperationResult.Builder operationResult, final String accountId, final ConfigEntityChangeHandler.OperationType operationType, final String agentType);

    /*
     *  Check for permission mode on set of tiers
     */
    public void checkTransactionDetectionPermissionForTier(final Config.ScopeTierInfo tierInfo) throws PermissionException;

    /*
     * Check for permission on all tiers associated with the given scope tier info
     */
    public void checkTxDetectionPermissionForScopeTierInfo(final Config.ScopeTierInfo tierInfo) throws PermissionException;

    /**
     * Declared to throw InvalidInputException for a rule that fails the existence check.
     */
    void validateRuleExists(final Config.Rule inputRule) throws InvalidInputException;

    /**
     * Declares no checked exception, unlike the tier permission checks, so any failure must
     * surface as an unchecked exception. This overload takes a scope reference; the next takes
     * already resolved scope tier info.
     */
    void validateTransactionConfigPermissionsOnAppOrAllTiers(final CommonModel.ObjectReference scopeRef,
            final CommonModel.ObjectReference appRef) ;

    void validateTransactionConfigPermissionsOnAppOrAllTiers(final Config.ScopeTierInfo tierInfo,
            final CommonModel.ObjectReference applicationReference) ;

    /**
     * Checks the permission at application level only, with no tier information involved.
     */
    void validateTransactionConfigPermissionOnApp(CommonModel.ObjectReference protoAppIdString);
}
