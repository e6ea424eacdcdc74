/*
 * Checks configuration requests before they are applied. It confirms that referenced applications
 * and rules exist, that the caller holds the CONFIG_TRANSACTION_DETECTION custom permission on the
 * tiers or the application, and that affected tiers keep at least one auto-discovery rule.
 * Existence checks look up the application resource or the rule DAO inside a read-only entity
 * store transaction, and throw InvalidInputException when nothing is found. Permission checks ask
 * the identity access client and throw PermissionException. Auto-rule checks delegate to the rule
 * change handler; on failure they write a FAILURE status naming the tiers into the caller's result
 * builder and return false.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.InvalidInputException;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.PermissionException;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigRuleDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Implementation of Validation Manager to perform validations on apps, rules and permissions.
 */
public class ValidationManagerImpl implements ValidationManager {

    /**
     * Custom permission name passed to every identity access check here; it is also built into
     * each permission error message.
     */
    @VisibleForTesting
    static final String CONFIG_TRANSACTION_PERMISSION = "CONFIG_TRANSACTION_DETECTION";

    private static final String NO_PERMISSION_ON_APP = "User doesn't have " + CONFIG_TRANSACTION_PERMISSION + " on Application.";
    /**
     * Used only when the scope selects no tiers, so the application-level permission was the sole
     * thing left to check.
     */
    private static final String NO_PERMISSION_ON_APP_AND_NO_TIERS_EXIST = "User doesn't have "+ CONFIG_TRANSACTION_PERMISSION
            +" on Application and no tiers exist to validate against";

    /**
     * Collaborators set once by the injected constructor and never reassigned, so an instance
     * keeps no mutable state of its own.
     */
    private final ApplicationResource applicationResource;
    private final IdentityAccessClient identityAccessClient;
    private final TierResource tierResource;
    private final AccountResource accountResource;
    private final RuleChangeHandler ruleChangeHandler;
    private final EntityStore entityStore;
    private final ScopesManager scopesManager;

    @Inject
    ValidationManagerImpl(final ApplicationResource applicationResource,
                          final IdentityAccessClient identityAccessClient,
                          final TierResource tierResource,
                          final AccountResource accountResource,
                          final RuleChangeHandler ruleChangeHandler,
                          final EntityStore entityStore,
                          final ScopesManager scopesManager) {
        this.applicationResource = applicationResource;
        this.identityAccessClient = identityAccessClient;
        this.tierResource = tierResource;
        this.accountResource = accountResource;
        this.ruleChangeHandler = ruleChangeHandler;
        this.entityStore = entityStore;
        this.scopesManager = scopesManager;    }

    @Override
    public void checkIfAppExists(final CommonModel.ObjectReference appRef)
            throws InvalidInputException {
        // A null reference and an application the resource cannot find both produce the same
        // "Invalid App" error.
        if (appRef == null) {
            throw new InvalidInputException("Invalid App");
        }

        final Model.Application application = applicationResource.get(appRef);

        if (application == null) {
            throw new InvalidInputException("Invalid App");
        }
    }

