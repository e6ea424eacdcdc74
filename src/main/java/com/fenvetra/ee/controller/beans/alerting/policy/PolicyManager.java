/*
 * Manages health rules (policies) for applications: it creates, updates, enables, lists and
 * deletes them through the DAOs, checking CONFIG_POLICIES permission on the owning application
 * where a security check applies. Every change is mirrored to the evaluation side by queueing ADD
 * or DELETE PolicyEvents on the event processor and by resending affected rule schedules to the
 * schedule manager. When applications, components, nodes, business transactions or metrics go
 * away, the rules that refer to them are deleted or disabled, and each disabled rule gets a
 * diagnostic event listing its now-invalid conditions. It also reads cached evaluation results
 * back as runtime state, merging critical and warning results per aggregation scope.
 */
package com.fenvetra.ee.controller.beans.alerting.policy;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.healthrules.metadata.IDefaultHealthRulesManager;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyEvent;
import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeBuilder;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.logging.EntityContextMarker;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.alerting.healthrules.db.PolicyBooleanConditionDao;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.alerting.healthrules.db.PolicyLeafConditionDao;
import com.appdynamics.platform.alerting.healthrules.db.RuleScheduleDao;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.AccountProfileFactory;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.RuleFilter;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AffectedEntityState;
import com.fenvetra.ee.controller.api.dto.policies.AggregationScopeState;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionAggregationType;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.auth.LegacyUserPrincipal;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.schedule.IRuleScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistor;
import com.fenvetra.ee.controller.beans.model.ApplicationComponentManagerBean;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.beans.model.PolicyManagerBean;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.OtherAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.PolicyLeafConditionEntity;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.sun.enterprise.security.SecurityContext;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.Subject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Persists PolicyTemplate DTOs as PolicyEntity rows through the inherited persistor helpers
 * (create, getConfigEntity, updateEntity, getById, getAllForApplication) and adds rule-specific
 * cache, schedule and event handling on top.
 */