    @Override
    public void checkIfAppExists(EntityReference<?> appEntityRef) throws InvalidInputException {
        // Only the id is checked before it is dereferenced below.
        if (appEntityRef == null || appEntityRef.getId() == null) {
            throw new InvalidInputException("Invalid App");
        }

        // Builds an application-typed object reference from the entity id and account id, then
        // reuses the other overload so both paths share one lookup.
        final CommonModel.ObjectReference appRef = ReferenceFactory.getObjectRefOfType(
                appEntityRef.getId().getIdString(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString(),
                appEntityRef.getAccountId().getIdString());
        checkIfAppExists(appRef);
    }

    @Override
    public void checkTransactionDetectionPermissionForTier(
            final CommonModel.ObjectReference tierReference) throws PermissionException {

        // The tier is fetched only after access is denied, and only to name it in the message.
        if (!identityAccessClient.checkCustomPermission(tierReference.getAccountId(),
                tierReference.getId(),
                AccessibleEntityType.TIER,
                CONFIG_TRANSACTION_PERMISSION)) {
            String tierName;
            Model.Tier tier = tierResource.get(tierReference);
            if (tier != null) {
                tierName = tier.getName();
            } else {
                // Falls back to the raw id, e.g. a missing tier 42 gives "User doesn't have
                // CONFIG_TRANSACTION_DETECTION on tier Unknown tier with id= 42".
                tierName = "Unknown tier with id= " + tierReference.getId();
            }
            throw new PermissionException(
                    "User doesn't have " + CONFIG_TRANSACTION_PERMISSION
                            + " on tier " + tierName);
        }
    }

    /**
     * Validation defaults to enabled: a missing account, a null tag list or no matching tag all
     * return true.
     */
    @Override
    public boolean isValidationEnabledForApp(CommonModel.ObjectReference appRef) {
        final com.appdynamics.platform.services.auth.dto.Model.Account account = accountResource.getAccount(
                ReferenceFactory.createAccountObjectRef(appRef.getAccountId()));

        if (account == null) {
            return true;
        }

        final List<CommonModel.Tag> tagsList = account.getTagsList();
        if (tagsList == null) {
            return true;
        }
        for (CommonModel.Tag tag : tagsList) {
            // Only the first tag with this name decides; any later duplicates are ignored.
            if (tag.hasName() && "config.validation.enabled".equals(tag.getName())) {
                // Boolean.parseBoolean accepts only a case-insensitive "true", so a value such as
                // "TRUE" keeps validation on while "no" or "1" turns it off.
                return getBooleanPropertyDefaultsToTrue(tag.getValue());
            }
        }

        return true;
    }

    /**
     * Variant that takes a map from tier id to its own operation type; the handler returns the ids
     * of tiers that would be left without an auto rule.
     */
    @Override
    public boolean validateTiersForAutoRules(
            Map<String, Multiset<String>> ongoingRuleChangesMap,
            Map<String, ConfigEntityChangeHandler.OperationType> affectedTiersMap,
            Config.OperationResult.Builder operationResult,
            String accountId, String agentType) {
        final List<String> failedTiers =
                ruleChangeHandler.validateIfAllTiersHaveOneAutoRule(
                        ongoingRuleChangesMap,
                        affectedTiersMap, agentType, accountId);
        boolean passedValidation = true;

        // An empty list means every tier passed and the result builder is left untouched.
        if (failedTiers.size() > 0) {
            OperationResultHelper.setStatus(Config.OperationResult.ResultType.FAILURE,
                    operationResult,
                    "The following tiers don't have at least one auto discovery rule:",
                    getFailureMessageForTiers(
                            failedTiers, accountId));
            passedValidation = false;
        }
        return passedValidation;
    }

    @Override
    public boolean validateTiersForAutoRules(
            Map<String, Multiset<String>> ongoingRuleChangesMap,
            Config.ScopeTierInfo tiersForScope, Config.OperationResult.Builder operationResult,
            String accountId,
            ConfigEntityChangeHandler.OperationType operationType,
            String agentType) {
        // Takes the ids of the scope's included tiers and applies one operation type to all of
        // them through the list overload.
        final List<String> affectedTiers =
                IdHelper.getIdsFromObjectSS(tiersForScope.getIncludeTiersList());

        return validateTiersForAutoRules(ongoingRuleChangesMap,
                affectedTiers,
                operationResult,
                accountId,
                operationType,
                agentType);
    }

    @Override
    public boolean validateTiersForAutoRules(
            Map<String, Multiset<String>> ongoingRuleChangesMap,
            List<String> affectedTiers, Config.OperationResult.Builder operationResult,
            String accountId,
            ConfigEntityChangeHandler.OperationType operationType,
            String agentType) {

        // Same handler check, but with a single operation type shared by every listed tier.
        final List<String> failedTiers =
                ruleChangeHandler.validateIfAllTiersHaveOneAutoRule(ongoingRuleChangesMap,
                        affectedTiers,
                        agentType,
                        accountId,
                        operationType);
        boolean passedValidation = true;

        if (failedTiers.size() > 0) {
            OperationResultHelper.setStatus(Config.OperationResult.ResultType.FAILURE,
                    operationResult,
                    "The following tiers don't" +
                            " have at least one auto discovery rule:",
                            getFailureMessageForTiers(
                            failedTiers, accountId));
            passedValidation = false;
        }
        return passedValidation;
    }

    @Override
    public void checkTransactionDetectionPermissionForTier(
            final Config.ScopeTierInfo scopeTierInfo) throws PermissionException {
        // A null scope is skipped without any check.
        if (scopeTierInfo != null) {
            List<CommonModel.ObjectShortSummary> tierList =
                    scopeTierInfo.getIncludeTiersList();

            // Tiers are checked in list order, and the first denied tier throws, so later tiers
            // are not checked.
            for (CommonModel.ObjectShortSummary summary : tierList) {
                checkTransactionDetectionPermissionForTier(ReferenceFactory
                        .createObjectRef(summary.getId(),
                        summary.getAccountId(), TopologyMetadata.TIER_ENTITY_TYPE_ID));
            }
        }
    }

    @Override
    public void checkTxDetectionPermissionForScopeTierInfo(Config.ScopeTierInfo scopeTierInfo) throws PermissionException {

        final List<CommonModel.ObjectShortSummary> tierSummaries = scopeTierInfo.getIncludeTiersList();
        // Each included tier is turned into a tier-typed reference in its own account and checked
        // in list order.
        for (CommonModel.ObjectShortSummary tierSummary : tierSummaries) {
            checkTransactionDetectionPermissionForTier(ReferenceFactory.createObjectRef(
                    tierSummary.getId(),
                    tierSummary.getAccountId(),
                    TopologyMetadata.TIER_ENTITY_TYPE_ID));
        }
    }

    @Override
    public void validateTransactionConfigPermissionsOnAppOrAllTiers(CommonModel.ObjectReference scopeRef,
                                                                    CommonModel.ObjectReference appRef) {
        // Resolves the scope's tiers through the scopes manager and then applies the same rule as
        // the tier-info overload.
        final Config.ScopeTierInfo tiersForScope = scopesManager.getTiersForScope(scopeRef);
        validateTransactionConfigPermissionsOnAppOrAllTiers(tiersForScope, appRef);
    }

    @Override
    public void validateTransactionConfigPermissionsOnAppOrAllTiers(Config.ScopeTierInfo tiers, CommonModel.ObjectReference appRef) {
        // Two steps: with no tiers selected, the application permission is required and the loop
        // below does nothing. With tiers selected, the application permission is never consulted
        // and every tier must pass, e.g. two tiers with one denied throws for that tier.
        if (!hasTransactionConfigPermissionOnApplicationIfNoTiersAreSelected(tiers, appRef)) {
            throw new PermissionException(NO_PERMISSION_ON_APP_AND_NO_TIERS_EXIST);
        }
        checkTxDetectionPermissionForScopeTierInfo(tiers);
    }

    private boolean hasTransactionConfigPermissionOnApplicationIfNoTiersAreSelected(Config.ScopeTierInfo tiers, CommonModel.ObjectReference appRef) {
        // Short-circuits: a non-empty tier list returns true without calling the identity access
        // client.
        return !tiers.getIncludeTiersList().isEmpty() || identityAccessClient.checkCustomPermission(appRef.getAccountId(), appRef.getId(),
                AccessibleEntityType.APPLICATION, CONFIG_TRANSACTION_PERMISSION);
    }

    @Override
    public void validateTransactionConfigPermissionOnApp(CommonModel.ObjectReference appRef) {
        // Checks the application-level permission only and ignores tier permissions.
        if (!identityAccessClient.checkCustomPermission(appRef.getAccountId(), appRef.getId(),
                AccessibleEntityType.APPLICATION, CONFIG_TRANSACTION_PERMISSION)) {
            throw new PermissionException(NO_PERMISSION_ON_APP);
        }
    }

    private boolean getBooleanPropertyDefaultsToTrue(String property) {
        // A tag without a value keeps validation on.
        if (property == null) {
            return true;
        }

        try {
            return Boolean.parseBoolean(property);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Converts the failed tier ids into tier references in the given account, fetches their short
     * summaries and joins their names for the status message.
     */
    private String getFailureMessageForTiers(List<String> failedTiers, String accountId) {
        final Collection<CommonModel.ObjectShortSummary> tiersSummary = tierResource
                .getSelectedTiersSummary(getTierObjectRefs(failedTiers, accountId));
        return getFailureMessage(tiersSummary);
    }

    private String getFailureMessage(Collection<CommonModel.ObjectShortSummary> objectSSCollection) {
        final StringBuilder builder = new StringBuilder();
        for (CommonModel.ObjectShortSummary objectSS : objectSSCollection) {
            // Each name is prefixed by a space, so "web" and "db" give " web db", which reads
            // correctly after the colon of the failure text.
            builder.append(" ");
            builder.append(objectSS.getName());
        }

        return builder.toString();
    }

    private List<CommonModel.ObjectReference> getTierObjectRefs(List<String> tierIds, String accountId) {
        // Collects into an ArrayList, keeping the order of the failed ids.
        return tierIds.stream().map(tierId -> ReferenceFactory.createTierObjectReference(tierId, accountId))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public void validateRuleExists(Config.Rule rule) throws InvalidInputException {
        // A null rule or summary is reported with the same text as a rule that is not stored.
        if (rule == null || rule.getSummary() == null) {
            throw new InvalidInputException("Invalid Rule");
        }

        validateRuleExists(rule.getSummary());
    }

    private void validateRuleExists(final CommonModel.ObjectSummary ruleSummary)
            throws InvalidInputException {
        if (ruleSummary == null) {
            throw new InvalidInputException("Invalid Rule");
        }

        // Runs a read-only transaction. The callback's parameter named entityStore is the
        // transaction context, not the injected field, and it supplies the rule DAO.
        final ConfigRuleEntity ruleEntity =
                entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<ConfigRuleEntity>() {
                    @Override
                    public ConfigRuleEntity doTransaction(
                            final TransactionContext entityStore) {
                        ConfigRuleDao configRuleDao = (ConfigRuleDao) entityStore.getDao(ConfigRuleEntity.class);
                        // The lookup key is built from the summary's id and account id only; other
                        // summary fields play no part.
                        return configRuleDao.get(ReferenceFactory.createRuleEntityRef(
                                ruleSummary.getId(),
                                ruleSummary.getAccountId()));
                    }
                });
        // The rule is not in the store, so the request is rejected as invalid input.
        if (ruleEntity == null) {
            throw new InvalidInputException("Invalid Rule");
        }

    }
}