public class PolicyManager extends AAppConfigObjectPersistor<PolicyTemplate, PolicyEntity> implements
		IPolicyManagerInternal {

	/**
	 * Log output goes under PolicyManagerBean's class name, not this class's name, so log filters
	 * keyed on that name also cover this code.
	 */
	private static final Logger LOGGER = EntityContextLoggerFactory.getLogger(
			PolicyManagerBean.class.getName());
    
	/**
     * When set, default node memory health rules are not re-enabled for restored nodes.
     */
	private static final boolean DISABLE_NODE_MEMORY_POLICIES = Boolean
			.getBoolean("disable.created.node.memory.policies");

    /**
     * Receives schedule updates whenever a rule's schedule changes or its rules are removed, so
     * the schedule side stays in step with the stored rules.
     */
    private final IRuleScheduleManagerInternal schedMgr;
    private final IncidentManager incidentMgr;
    private final IAccountManagerInternal accountMgr;
    private final IDBMonService dbMonService;
    private final IEventReactorManagerInternal eventReactorMgr;
    private final IEventManagerInternal eventMgr;
    private final IEventProcessorBus eventProcessor;
    /**
     * Reference to this manager's own interface; the cache reload and cache clear callbacks call
     * through it instead of calling the methods on this object directly.
     */
    private final IPolicyManagerInternal myself;
    private final CustomDashboardServiceInternal customDashboardMgr;
    private final IUserAccountManager userAccountMgr;
    private final IDefaultHealthRulesManager defaultHealthRulesManager;
    /**
     * Used only to look up the application of a cached policy when building runtime state;
     * metadataCache is a separately injected IMetadataCache used for account lookups and
     * evictions.
     */
    private final IMetadataCache entityCache;
    private final PolicyDao policyDao;
    private final PolicyCache policyCache;
    private final PolicyLeafConditionDao policyLeafConditionDao;
    private final RuleScheduleDao ruleScheduleDao;
    private final PolicyBooleanConditionDao policyBooleanConditionDao;
    private final ApplicationDao applicationDao;
    private final AuditLogService auditLogService;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
    /**
     * Provides the account row with a write lock before the policy count check in
     * validateNumberOfPoliciesForAccount.
     */
    private final OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
    private final IPermissionsManagerInternal permissionManager;
    private final IIdentityManager identityManager;
    private final IMetadataCache metadataCache;
    private final EntityDefinitionHelper edHelper;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final HealthRuleConditionExpressionTreeBuilder healthRuleConditionExpressionTreeBuilder;

    /**
     * All collaborators are injected; four of the arguments are handed to the superclass
     * persistor, the rest are kept in fields, and executorRegistry is not stored.
     */
    @Inject
    public PolicyManager(IRuleScheduleManagerInternal schedMgr, IncidentManager incidentMgr,
            IAccountManagerInternal accountMgr, IDBMonService dbMonService,
            IEventReactorManagerInternal eventReactorMgr, IEventManagerInternal eventMgr,
            IEventProcessorBus eventProcessor, IPolicyManagerInternal myself,
            CustomDashboardServiceInternal customDashboardMgr, IUserAccountManager userAccountMgr, IDefaultHealthRulesManager defaultHealthRulesManager,
            IMetadataCache entityCache, PolicyDao policyDao, PolicyCache policyCache, PolicyLeafConditionDao policyLeafConditionDao,
            RuleScheduleDao ruleScheduleDao, PolicyBooleanConditionDao policyBooleanConditionDao, ApplicationDao applicationDao,
            AuditLogService auditLogService, RelevantAppEntitiesFactory relevantAppEntitiesFactory,
            OptimisticLockRecoveryHelper optimisticLockRecoveryHelper, ExecutorRegistry executorRegistry,
            IApplicationManagerInternal applicationManager,
            IApplicationService applicationService, IPermissionsManagerInternal permissionManager,
            IIdentityManager identityManager, EntityDefinitionHelper edHelper,
            IMetadataCache metadataCache, TransactionSyncRegistry transactionSyncRegistry,
            HealthRuleConditionExpressionTreeBuilder healthRuleConditionExpressionTreeBuilder) {
        // The superclass gets policyDao as its DAO, so the inherited create, lookup and update
        // helpers work on PolicyEntity rows.
        super(applicationManager, auditLogService, applicationService, policyDao);
        this.schedMgr = schedMgr;
        this.incidentMgr = incidentMgr;
        this.accountMgr = accountMgr;
        this.dbMonService = dbMonService;
        this.eventReactorMgr = eventReactorMgr;
        this.eventMgr = eventMgr;
        this.eventProcessor = eventProcessor;
        this.myself = myself;
        this.customDashboardMgr = customDashboardMgr;
        this.userAccountMgr = userAccountMgr;
        this.defaultHealthRulesManager = defaultHealthRulesManager;
        this.entityCache = entityCache;
        this.policyDao = policyDao;
        this.policyCache = policyCache;
        this.policyLeafConditionDao = policyLeafConditionDao;
        this.ruleScheduleDao = ruleScheduleDao;
        this.policyBooleanConditionDao = policyBooleanConditionDao;
        this.applicationDao = applicationDao;
        this.auditLogService = auditLogService;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
        this.permissionManager = permissionManager;
        this.identityManager = identityManager;
        this.edHelper = edHelper;
        this.metadataCache = metadataCache;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.healthRuleConditionExpressionTreeBuilder = healthRuleConditionExpressionTreeBuilder;
    }

	/**
	 * Turns a rule on or off by loading it, flipping the flag on a DTO copy and sending it through
	 * the full update path, so cache events and schedule updates follow the same rules as an edit.
	 * Nothing happens when the rule is not found or already has the requested state.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void enableHealthRule(boolean enabled, long hrId, boolean securityCheck)
			throws ServerException {

		PolicyEntity policy;
		// With securityCheck the entity is fetched through the persistor's access-checked lookup;
		// without it the DAO is read directly and the entity is attached to the audit session so
		// the change is still audited.
		if (securityCheck) {
			policy = getConfigEntity(hrId, true).orElse(null);
		} else {
			policy = policyDao.findById(hrId);
			auditLogService.attachAuditSession(policy);
		}
		if ((policy != null) && (enabled != policy.isEnabled())) {
			PolicyTemplate policyDTO = policy.toDTO();
			policyDTO.setEnabled(enabled);
			updateRuleInternal(policyDTO, securityCheck);
		}
	}

	/**
	 * Refreshes the evaluation cache for one rule: the old copy is always dropped, and a new copy
	 * is requested only when the rule is enabled. Example: disabling rule 42 queues only
	 * DELETE(42); enabling it queues DELETE(42) then ADD(42).
	 */
	private void enableHealthRuleInternal(boolean enabled, long accountId, long applicationId,
			long healthRuleId) {

		// The DELETE goes through forceEnqueueEvent while the ADD uses plain enqueueEvent, and the
		// DELETE is queued first so a re-add always follows the removal.
		eventProcessor.forceEnqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.DELETE, accountId,
				applicationId, healthRuleId));
		if (enabled) {
			eventProcessor.enqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.ADD, accountId,
					applicationId, healthRuleId));
		}
	}

	/**
	 * Entry point for a user creating a rule: permission on the target application is checked
	 * first, then the account quota, then the template itself, before the current identity is
	 * stamped as creator and modifier.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PolicyTemplate createPolicy(PolicyTemplate policyTemplate) throws ServerException {

		// Making sure user has permission
		permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION,
				policyTemplate.getApplicationId()), PermissionAction.CONFIG_POLICIES, true);

		// Quota is checked before template validation, so an account at its limit is refused even
		// for a template that would also be invalid.
		validateNumberOfPoliciesForAccount();
		validatePolicyTemplate(policyTemplate);

		// Both createdBy and modifiedBy become the caller, overwriting whatever the incoming
		// template carried.
		Identity user = identityManager.getCurrentIdentityEntity().doToDTO();
		policyTemplate.setModifiedBy(user);
		policyTemplate.setCreatedBy(user);
		return createHealthRule(policyTemplate, true);
	}

	/**
	 * Only APPLICATION_DIAGNOSTIC_DATA templates are checked; for them the affected-entity rule is
	 * cast to ApplicationDiagnosticDataMatchCriteria and every listed data type must be one that
	 * supports health rules.
	 */
	private void validatePolicyTemplate(PolicyTemplate policy) throws ServerException {

		if (policy.getType().equals(PolicyTemplateType.APPLICATION_DIAGNOSTIC_DATA)) {
			ApplicationDiagnosticDataMatchCriteria addMatchCriteria =
					(ApplicationDiagnosticDataMatchCriteria) policy
							.getAffectedEntityDefinitionRule();
			String[] addTypes = addMatchCriteria.getApplicationDiagnosticDataTypes();

			// A rejected template fails with InternalServerException naming the full list of data
			// types, not just the unsupported one.
			if (!ApplicationDiagnosticDataType.isHealthRuleSupportedOnADDType(addTypes)) {
				throw new InternalServerException("Unsupported ADDS present in " + Arrays.asList(addTypes));
			}
		}
	}

	/**
	 * Enforces the edition's maximum number of policies per account. Example: with a maximum of 50
	 * and 50 rules already stored, the count 50 >= 50 triggers IllegalOperationException; with 49
	 * stored the creation goes on.
	 */
	private void validateNumberOfPoliciesForAccount() throws ServerException {
		AccountEntity currentAccount = accountMgr.getCurrentAccountEntity();
		int maxPolicies = AccountProfileFactory.getReadOnlyAccountProfile(currentAccount.getEdition())
				.getMaxPolicies();
		// Unlimited? No need to check current policies count.
		if (maxPolicies == -1) {
			return;
		}
		// The account entity is fetched with a write lock before counting, so concurrent creations
		// in the same account are meant to be serialized around the count and cannot both pass
		// against the same number.
		optimisticLockRecoveryHelper.getEntityWithWriteLock(AccountEntity.class, currentAccount.getId());
		long currentPoliciesCount = policyDao.countPoliciesForAccount(currentAccount.getId());
		if (currentPoliciesCount >= maxPolicies) {
			throw new IllegalOperationException("Maximum number of policies exceeded (" + maxPolicies
					+ " is allowed for this account)");
		}
	}

	/**
	 * Shared creation path for user rules and default rules. validateAccount picks the inherited
	 * create() for user requests and createInternal() for default rules, then the cache and
	 * schedule are brought in step.
	 */
	private PolicyTemplate createHealthRule(PolicyTemplate healthRule, boolean validateAccount)
			throws ServerException {

		Marker marker = new EntityContextMarker.Builder().mark(healthRule).build();
		if (LOGGER.isDebugEnabled(marker)) {
			LOGGER.debug(marker, "Creating health rule " + healthRule.getName() + " with id "
					+ healthRule.getId());
		}
		// The persisted result replaces the argument, so the cache event below carries the newly
		// assigned id.
		healthRule = validateAccount ? create(healthRule) : createInternal(healthRule);
		createHealthRuleInternal(healthRule);
		if (LOGGER.isDebugEnabled(marker)) {
			LOGGER.debug(marker, "Created health rule " + healthRule.getName() + " with id "
					+ healthRule.getId());
		}

		return healthRule;
	}

	/**
	 * Announces a stored rule to the evaluation side: it queues an ADD event under the current
	 * user's account and, for scheduled rules, resends that schedule. Also used to reload enabled
	 * rules into the cache for an account or an application.
	 */
	private void createHealthRuleInternal(PolicyTemplate healthRule) throws ServerException {
		long accountId = userAccountMgr.getCurrentAccount().getId();

		eventProcessor.enqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.ADD, accountId,
				healthRule.getApplicationId(), healthRule.getId()));
		// Rules that are always enabled have no schedule to resend; for the others a missing
		// schedule row is skipped.
		if (!healthRule.isAlwaysEnabled()) {
			RuleScheduleEntity ruleScheduleEntity = ruleScheduleDao.findById(healthRule.getSchedule());
			if (ruleScheduleEntity != null) {
				schedMgr.updateSchedule(ruleScheduleEntity.toDTO());
			}
		}
	}

	/**
	 * Single-id form of deletePolicies, so the same permission, reactor and dashboard checks
	 * apply.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deletePolicy(long id) throws ServerException {

		deletePolicies(id);
	}

	/**
	 * Goes through the persistor's lookup and returns null instead of an empty Optional when
	 * nothing is found.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate getPolicyById(long id) throws ServerException {

		return getById(id).orElse(null);
	}

	/**
	 * Reads straight from the DAO without the persistor's checks; returns null for an unknown id.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate getPolicyByIdInternal(long id) throws ServerException {
		PolicyEntity policy = policyDao.findById(id);
		if (policy == null) {
			return null;
		}
		return policy.toDTO();
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate getPolicyByNameForApplication(long appId, String name)
			throws ServerException {

		return getByNameForApplication(appId, name, false);
	}

	/**
	 * Returns only ids; the cache helpers below call this through the self reference.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> getAllHealthRuleIdsForApplication(long appId) {

		return policyDao.findIdsByApplicationId(appId);
	}

	/**
	 * Converts every stored rule of the application to a full DTO, disabled ones included.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<PolicyTemplate> getAllHealthRulesForApplication(long appId) {

		List<PolicyEntity> ruleEntities = policyDao.findByApplicationId(appId);
		List<PolicyTemplate> rules;
		// A null or empty DAO result gives an immutable empty list, so callers must not add to the
		// returned list.
		if (ruleEntities != null && !ruleEntities.isEmpty()) {
			rules = new ArrayList<>(ruleEntities.size());
			for (PolicyEntity ruleEntity : ruleEntities) {
				rules.add(ruleEntity.toDTO());
			}
		} else {
			rules = Collections.emptyList();
		}

		return rules;
	}
	
	/**
	 * Hands the varargs ids to the DAO restricted to the given application and returns entities,
	 * not DTOs.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<PolicyEntity> getHealthRulesByIds(long appId, long ... healthRuleIds) {
		return policyDao.findByApplicationAndHealthRuleId(appId, healthRuleIds);
	}

	/**
	 * Empty when no rule of that application has exactly this name.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Optional<PolicyTemplate> getHealthRuleByName(long appId, String name) {
		final Optional<PolicyEntity> healthRule = policyDao.findByApplicationIdAndName(appId, name);
		return healthRule.map(AEntity::toDTO);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<PolicyEntity> getHealthRulesByNames(long appId, List<String> healthRuleNames) {
		return policyDao.findByApplicationIdAndHealthRuleName(appId, healthRuleNames);
	}

	/**
	 * Public update path; it always runs with the security check on.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PolicyTemplate updateRule(PolicyTemplate policyTemplate) throws ServerException {

		return updateRuleInternal(policyTemplate, true);
	}

	/**
	 * Saves a changed rule and then reconciles the evaluation cache and the schedules.
	 * securityCheck decides whether permission is checked, how entities are loaded and whether the
	 * current identity is stamped as modifier. The schedule of the stored rule is captured before
	 * the update so the old and new schedules can both be resent when they differ.
	 */
	private PolicyTemplate updateRuleInternal(PolicyTemplate healthRule, boolean securityCheck)
			throws ServerException {
		Marker marker = new EntityContextMarker.Builder().mark(healthRule).build();

		if (LOGGER.isDebugEnabled(marker)) {
			LOGGER.debug(marker, "updating health rule " + healthRule.getName() + " with id "
					+ healthRule.getId());
		}
		// Making sure user has permission to edit rule
		if (securityCheck) {
			permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION,
					healthRule.getApplicationId()), PermissionAction.CONFIG_POLICIES, true);
		}

		// The stored entity is read before the update so its current schedule can be compared with
		// the schedule after the update.
		PolicyEntity oldPolicy;
		if (securityCheck) {
			oldPolicy = getConfigEntity(healthRule.getId(), true).orElse(null);
		} else {
			oldPolicy = policyDao.findById(healthRule.getId());
		}

		// oldSched reflects the rule as stored before this update; newSched below is read from the
		// entity returned by updateEntity.
		RuleSchedule oldSched = oldPolicy.getScheduleDTO();

		// The entity is loaded a second time only to keep the creator and to confirm the rule
		// exists.
		PolicyEntity existingEntity;
		if (securityCheck) {
			existingEntity = getConfigEntity(healthRule.getId(), true).orElse(null);
		} else {
			existingEntity = policyDao.findById(healthRule.getId());
		}

		if (existingEntity == null) {
			throw new ObjectNotFoundException("Object [id=" + healthRule.getId() + "] does not exist.");
		}

		// The stored creator always wins over any createdBy in the incoming DTO, so an update
		// cannot reassign authorship.
		if (existingEntity.getCreatedBy() != null) {
			healthRule.setCreatedBy(existingEntity.getCreatedBy().doToDTO());
		}

		// A rule stored without a creator gets the current caller as creator; with the security
		// check off, modifiedBy keeps whatever the DTO carried.
		if (securityCheck) {
			Identity currentIdentity = identityManager.getCurrentIdentityEntity().doToDTO();
			if (existingEntity.getCreatedBy() == null) {
				healthRule.setCreatedBy(currentIdentity);
			}
			healthRule.setModifiedBy(currentIdentity);
		}

		// updateEntity writes the DTO onto the stored entity; the account id for the cache events
		// is then read through the updated entity's application.
		PolicyEntity policy = updateEntity(healthRule, securityCheck);
		RuleSchedule newSched = policy.getScheduleDTO();

		// The cache copy is dropped on every update and re-added only when the rule stays enabled,
		// so edits to an enabled rule are re-evaluated from scratch.
		enableHealthRuleInternal(healthRule.isEnabled(), policy.getApplication().getAccount().getId(),
				healthRule.getApplicationId(), healthRule.getId());
		// Schedule reconciliation for an enabled rule. Example: moving the rule from schedule 3 to
		// schedule 5 resends 3 and 5 and unlinks the rule from 3 in the cache; going from 3 to no
		// schedule resends 3 and unlinks it; keeping 3 resends nothing here.
		if (healthRule.isEnabled()) {

			if (oldSched == null) {
				if (newSched != null) {
					schedMgr.updateScheduleInternal(newSched, securityCheck);
				}

			} else if (newSched == null) {
				// The old schedule is resent without this rule, and the cache entry linking it to
				// the rule is removed so that schedule no longer drives the rule.
				schedMgr.updateScheduleInternal(oldSched, securityCheck);

				removePolicyIdForScheduledIdFromPolicyScheduleCache(oldSched.getId(), policy.getId());
			} else if (newSched.getId() != oldSched.getId()) {
				schedMgr.updateScheduleInternal(oldSched, securityCheck);
				schedMgr.updateScheduleInternal(newSched, securityCheck);

				removePolicyIdForScheduledIdFromPolicyScheduleCache(oldSched.getId(), policy.getId());
			}
			// Resend the schedule if the cache does not hold this health rule under any schedule.
			if (newSched != null) {
			  // Even when the schedule did not change, it is resent when the cache has this rule
			  // under no schedule, which restores the link after the cache lost it.
			  if (!policyCache.isPolicyInRuleScheduleCache(policy.getId())) {
				  schedMgr.updateScheduleInternal(newSched, securityCheck);
			  }
			}
		} else if (oldSched != null) {
			// A disabled rule is detached from its former schedule; a disabled rule without a
			// schedule needs no schedule work.
			schedMgr.updateScheduleInternal(oldSched, securityCheck);
			removePolicyIdForScheduledIdFromPolicyScheduleCache(oldSched.getId(), policy.getId());
		}

		PolicyTemplate updatedDTO = policy.toDTO();

		if (LOGGER.isDebugEnabled(marker)) {
			LOGGER.debug(marker, "updated health rule " + updatedDTO.getName() + " with id "
					+ updatedDTO.getId());
		}
		return updatedDTO;
	}

	/**
	 * Unlinks one rule id from one schedule id in the policy cache; the stored rows are not
	 * touched.
	 */
	private void removePolicyIdForScheduledIdFromPolicyScheduleCache(long scheduleId, long policyId) {
		policyCache.removeHealthRuleFromSchedule(scheduleId, policyId);
	}

	/**
	 * Deletes rules in two phases: every id is checked first (permission, event reactor use,
	 * dashboard use), and only when all checks pass are the schedules updated and the rows
	 * deleted. A failure on any id therefore deletes none of them. A null or empty array does
	 * nothing.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deletePolicies(long... ids) throws ServerException {
		identityManager.getCurrentIdentityEntity();
        if (ids == null || ids.length == 0) {
            return;
        }


        // A set, so duplicate ids in the input are checked more than once but deleted and
        // announced only once.
        final Set<Long> idSet = new HashSet<>();
        for (long id : ids) {
            // Each rule is loaded through the access-checked lookup, and permission is then
            // checked on the rule's own application.
            PolicyEntity entity = getConfigEntity(id, true).orElse(null);
            permissionManager.checkPermission(
                    new EntityDefinition(EntityType.APPLICATION, entity.getApplication().getId()),
                    PermissionAction.CONFIG_POLICIES, true);
            checkIfPolicyPartOfEventReactor(entity);
            checkIfPolicyPartOfDashboard(entity);
            idSet.add(id);
        }

        // Cache events and schedule updates are sent before the rows go, while the rules can still
        // be read to find their application, account and schedules.
        deletePolicyFromSchedule(idSet);
        policyDao.deletePolicies(idSet);
	}

    /**
     * Refuses deletion of a rule that any event reactor of the same application lists in its
     * filter. An application without reactors passes at once.
     */
    private void checkIfPolicyPartOfEventReactor(PolicyEntity policy) throws ServerException {
        EventReactor[] eventReactors = eventReactorMgr.getAllEventReactorsForApp(
                policy.getApplication().getId());
        if (ArrayUtils.isEmpty(eventReactors)) {
            return;
        }
        for (EventReactor reactor : eventReactors) {
            // A reactor's filter names rules by id; one match anywhere is enough to stop the
            // deletion with InternalServerException.
            long[] policyIds = reactor.getEventFilter().getPolicyIds();
            for (long policyId : policyIds) {
                if (policyId == policy.getId()) {
					throw new InternalServerException("The Health Rule '" + policy.getName()
							+ "' is associated with policy '" + reactor.getName() +
							"', so it can not be deleted.");
				}
            }
        }
    }

    /**
     * Refuses deletion while a custom dashboard still refers to the rule; the message mentions a
     * status light widget.
     */
    private void checkIfPolicyPartOfDashboard(PolicyEntity policy) throws ServerException {
        if (customDashboardMgr.policyHasDashboards(policy.getId())) {
			throw new InternalServerException("The Health Rule '" + policy.getName()
					+ "' is still referred by a status light widget in custom dashboard, so it can not be deleted.");
        }
    }

	/**
	 * All rules of the application as full DTOs, without the application-type filtering applied
	 * below.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate[] getAllPoliciesForApplication(long appId) throws ServerException {

		return getAllForApplication(appId, false);
	}

	/**
	 * Lists the rules that fit the application's types, after first relabelling diagnostic-data
	 * rules with their more specific UI type.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate[] getPoliciesFilteredByApplicationType(long appId) throws ServerException {

		PolicyTemplate[] policyTemplates = getAllForApplication(appId, false);

		Application application = applicationManager.getApplicationById(appId);
		ApplicationType[] applicationTypes = applicationManager
				.getApplicationTypeInfo(application).getApplicationTypes();
		List<PolicyTemplate> filteredPolicyTemplates = new ArrayList<>();

		// The type is rewritten before the visibility test, so diagnostic-data rules are judged by
		// their relabelled type. Example: a rule whose first data type is AJAX_REQUEST becomes
		// EUMAJAXREQUESTS and is listed only when the application types include WEB.
		for (PolicyTemplate policyTemplate : policyTemplates) {
			modifyCriteriaTypeForPolicy(policyTemplate);
			if (isPolicyVisible(policyTemplate, applicationTypes)) {
				filteredPolicyTemplates.add(policyTemplate);
			}
		}

		// The DTO array handed back holds only the visible rules, in the order
		// getAllForApplication returned them.
		PolicyTemplate[] policyArray = new PolicyTemplate[filteredPolicyTemplates.size()];

		return filteredPolicyTemplates.toArray(policyArray);
	}

	/**
	 * Changes the returned DTO in place; nothing is saved. Only the first listed diagnostic data
	 * type decides the new type.
	 */
	private void modifyCriteriaTypeForPolicy(PolicyTemplate policyTemplate) {
		if (policyTemplate == null) {
			return;
		}
		if (policyTemplate.getType() == PolicyTemplateType.APPLICATION_DIAGNOSTIC_DATA) {
			ApplicationDiagnosticDataMatchCriteria matchCriteria =
					(ApplicationDiagnosticDataMatchCriteria) policyTemplate
							.getAffectedEntityDefinitionRule();
			// Enum valueOf needs the exact constant name and throws IllegalArgumentException for
			// any other string; data types without a case here leave the type as
			// APPLICATION_DIAGNOSTIC_DATA.
			switch (ApplicationDiagnosticDataType.valueOf(matchCriteria.getApplicationDiagnosticDataTypes()[0])) {
			case BASE_PAGE:
				policyTemplate.setType(PolicyTemplateType.EUMPAGES);
				break;
			case AJAX_REQUEST:
				policyTemplate.setType(PolicyTemplateType.EUMAJAXREQUESTS);
				break;
			case IFRAME:
				policyTemplate.setType(PolicyTemplateType.EUMIFRAMES);
				break;
			case VIRTUAL_PAGE:
				policyTemplate.setType(PolicyTemplateType.EUMVIRTUALPAGES);
				break;
			case SYNTH_JOB_REF:
				policyTemplate.setType(PolicyTemplateType.EUMSYNTHETIC);
				break;
			case SERVICE_ENDPOINT:
				policyTemplate.setType(PolicyTemplateType.SERVICEENDPOINTS);
				break;
			case MOBILE_REQUEST:
				policyTemplate.setType(PolicyTemplateType.MOBILE_NETWORK_REQUESTS);
				break;
			}
		}
	}

	/**
	 * Decides whether a rule type makes sense for an application with the given types. Example: a
	 * DB_SERVER rule on an application whose types are {APM, WEB} is hidden; an INFRASTRUCTURE
	 * rule on an {INFRA} application is shown.
	 */
	private boolean isPolicyVisible(PolicyTemplate policyTemplate,
			ApplicationType[] applicationTypes) {

		switch (policyTemplate.getType()) {
		case OVERALL_APPLICATION:
		case BUSINESS_TRANSACTION:
		case NODE_HEALTH_TRANSACTION_PERFORMANCE:
		case JMX:
		case SIM:
		case INFORMATION_POINT:
		case BACKEND:
		case ERROR:
		case SERVICEENDPOINTS:
			// These server-side rule types show only for applications that include APM.
			return Arrays.asList(applicationTypes).contains(ApplicationType.APM);
		case INFRASTRUCTURE:
		case NETVIZ:
			return Arrays.asList(applicationTypes).contains(ApplicationType.APM)
					|| Arrays.asList(applicationTypes).contains(ApplicationType.INFRA);
		case EUMPAGES:
		case EUMAJAXREQUESTS:
		case EUMVIRTUALPAGES:
		case EUMIFRAMES:
		case EUMSYNTHETIC:
			return Arrays.asList(applicationTypes).contains(ApplicationType.WEB);
		case MOBILE_APPLICATION:
		case MOBILE_NETWORK_REQUESTS:
			return Arrays.asList(applicationTypes).contains(ApplicationType.MOBILE);
		case DB_SERVER:
			return Arrays.asList(applicationTypes).contains(ApplicationType.DATABASE);
		// Types with no case here, including APPLICATION_DIAGNOSTIC_DATA left unchanged by the
		// relabelling, are shown for every application.
		default:
			return true;
		}
	}

	/**
	 * Despite the name, the affected rules are disabled rather than deleted: their cache copies
	 * are dropped and each still-enabled rule gets a diagnostic event naming the conditions that
	 * used the removed metrics.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void bulkDeletePoliciesContainingMetrics(Collection<Long> metricIds) throws ServerException {

		// Finds rules whose critical or warning condition tree contains a leaf that uses one of
		// the metrics; an empty metric collection finds none, so the message builder below is
		// never reached with an empty list.
		Set<Long> ruleIds = getAllPoliciesForMetrics(metricIds);
		Set<PolicyEntity> disabledPolicies = enqueuePolicyDeleteEvents(ruleIds);
		// DELETE events are queued for every found rule, but rules already disabled are skipped,
		// so no second event is written for them.
		for (PolicyEntity policyEntity : disabledPolicies) {
			if (!policyEntity.isEnabled()) {
				continue;
			}

			// The change is made on the loaded entity and is not sent through updateEntity; the
			// DTO is taken after the flag is cleared so the event reflects the disabled rule.
			policyEntity.setEnabled(false);
			PolicyTemplate policyTemplate = policyEntity.toDTO();
			StringBuilder sb = new StringBuilder();
			if (policyTemplate.getCritical() != null) {
				sb.append(createPolicyDeleteEventForDeletedMetrics(policyTemplate, policyTemplate
						.getCritical().getCondition(), metricIds,
							"Following health rule critical conditions are invalid"));
			}
			// The critical and warning parts are always separated by one newline, even when one of
			// them is absent.
			sb.append("\n");
			if (policyTemplate.getWarning() != null) {
				sb.append(createPolicyDeleteEventForDeletedMetrics(policyTemplate, policyTemplate
						.getWarning().getCondition(), metricIds,
							"Following health rule warning conditions are invalid"));
			}
			createPolicyDeleteEvent(policyTemplate, sb.toString());

		}
	}

	/**
	 * Builds the event detail text listing, for each leaf condition of the given condition tree,
	 * the metrics among metricIds that it refers to.
	 */
	private String createPolicyDeleteEventForDeletedMetrics(PolicyTemplate policy, APolicyCondition aPolicyCondition,
			Collection<Long> metricIds, String initialMsg) {

		// Any null argument or an empty metric list fails fast with IllegalArgumentException.
		if (policy == null || aPolicyCondition == null || metricIds == null || metricIds.isEmpty()) {
			throw new IllegalArgumentException(
					"createPolicyDeleteEventForDeletedMetrics failed due to null parameters");
		}

		// Copied into a HashSet so each metric lookup below is a constant-time contains check.
		Set<Long> metricIdsSet = new HashSet<>(metricIds);
		StringBuilder sb = new StringBuilder(initialMsg);
		sb.append("\n");
		// Breadth-first walk of the condition tree: boolean nodes queue both operands and leaves
		// report the matching metrics. Example: (A AND B) where only B uses a removed metric adds
		// one "Condition B is invalid..." block listing that metric's fully qualified name.
		Queue<APolicyCondition> queue = new LinkedList<>();
		queue.add(aPolicyCondition);

		while (!queue.isEmpty()) {
			aPolicyCondition = queue.remove();
			// A leaf with no removed metric adds nothing, so the result may hold only the opening
			// message.
			if (aPolicyCondition instanceof PolicyLeafCondition) {
				Set<Metric> deletedMetricSet = new HashSet<>();
				for (Metric metric : ((PolicyLeafCondition) aPolicyCondition).getMetrics()) {
					if (metricIdsSet.contains(metric.getId())) {
						deletedMetricSet.add(metric);
					}
				}
				if (!deletedMetricSet.isEmpty()) {
					sb.append("Condition ");
					sb.append(((PolicyLeafCondition) aPolicyCondition).getConditionDisplayName());
					sb.append(" is invalid because"
							+ " the following metrics are deleted. The metric delete could be from"
							+ " deleting an entity like BTs or Nodes.\n");
					for (Metric metric : deletedMetricSet) {
						sb.append(metric.getFullyQualifiedName());
						sb.append("\n");
					}
				}

			} else if (aPolicyCondition instanceof PolicyBooleanCondition) {
				// Both operands are queued without a null check, so every boolean node is expected
				// to have two operands.
				queue.add(((PolicyBooleanCondition) aPolicyCondition).getCondition1());
				queue.add(((PolicyBooleanCondition) aPolicyCondition).getCondition2());
			}
		}

		return sb.toString();
	}

	/**
	 * Removes rules from evaluation without touching their rows: it collects the schedules used by
	 * the rules, queues DELETE events, and resends those schedules. A null or empty set does
	 * nothing.
	 */
	private void deletePolicyFromSchedule(Set<Long> ids) throws ServerException {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		Set<RuleSchedule> updateRuleSchedules = new HashSet<>();
		// Schedules are read before anything else so they are still found through the rules; the
		// HashSet of DTOs sends a schedule shared by several rules once, provided the DTO equality
		// treats equal schedules as equal.
		List<RuleScheduleEntity> ruleScheduleEntityList = policyDao.findAllSchedulesForPolicies(ids);
		for (RuleScheduleEntity schedule : ruleScheduleEntityList) {
			updateRuleSchedules.add(schedule.toDTO());
		}

		// The returned entities are not needed here; the call is made for the DELETE events it
		// queues.
		enqueuePolicyDeleteEvents(ids);
		schedMgr.updateScheduleInternal(updateRuleSchedules);
	}

	/**
	 * Queues a forced DELETE event for each id that still exists and returns those entities.
	 * Missing ids are skipped silently, so the result can be smaller than the input.
	 */
	private Set<PolicyEntity> enqueuePolicyDeleteEvents(Set<Long> ids) {

		Set<PolicyEntity> entities = new HashSet<>();
		for (long id : ids) {
			PolicyEntity policyEntity = policyDao.findById(id);
			if (policyEntity == null) {
				continue;
			}
			entities.add(policyEntity);
			// The account id is read through the rule's application, so the event lands in the
			// correct account even when no user account is current.
			eventProcessor.forceEnqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.DELETE,
					policyEntity.getApplication().getAccount().getId(), policyEntity.getApplication().getId(),
					policyEntity.getId()));
		}
		return entities;
	}

	/**
	 * Called before other objects are deleted so rules that refer to them are deleted or disabled
	 * first. An empty id set does nothing.
	 */
	@Override
	public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
			throws ServerException {
		if (objectIds.isEmpty()) {
			return;
		}
		// Deleting an application deletes all its rules outright, with schedules updated first; no
		// diagnostic event is written.
		if (Application.class.isAssignableFrom(objectClass)) {
			Set<Long> healthRuleIds = policyDao.getAllEntityIdsForApplications(objectIds);
			deletePolicyFromSchedule(healthRuleIds);
			policyDao.deletePolicies(healthRuleIds);
			return;
		}

		EntityType eType;
		boolean checkCondition;
		// Components and nodes can appear inside condition leaves, so both the leaf conditions and
		// the affected-entity criteria are searched for them.
		if (ApplicationComponent.class.isAssignableFrom(objectClass)) {
			eType = EntityType.APPLICATION_COMPONENT;
			checkCondition = true;
		} else if (ApplicationComponentNode.class.isAssignableFrom(objectClass)) {
			eType = EntityType.APPLICATION_COMPONENT_NODE;
			checkCondition = true;
		} else if (BusinessTransaction.class.isAssignableFrom(objectClass)) {
			// Business transactions and groups map to the same entity type and are matched only
			// through the rules' affected-entity criteria, not through condition leaves.
			eType = EntityType.BUSINESS_TRANSACTION;
			checkCondition = false;
		} else if (BusinessTransactionGroup.class.isAssignableFrom(objectClass)) {
			eType = EntityType.BUSINESS_TRANSACTION;
			checkCondition = false;
		} else if (MetricBaseline.class.isAssignableFrom(objectClass)) {
			// A baseline that any leaf condition still uses blocks its own deletion; an unused
			// baseline needs no rule changes, so the method returns.
			final List<Long> policyLeafConditions = policyLeafConditionDao.getPolicyLeafConditionsForBaselineIds(objectIds);
			if (!policyLeafConditions.isEmpty()) {
				throw new IllegalOperationException(
						"Cannot delete Metric Baseline when it refers to an existing policy " + objectIds);
			}
			return;
		} else {
			// Any other class fails with UnsupportedOperationException before any rule is touched.
			throw new UnsupportedOperationException("Policy deletion not supported for object: "
					+ objectClass.getSimpleName());
		}

		// Call the soft delete remove method
		removeAffectedPolicies(eType, objectIds, checkCondition, false);
	}

	/**
	 * Disables the policies affected by these entities and records an event explaining which
	 * conditions became invalid. With isHardDelete the affected policies are deleted instead.
	 * 
	 *  @param eType
	 *  @param entityIds
	 *  @param checkCondition (false for bts)
	 *  @param isHardDelete
	 *  
	 * @throws ServerException
	 */
	private void removeAffectedPolicies(EntityType eType, Set<Long> entityIds, boolean checkCondition,
			boolean isHardDelete) throws ServerException {

		// Gathers the rules that refer to the entities either through condition leaves (only when
		// checkCondition) or through their affected-entity criteria.
		Set<Long> policyIds = getAllPolicyIdsForEntity(eType, entityIds, checkCondition);

		// On hard delete, failures are logged and not rethrown, so callers cannot tell whether the
		// rules were removed.
		if (isHardDelete) {
			try {
				deletePolicyFromSchedule(policyIds);
				policyDao.deletePolicies(policyIds);
			} catch (ServerException e) {
				LOGGER.error("Failed to delete policies : " + policyIds, e);
			}
			return;
		}

		// On soft delete, every found rule has its cache copy dropped, but only rules that were
		// enabled are disabled and get an explanatory event.
		Set<PolicyEntity> disabledPolicies = enqueuePolicyDeleteEvents(policyIds);
		for (PolicyEntity policyEntity : disabledPolicies) {
			if (!policyEntity.isEnabled()) {
				continue;
			}
			policyEntity.setEnabled(false);

			PolicyTemplate policy = policyEntity.toDTO();

			StringBuilder sb = new StringBuilder();
			if (policy.getCritical() != null) {
				sb.append(createPolicyDeleteEventForDeletedEntities(policy, policy.getCritical()
						.getCondition(), eType, entityIds, "Following health rule critical conditions are invalid"));
			}
			sb.append("\n");
			if (policy.getWarning() != null) {
				sb.append(createPolicyDeleteEventForDeletedEntities(policy, policy.getWarning()
						.getCondition(), eType, entityIds, "Following health rule warning conditions are invalid"));
			}

			createPolicyDeleteEvent(policy, sb.toString());
		}
	}

	/**
	 * Same breadth-first walk as the metric version, but a leaf entity counts only when both its
	 * id is in entityIds and its type equals eType. Example: deleting node 17 does not flag a
	 * component that also has id 17.
	 */
	private String createPolicyDeleteEventForDeletedEntities(PolicyTemplate policy, APolicyCondition aPolicyCondition,
			EntityType eType, Set<Long> entityIds, String initialMsg) {

		// Any null argument or an empty id set throws IllegalArgumentException.
		if (policy == null || aPolicyCondition == null || eType == null || entityIds == null || entityIds.isEmpty()) {
			throw new IllegalArgumentException(
					"createPolicyDeleteEventForDeletedEntities failed due to null parameters");
		}

		Set<Long> entityIdSet = new HashSet<>(entityIds);
		StringBuilder sb = new StringBuilder(initialMsg);
		sb.append(" \n");
		Queue<APolicyCondition> queue = new LinkedList<>();
		queue.add(aPolicyCondition);

		while (!queue.isEmpty()) {
			aPolicyCondition = queue.remove();
			if (aPolicyCondition instanceof PolicyLeafCondition) {
				Set<EntityDefinition> deletedEntitySet = new HashSet<>();
				for (EntityDefinition entityDefinition : ((PolicyLeafCondition) aPolicyCondition)
						.getEntityDefs()) {
					if (entityIdSet.contains(entityDefinition.getEntityId())
							&& eType.equals(entityDefinition.getEntityType())) {
						// Fills in the readable form of the entity definition before it is added,
						// so the listing below can print it.
						edHelper.setEntityDefinitionPrettyToString(entityDefinition);
						deletedEntitySet.add(entityDefinition);
					}
				}
				if (!deletedEntitySet.isEmpty()) {
					sb.append("Condition ");
					sb.append(((PolicyLeafCondition) aPolicyCondition).getConditionDisplayName());
					sb.append(" is invalid because the following entities are deleted"
							+ " (or marked historical in the case of Nodes).\n");
					for (EntityDefinition entityDefinition : deletedEntitySet) {
						sb.append(entityDefinition.getPrettyToString());
						sb.append("\n");
					}
				}

			} else if (aPolicyCondition instanceof PolicyBooleanCondition) {
				// Add the left and right operands to the queue for further processing.
				queue.add(((PolicyBooleanCondition) aPolicyCondition).getCondition1());
				queue.add(((PolicyBooleanCondition) aPolicyCondition).getCondition2());
			}
		}

		return sb.toString();
	}

	/**
	 * Writes one WARN event of type APPDYNAMICS_INTERNAL_DIAGNOSTICS owned by the rule's
	 * application, with the explanation stored under the details key "Details". Returned so tests
	 * can inspect it.
	 */
	@VisibleForTesting
	EventInternal createPolicyDeleteEvent(PolicyTemplate policy, String detailMsg)
			throws ServerException {
		// One timestamp is used for both start and end, so the event has zero duration; the random
		// GUID keeps separate events for the same rule distinct.
		long eventTime = ClockUtils.getCurrentTime();
		EventInternal event = new EventInternal();

		event.setEventTime(eventTime);
		event.setEndTime(eventTime);
		event.setEventSummary("Disabling health rule " + policy.getName());
		event.setEventType(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
		event.setGuid(UUID.randomUUID().toString());
		event.setSeverity(NotificationSeverity.WARN);
		
		AccountProto.Account account = metadataCache.getAccountForApplication(policy.getApplicationId());
		// When the account cannot be found for the application, the triggering entity is ACCOUNT
		// with id 0 rather than failing the disable.
		long currentAccountId = 0;
		if (account != null) {
			currentAccountId = account.getId();
		} else {
			LOGGER.debug("in PolicyManagerBean createPolicyDeleteEvent,"
					+ " setting accountId to 0 as we were unable to get the current account");
		}
		EntityDefinition accountEntity = new EntityDefinition(EntityType.ACCOUNT, currentAccountId);
		event.setTriggeredEntity(accountEntity);

		// The only affected entity is the rule's application; EnumMap keeps keys in EntityType
		// order.
		Map<EntityType, Set<Long>> affectedEntities = new EnumMap<>(EntityType.class);
		affectedEntities.put(EntityType.APPLICATION, Collections.singleton(policy.getApplicationId()));
		event.setAffectedEntities(affectedEntities);

		Map<String, String> details = new HashMap<>();
		details.put("Details", detailMsg);
		event.setEventDetails(details);

		// Owner and affected entity are both the rule's application.
		eventMgr.createEventInternal(new EventOwner(EntityType.APPLICATION, policy.getApplicationId()), event);
		return event;
	}

	/**
	 * Reverses a soft delete when an entity comes back: rules that name it as affected entity are
	 * enabled again and re-queued for evaluation. Condition leaves are not searched
	 * (checkCondition false), and a missing rule is skipped.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void enableAffectedPolicies(EntityType entityType, long entityId) {

		Set<Long> entityIds = Collections.singleton(entityId);
		Set<Long> policyIds = getAllPolicyIdsForEntity(entityType, entityIds, false);
		for (Long policyId : policyIds) {
			PolicyEntity policy = policyDao.findById(policyId);

			// A rule deleted since the ids were collected is skipped.
			if (policy == null) {
				continue;
			}
			// Default node memory / JVM heap rules stay disabled while their creation is turned off.
			if (policy.getAffectedEntityMatchCriteria() instanceof OtherAffectedEntityMatchCriteriaEntity) {

				OtherAffectedEntityMatchCriteriaEntity affectedEntity =
						(OtherAffectedEntityMatchCriteriaEntity) policy
								.getAffectedEntityMatchCriteria();
				// Only default rules that target nodes are checked against the two creation
				// switches below; all other rules are re-enabled.
				if (policy.isDefault()
						&& EntityType.APPLICATION_COMPONENT_NODE == affectedEntity.getEntityType().orNull()) {

					String policyName = policy.getName();
					// Example: a default rule named "Memory % Used ..." stays disabled while the
					// disable.created.node.memory.policies property is true, and a "JVM % Heap
					// Utilization..." rule stays disabled while heap rules are not created for new
					// nodes.
					if ((DISABLE_NODE_MEMORY_POLICIES && policyName.startsWith("Memory % Used"))
							|| (policyName.startsWith("JVM % Heap Utilization")
									&& !ApplicationComponentManagerBean.createJVMHeapUtilRulesForNewNodes)) {

						continue;
					}
				}
			}
			// Rules already enabled are set again and still get an ADD event; unlike an update, no
			// DELETE is queued first.
			policy.setEnabled(true);
			eventProcessor.enqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.ADD,
					policy.getApplication().getAccount().getId(), policy.getApplication().getId(), policyId));
			LOGGER.info("Policy: " + policy.getId() + " has been enabled because affected entity: "
					+ entityType + " of ID: " + entityId + " is being restored");
		}

	}

	/**
	 * Single-entity form of the private removeAffectedPolicies; checkCondition and isHardDelete
	 * are passed through unchanged.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void removeAffectedPolicies(EntityType entityType, long entityId, boolean checkCondition,
			boolean isHardDelete) throws ServerException {

		Set<Long> entityIds = Collections.singleton(entityId);
		removeAffectedPolicies(entityType, entityIds, checkCondition, isHardDelete);
	}

	/**
	 * Ids of rules whose affected-entity criteria name any of the entities with the given type.
	 */
	@VisibleForTesting
	List<Long> getAllPoliciesWithAffectedEntityAs(EntityType entityType, Set<Long> entityIds) {

		return policyDao.findByAffectedEntities(entityIds, entityType);
	}

	/**
	 * Union of two searches: rules whose critical or warning tree contains a leaf naming one of
	 * the entities, and rules whose affected entity is one of them. With checkCondition false the
	 * first search is empty, so only affected-entity matches count.
	 */
	@VisibleForTesting
	Set<Long> getAllPolicyIdsForEntity(EntityType eType, Set<Long> entityIds,
			boolean checkCondition) {

		if (entityIds == null || entityIds.isEmpty()) {
			return new HashSet<>();
		}

		// Verify if the entityIds can be used in complex conditions
		List<Long> condIds = Collections.emptyList();
		// With checkCondition false the empty list flows through getAllConditionsForLeafConditions
		// and getHealthRulesForConditions, which both yield empty sets without a DAO call.
		if (checkCondition) {
			condIds = policyLeafConditionDao.getPolicyLeafConditionIdsByEntity(entityIds, eType);
		}
		// Expands the matching leaves into the set of condition ids linked above them, which is
		// then matched against the rules' warning and critical condition ids.
		Set<Long> conditions = getAllConditionsForLeafConditions(condIds);
		Set<Long> ruleIds = new HashSet<>();
		ruleIds.addAll(getHealthRulesForConditions(conditions));

		// Also find all the Policies with the affected entityType specified as the given entity
		ruleIds.addAll(getAllPoliciesWithAffectedEntityAs(eType, entityIds));
		
		return ruleIds;
	}

	/**
	 * Same leaf-to-rule expansion as the entity search, starting from leaves that use any of the
	 * metrics; an empty input skips every DAO call.
	 */
	private Set<Long> getAllPoliciesForMetrics(Collection<Long> metricIds) {
		if (metricIds.isEmpty()) {
			return Collections.emptySet();
		}

		List<Long> conditionIds = policyLeafConditionDao
				.getPolicyLeafConditionIdsForMetricIds(metricIds);
		return getHealthRulesForConditions(getAllConditionsForLeafConditions(conditionIds));
	}

	/**
	 * A rule matches when either its warning or its critical condition id is in the set; the union
	 * removes duplicates when both match. Empty input returns an immutable empty set.
	 */
	@VisibleForTesting
	Set<Long> getHealthRulesForConditions(Collection<Long> conditions) {

		if (conditions.isEmpty()) {
			return Collections.emptySet();
		}

		// Each DAO call gets its own HashSet copy, so the caller's collection is never handed to
		// the DAO.
		List<Long> rules = policyDao.findByWarningConditionIds(new HashSet<>(conditions));
		Set<Long> ruleIds = new HashSet<>(rules);
		rules = policyDao.findByCriticalConditionIds(new HashSet<>(conditions));
		ruleIds.addAll(rules);

		return ruleIds;
	}

	/**
	 * Repeatedly asks the boolean condition DAO for the ids linked to the current batch and adds
	 * each batch to the result until a batch comes back empty. Example: leaf 7 inside boolean 12
	 * inside boolean 15 gives batches {7}, {12}, {15}, {} and the result {7, 12, 15}.
	 */
	@VisibleForTesting
	Set<Long> getAllConditionsForLeafConditions(Collection<Long> leafConditions) {

		Set<Long> conditions = new HashSet<>();
		// The loop stops only on an empty batch; an empty starting collection returns an empty set
		// at once.
		while (!leafConditions.isEmpty()) {
			conditions.addAll(leafConditions);

			leafConditions = policyBooleanConditionDao.findByConditionIds(leafConditions);
		}
		return conditions;
	}

	/**
	 * Loads the entities for the given ids in one DAO call.
	 */
	private List<PolicyEntity> getPolicies(List<Long> policyIds) {

		return policyDao.getPoliciesForIds(policyIds);
	}

	/**
	 * Converts entities to full or summary DTOs. An entity whose conversion throws is left out, so
	 * the array can be shorter than the input list.
	 */
	private PolicyTemplate[] toDTOs(List<PolicyEntity> entities, boolean summaryDTO) {

		List<PolicyTemplate> dtos = new ArrayList<>(entities.size());

		for (PolicyEntity entity : entities) {
			try {
				dtos.add(summaryDTO ? entity.toSummaryDTO() : entity.toDTO());
			} catch (Exception e) {
			}
		}

		return dtos.toArray(new PolicyTemplate[0]);
	}

	/**
	 * Listener hook for a newly created object; it accepts only applications and seeds their
	 * default rules.
	 */
	@Override
	public void onCreate(APersistentObject object) throws ServerException {

		// Fails for any class other than Application before any rule is created.
		ConfigObjectListenerHelper.assertType(object.getClass(), Application.class);
		createDefaultHealthRulesForApplication(object.getId());
	}

	/**
	 * Transactional entry for seeding the default rules of one application.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void createDefaultHealthRulesForApplicationInternal(long appId) throws ServerException {

		createDefaultHealthRulesForApplication(appId);
	}

	/**
	 * Creates every default rule the defaults manager supplies for the application, through the
	 * creation path that skips the account quota check and the user stamping done by createPolicy.
	 */
	private void createDefaultHealthRulesForApplication(long applicationId) throws ServerException {

		ApplicationEntity application = applicationDao.findById(applicationId);
		if (application == null) {
			throw new ObjectNotFoundException("Invalid application id:" + applicationId);
		}

		// The defaults manager is asked only after the application is found, so an unknown id
		// fails with ObjectNotFoundException and creates nothing.
		Set<PolicyTemplate> healthRules = defaultHealthRulesManager
				.getAllDefaultHealthRules(applicationId);

		for (PolicyTemplate healthRule : healthRules) {
			createHealthRule(healthRule, false);
		}
	}

	/**
	 * Lists rules of an application that match the filter's affected-entity setting, optionally
	 * leaving out default rules.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplate[] getPolicies(long appId, RuleFilter ruleFilter) throws ServerException {

		// The application is validated before the filter, so an unknown application wins over a
		// null filter.
		if (applicationManager.getApplicationById(appId) == null) {
			throw new IllegalOperationException("Invalid application id:" + appId + " is specified");
		}

		if (ruleFilter == null) {
			throw new IllegalArgumentException("Filter is not specified");
		}

		// The filter's only-non-default flag picks between two DAO queries; both return ids that
		// are then loaded and converted to full DTOs.
		List<Long> resultList =
				ruleFilter.isOnlyNonDefaultRules() ? policyDao.findNonDefaultIdsByApplicationIdAndAffectedEntity(
						appId, ruleFilter.getAffectedEntityFilter()) : policyDao
						.findIdsByApplicationIdAndAffectedEntity(appId,
								ruleFilter.getAffectedEntityFilter());

		return toDTOs(getPolicies(resultList), false);
	}

	/**
	 * Turns rule processing on or off for one application. The flag is saved inside this
	 * transaction, while the cache work waits until the transaction has committed.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void setPolicyProcessingEnabledForApplication(final long appId, final boolean enable)
			throws ServerException {
		// The application is loaded before the permission check; the permission check then uses
		// appId directly.
		ApplicationEntity applicationEntity =
				applicationManager.getApplicationEntity(appId, true);
		ApplicationConfigurationEntity applicationConfiguration =
				applicationEntity.getApplicationConfiguration();
		
		permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, appId),
				PermissionAction.CONFIG_POLICIES, true);
		// The configuration entity is attached to the audit session before the change so the flag
		// flip is audited.
		auditLogService.attachAuditSession(applicationConfiguration);
		applicationConfiguration.setRuleProcessingEnabled(enable);
		// Registered as a successful-transaction listener so a rollback leaves the cache
		// untouched; enabling reloads enabled rules into the cache and disabling drops them.
		transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {

			protected void doSuccessfulAfterCompletion() {
				try {
					if (enable) {
						myself.addHealthRulesToCacheForApplication(appId);
					} else {
						myself.removeHealthRulesFromCacheForApplication(appId);
					}
				} catch (ServerException e) {
					LOGGER.error("ID000338: Exception occurred when updating health rule cache after"
							+ " policy processing flag is toggled for application " + appId, e);
				}
				// Runs even when the cache update above failed, so the cached application metadata
				// is always evicted after commit.
				metadataCache.removeApplications(Collections.singleton(applicationEntity));
			}
		});
	}

	/**
	 * Runtime state for every rule of the application, in the order getAllPoliciesForApplication
	 * returns them; an application without rules gives an empty array.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(long appId) throws ServerException {

		PolicyTemplate[] policies = getAllPoliciesForApplication(appId);
		if (ArrayUtils.isEmpty(policies)) {
			return new PolicyRuntimeState[0];
		}

		PolicyRuntimeState[] retArray = new PolicyRuntimeState[policies.length];

		int i = 0;
		for (PolicyTemplate pt : policies) {
			PolicyRuntimeState state = getPolicyRuntimeStateInternal(pt.getId());
			retArray[i] = state;
			i++;
		}

		return retArray;
	}

	/**
	 * Builds runtime state for one rule from its cached template. A rule with no cache entry or no
	 * affected entities gets a state carrying only its id, with no entity states set.
	 */
	private PolicyRuntimeState getPolicyRuntimeStateInternal(long policyId) throws ServerException {
		PolicyRuntimeState prs = new PolicyRuntimeState();
		prs.setPolicyId(policyId);

		// Read from the static PolicyCache accessor, not from the injected policyCache field.
		PolicyTemplateCache ptc = PolicyCache.getPolicyTemplateCache(policyId);
		if (ptc == null) {
			return prs;
		}
		Collection<AffectedEntityPolicy> affectedEntityPolicies = ptc.getAffectedEntityPolicies();
		if (affectedEntityPolicies.isEmpty()) {
			return prs;
		}

		Set<AffectedEntityPolicy> affectedDbmonEntityPolicies = new HashSet<>();
		ApplicationProto.Application app = entityCache.getApplicationById(ptc.getPolicy().getApplicationId());
		// For the application named "Database Monitoring", affected entities are kept only when
		// their id matches a database server known to the DB monitoring store; other applications
		// keep all of them.
		if (app.getName().equals("Database Monitoring")) {
			// Keep only the affected entities whose id is a known db server.
			for (AffectedEntityPolicy affectedEntityPolicy : affectedEntityPolicies) {
				long dbServerId = affectedEntityPolicy.getAffectedEntity().getEntityId();
				if (Objects.nonNull(dbMonService.dbServerStore().getById(dbServerId))) {
					affectedDbmonEntityPolicies.add(affectedEntityPolicy);
				}
			}
			affectedEntityPolicies = affectedDbmonEntityPolicies;
		}

		List<AffectedEntityState> aeStates = new ArrayList<>(affectedEntityPolicies.size());
		for (AffectedEntityPolicy aep : affectedEntityPolicies) {
			AffectedEntityState aes = new AffectedEntityState();
			final EntityDefinition affectedEntity = aep.getAffectedEntity();
			aes.setAffectedEntity(affectedEntity);
			aeStates.add(aes);

			if (aep == null) {
				continue;
			}
			// Health and evaluation status come straight from the last evaluation of this affected
			// entity.
			HealthRuleEvalResult prevEvalResult = aep.getLastEvalResult();
			aes.setEvaluationStatus(prevEvalResult.getEvaluationStatus());
			aes.setHealth(prevEvalResult.getHealth());

			// Keyed by aggregation scope, which may be null; HashMap accepts a null key, so
			// results without a scope are merged like any other scope.
			Map<Object, AggregationScopeState> aggregationScopeStateMap = new HashMap<>();
			// Start with critical
			for (Map.Entry<EntityDefinition, PolicyExecutionState> criticalResult : prevEvalResult
					.getLastCriticalEvalResults().entrySet()) {
				AggregationScopeState criticalAggState = new AggregationScopeState();
				EntityDefinition key = criticalResult.getKey();
				// key may be null
				if (key != null) {
					criticalAggState.setAggregationScope(key);
				}
				criticalAggState.setState(criticalResult.getValue());
				// Critical results fill the map first; warning results are then merged onto the
				// same scopes.
				aggregationScopeStateMap.put(key, criticalAggState);
			}
			for (Map.Entry<EntityDefinition, PolicyExecutionState> warningResult : prevEvalResult
					.getLastWarningEvalResults().entrySet()) {
				AggregationScopeState warningAggState = new AggregationScopeState();
				EntityDefinition key = warningResult.getKey();
				// key may be null
				if (key != null) {
					warningAggState.setAggregationScope(key);
				}
				warningAggState.setState(warningResult.getValue());
				// A scope that only the warning pass produced takes the warning state unchanged.
				AggregationScopeState criticalAggState = aggregationScopeStateMap.get(key);
				if (criticalAggState == null) {
					// No critical state for this scope, so the warning state is used.
					aggregationScopeStateMap.put(key, warningAggState);
					continue;
				}
				PolicyExecutionState criticalPES = criticalAggState.getState();
				PolicyExecutionState warningPES = warningAggState.getState();
				// Merge rule per scope: a TRUE warning replaces a critical that is not TRUE, and a
				// FALSE critical is replaced by any warning that is not FALSE. Example: critical
				// FALSE with warning TRUE shows the warning; critical TRUE with warning TRUE keeps
				// the critical; a critical that is neither TRUE nor FALSE with warning FALSE keeps
				// the critical.
				if ((criticalPES.getResult() != TristateBoolean.TRUE)
						&& (warningPES.getResult() == TristateBoolean.TRUE)) {
					// A true warning replaces a critical result that is not true.
					aggregationScopeStateMap.put(key, warningAggState);
				} else if ((criticalPES.getResult() == TristateBoolean.FALSE)
						&& (warningPES.getResult() != TristateBoolean.FALSE)) {
					// A false critical result is replaced by a warning result that is not false.
					aggregationScopeStateMap.put(key, warningAggState);
				}
			}
			// An entity with no scope results keeps its health and status but gets no scope
			// states.
			if (aggregationScopeStateMap.isEmpty()) {
				continue;
			}
			
			AggregationScopeState[] aggregationScopeStates =
					new AggregationScopeState[aggregationScopeStateMap.size()];
			int ii = 0;
			// HashMap iteration order, so the scopes have no guaranteed order in the array.
			for (AggregationScopeState aggState : aggregationScopeStateMap.values()) {
				aggregationScopeStates[ii++] = aggState;
			}
			
			aes.setAggregationScopesStates(aggregationScopeStates);
		}

		prs.setAffectedEntityStates(aeStates.toArray(new AffectedEntityState[0]));

		return prs;
	}

	/**
	 * Runtime state for the given ids, one result per id in the same position; a null or empty
	 * array returns an empty array and unknown ids get a state holding only the id.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PolicyRuntimeState[] getPolicyRuntimeStateForPolicies(long... healthRuleIds)
			throws ServerException {

		if (ArrayUtils.isEmpty(healthRuleIds)) {
			return new PolicyRuntimeState[0];
		}

		PolicyRuntimeState[] retArray = new PolicyRuntimeState[healthRuleIds.length];
		int i = 0;

		for (long ptId : healthRuleIds) {
			PolicyRuntimeState state = getPolicyRuntimeStateInternal(ptId);
			retArray[i] = state;
			i++;
		}

		return retArray;
	}

	/**
	 * Turns a condition expression DTO into a condition tree: ALL and ANY join every leaf with one
	 * boolean operator, while CUSTOM parses a textual expression in which leaves are referred to
	 * by their short names.
	 */
	@Override
	public APolicyCondition parsePolicyConditionExpression(
			HealthRuleConditionExpression healthRuleConditionExpression) throws ServerException {
		APolicyCondition rootPolicyCondition = null;
		// ALL and ANY return straight from the switch; only CUSTOM reaches the final return.
		switch (healthRuleConditionExpression.getConditionAggregationType()) {
			case ALL:
			case ANY:
				rootPolicyCondition = healthRuleConditionExpressionTreeBuilder
						.buildConditionExpressionTreeForSingleOperator(
								healthRuleConditionExpression.getPolicyLeafConditions(),
								HealthRuleConditionAggregationType
										.getBooleanOperatorForConditionAggregationType(
												healthRuleConditionExpression
														.getConditionAggregationType()));
				return rootPolicyCondition;
	
			case CUSTOM: {
	
				String conditionExpression = healthRuleConditionExpression
						.getConditionExpression();
				PolicyLeafCondition[] policyLeafConditions =
						healthRuleConditionExpression.getPolicyLeafConditions();
	
				// Maps each short name to its leaf so names in the expression can be resolved; a
				// short name that appears twice keeps the later leaf.
				Map<String, PolicyLeafCondition> shortNameVsLeafCondition = new HashMap<>();
	
				if (StringUtils.isEmpty(conditionExpression)) {
					throw new InternalServerException("Boolean condition expression is null or empty");
				}
	
				// Every leaf needs a short name, even one the expression never mentions, otherwise
				// the whole parse fails.
				for (PolicyLeafCondition plc : policyLeafConditions) {
					if (StringUtils.isEmpty(plc.getShortName())) {
						throw new InternalServerException("ShortName for leaf condition: "
								+ plc.getConditionDisplayName() + " is null");
					}
					shortNameVsLeafCondition.put(plc.getShortName(), plc);
				}
	
				// The tree builder receives the name map and the raw expression string; resolving
				// names it cannot find is left to the builder.
				rootPolicyCondition =
						healthRuleConditionExpressionTreeBuilder
								.buildConditionExpressionTreeForExpression(shortNameVsLeafCondition,
										conditionExpression);
	
				break;
			}
			// Aggregation types other than ALL, ANY and CUSTOM fail with InternalServerException.
			default:
				throw new InternalServerException("Condition aggregation type is null");
		}
	
		return rootPolicyCondition;
	}

	/**
	 * Seeds default rules for every active application inside one transaction, so a failure for
	 * one application throws out of the whole loop.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void createDefaultHealthRules() throws ServerException {

		Collection<Long> applicationIds = applicationManager.getAllActiveApplicationIds();

		for (long applicationId : applicationIds) {

			createDefaultHealthRulesForApplication(applicationId);
		}
	}

	/**
	 * Deletes the ids the DAO reports as stale and returns how many it reported; schedules and
	 * cache events are handled before the rows are deleted.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public int deleteStalePolicies() throws ServerException {
		// The DAO is called with 1000, and the returned set decides how many rules this call
		// removes.
		Set<Long> uniquePolicyIds = policyDao.getPoliciesToDelete(1000);
		int numToDelete = uniquePolicyIds.size();
		deletePolicyFromSchedule(uniquePolicyIds);
		policyDao.deletePolicies(uniquePolicyIds);
		if (!uniquePolicyIds.isEmpty()) {
			LOGGER.info("Stale Policy PURGER deleted [" + numToDelete + "] policies");
		}
		return numToDelete;
	}

	/**
	 * Reads cached templates. A null or empty id array returns every cached template; otherwise
	 * each position holds the cache entry for the id at that position, or whatever the cache
	 * returns for an unknown id.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PolicyTemplateCache[] getPoliciesFromCache(long[] healthRuleIds) {
		if (ArrayUtils.isEmpty(healthRuleIds)) {
			Collection<PolicyTemplateCache> values = PolicyCache.getAll();
			return values.toArray(new PolicyTemplateCache[0]);
		}

		// The result keeps the length and order of the requested ids, so callers can pair results
		// with their input by index.
		PolicyTemplateCache[] retList = new PolicyTemplateCache[healthRuleIds.length];
		for (int i = 0; i < healthRuleIds.length; i++) {
			long policyId = healthRuleIds[i];
			retList[i] = PolicyCache.getPolicyTemplateCache(policyId);
		}
		return retList;
	}

	/**
	 * Removes every rule of every application of the account from evaluation, using the same
	 * schedule and DELETE-event path as deletion, while the rows stay stored.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void removeHealthRulesFromCacheForAccount(long accountId) throws ServerException {
		Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
		Set<Long> healthRuleIds = new HashSet<>();
		for (Long appId : appIds) {
			List<Long> healthRuleList = myself.getAllHealthRuleIdsForApplication(appId);

			healthRuleIds.addAll(healthRuleList);
		}

		// The ids from all applications are collected first so deletePolicyFromSchedule runs once
		// for the whole account.
		deletePolicyFromSchedule(healthRuleIds);
	}

	/**
	 * Reloads every enabled rule of every application of the account into evaluation, queueing ADD
	 * events and resending schedules.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void addHealthRulesToCacheForAccount(long accountId) throws ServerException {
		Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
		for (Long appId : appIds) {

			List<PolicyTemplate> healthRules = myself.getAllHealthRulesForApplication(appId);
			for (PolicyTemplate healthRule : healthRules) {

				// Disabled rules are left out of the cache, the same as after an update that
				// disables a rule.
				if (healthRule.isEnabled()) {
					createHealthRuleInternal(healthRule);
				}
			}
		}
	}

	/**
	 * Application-level counterpart of the account removal: all the application's rules leave
	 * evaluation, while their rows stay stored.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void removeHealthRulesFromCacheForApplication(long appId) throws ServerException {

		List<Long> healthRuleIdList = myself.getAllHealthRuleIdsForApplication(appId);
		Set<Long> healthRuleIds = new HashSet<>(healthRuleIdList);

		deletePolicyFromSchedule(healthRuleIds);
	}

	/**
	 * Application-level reload of enabled rules; called after commit when rule processing is
	 * turned back on.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void addHealthRulesToCacheForApplication(long appId) throws ServerException {

		List<PolicyTemplate> healthRules = myself.getAllHealthRulesForApplication(appId);
		for (PolicyTemplate healthRule : healthRules) {
			if (healthRule.isEnabled()) {
				createHealthRuleInternal(healthRule);
			}
		}
	}

	/**
	 * Renames a logical metric in the leaf conditions of an application's rules and saves the
	 * changed leaves. Returns the ids of the rules recorded as changed; a name that matches
	 * nothing returns an empty set.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<Long> updatePolicyLeafConditionsWithMetricName(long appId, String currentMetricName,
			String newMetricName) throws ServerException {

		Set<Long> updatedPolicyIds = new HashSet<>();
		Set<PolicyLeafCondition> updatedLeafConditions = new HashSet<>();

		// Works on full DTOs, so the leaf conditions are changed in memory first and copied onto
		// their entities at the end.
		PolicyTemplate[] policyTemplates = getAllPoliciesForApplication(appId);
		// Collects leaf conditions from both the critical and warning trees; being a set, a leaf
		// seen more than once is held once.
		Set<PolicyLeafCondition> plcList = new HashSet<>();
		for (PolicyTemplate template : policyTemplates) {
			if (template.getCritical() != null) {
				plcList.addAll(getPolicyConditions(template.getCritical().getCondition()));
			}
			if (template.getWarning() != null) {
				plcList.addAll(getPolicyConditions(template.getWarning().getCondition()));
			}

			// Check for each plc for metric expression and update the logical metric name
			for (PolicyLeafCondition plc : plcList) {
				// Metric expressions can be nested boolean combinations; each leaf expression's
				// definition is compared by exact logical name.
				AMetricExpression me = plc.getMetricExpression();
				List<LeafMetricExpression> exprList = getMetricExpressions(me);
				for (LeafMetricExpression lme : exprList) {
					AbstractMetricDefinition amd = lme.getMetricDefinition();
					// A leaf expression without a metric definition is skipped; matching is
					// case-sensitive through String.equals.
					if (amd != null && currentMetricName.equals(amd.getLogicalMetricName())) {
						amd.setLogicalMetricName(newMetricName);
						updatedLeafConditions.add(plc);
						updatedPolicyIds.add(template.getId());
					}

				}
			}

		}

		// Apply the changes to the stored leaf condition entities.
		for (PolicyLeafCondition plc : updatedLeafConditions) {

			// Each changed leaf is written back by id; a leaf whose row is missing is logged with
			// ID000527 and skipped without failing the call.
			PolicyLeafConditionEntity leafEntity =
					policyLeafConditionDao.findById(plc.getId());
			if (leafEntity != null) {

				// Copies the changed DTO fields onto the stored leaf entity.
				policyLeafConditionDao.dtoToEntity(plc, leafEntity);

			} else {
				LOGGER.error("ID000527: Unable to find Policy Leaf entity for id: {}",
						plc.getId());
			}

		}
		return updatedPolicyIds;
	}

	/**
	 * Depth-first collection of leaf conditions, left operand before right; anything that is
	 * neither a boolean nor a leaf condition, null included, adds nothing.
	 */
	private List<PolicyLeafCondition> getPolicyConditions(APolicyCondition condition) {
		List<PolicyLeafCondition> list = new ArrayList<>();

		if (condition instanceof PolicyBooleanCondition) {
			PolicyBooleanCondition pbc = (PolicyBooleanCondition) condition;
			list.addAll(getPolicyConditions(pbc.getCondition1()));
			list.addAll(getPolicyConditions(pbc.getCondition2()));
		} else if (condition instanceof PolicyLeafCondition) {
			list.add((PolicyLeafCondition) condition);
		}
		return list;
	}

	/**
	 * Depth-first collection of leaf metric expressions with the same left-then-right order; other
	 * expression types and null contribute nothing.
	 */
	private List<LeafMetricExpression> getMetricExpressions(AMetricExpression ame) {
		List<LeafMetricExpression> list = new ArrayList<>();

		if (ame instanceof BooleanMetricExpression) {
			BooleanMetricExpression bme = (BooleanMetricExpression) ame;
			list.addAll(getMetricExpressions(bme.getExpression1()));
			list.addAll(getMetricExpressions(bme.getExpression2()));
		} else if (ame instanceof LeafMetricExpression) {
			list.add((LeafMetricExpression) ame);
		}
		return list;
	}

	/**
	 * Forces a reload of each rule in the evaluation cache with a DELETE then an ADD, using the
	 * caller's account and application ids and without checking whether the rules are enabled.
	 */
	@Override
	public void updateCacheStateForPolicies(Set<Long> policyIds, long appId, long accountId) {

		for (Long policyId : policyIds) {
			eventProcessor.forceEnqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.DELETE, accountId,
					appId, policyId));
			eventProcessor.enqueueEvent(new PolicyEvent(ApplicationMetricTreeEventType.ADD, accountId, appId,
					policyId));
		}
	}

	/**
	 * Runs the callable under a security context built for the given user and account, then puts
	 * the previous context back.
	 */
	@Override
	public <T> T executeAsPolicyUser(long userId, String userName, String accountName, Callable<T> callable)
			throws Exception {

		Principal userPrincipal = new LegacyUserPrincipal(userId, userName, accountName);
		// The caller's context is captured before switching so it can be restored afterwards.
		SecurityContext existingSecurityContext = SecurityContext.getCurrent();
		Subject policyUser = UserLoginContext.createSubject(userPrincipal);

		try {
			// Only the current thread's security context is replaced for the duration of the call.
			SecurityContext.setCurrent(new SecurityContext(policyUser));

			return callable.call();
		} finally {
			// Restoring in finally puts the caller's context back even when the callable throws.
			SecurityContext.reset(existingSecurityContext);
		}
	}

	/**
	 * Removes the leaf conditions that use any of the given baselines; an empty id list, or one
	 * that matches no leaf, skips the delete call.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deletePolicyLeafConditionsByBaselineIds(List<Long> baselineIds) throws ServerException {
		// The emptiness checks avoid handing an empty id list to the DAO queries.
		if (!baselineIds.isEmpty()) {
			final List<Long> policyLeafConditionEntityIds =
					policyLeafConditionDao.getPolicyLeafConditionsForBaselineIds(baselineIds);
			if (!policyLeafConditionEntityIds.isEmpty()) {
				policyLeafConditionDao.deletePolicyLeafConditionByIds(policyLeafConditionEntityIds);
			}
		}
	}
    
}
