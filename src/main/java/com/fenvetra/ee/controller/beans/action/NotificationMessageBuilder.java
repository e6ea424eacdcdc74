/*
 * Builds HTML fragments for health-rule violation notifications. One fragment is a dashboard
 * message that lists each evaluated entity's triggered conditions with observed, threshold and
 * baseline values. The other is an event message made of a one-line summary and a per-entity
 * condition section. Entity names come from JPA lookups through the given EntityManager or from
 * the metadata cache. Metric names, evaluation functions and baselines come from the health-rule
 * policy caches and from services fetched through the Guice injector. The event path runs
 * buildEventMessage into buildEventSummary and getNodeConditionHeader, which picks the violation
 * entries to render and passes each to getConditionString and getConditionsAsString.
 */
package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.DbMonHealthRuleHelper;
import com.appdynamics.alerting.healthrules.metadata.ExecutionCriteriaCache;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleConditionType;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ConditionOperatorHelper;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.ConditionUnitTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.FunctionTypeHelper;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.TriggeredCondition;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.InfrastructureAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is business layer logic helper responsible for preparing notification messages.
 */
public class NotificationMessageBuilder {

    private static final int SMS_MAX_STRING_LENGTH = 140;


    /**
     * getIncidentHealth appends these phrases right after the bold rule name, so each starts with
     * a space and ends with one before the bold health state. The last constant opens the summary
     * line in buildEventSummary.
     */
    public static final String STARTED_VIOLATING_AND_IS_NOW = " started violating and is now ";
    public static final String CONTINUES_TO_VIOLATE_WITH = " continues to violate with ";
    public static final String UPGRADED_IN_SEVERITY_AND_IS_NOW = " upgraded in severity and is now ";
    public static final String DOWNGRADED_IN_SEVERITY_AND_IS_NOW =" downgraded in severity and is now ";
    public static final String APPDYNAMICS_HAS_DETECTED_A_PROBLEM_WITH = "AppDynamics has detected a problem with ";
    private static final Logger logger = LoggerFactory.getLogger(NotificationMessageBuilder.class);

    // Used for unit testing.
    private static final String TEMPLATES_DIR = "templates/";
    /**
     * These are relative paths under TEMPLATES_DIR, resolved against the process working
     * directory. createTestEmailTemplates writes the text, default HTML and mobile-crash HTML
     * paths, and deleteTestEmailTemplates removes them.
     */
    private static final String DEFAULT_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE = TEMPLATES_DIR + "event_notification_email_html.vm";
    private static final String EUM_MOBILE_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE = TEMPLATES_DIR + "eum_mobile_new_crash_event_notification_email_html.vm";
    private static final String EVENT_NOTIFICATION_EMAIL_TEXT_TEMPLATE = TEMPLATES_DIR + "event_notification_email_text.vm";
    private static final String ADJUDICATION_EMAIL_HTML_TEMPLATE = TEMPLATES_DIR + "adjudication_email_html.vm";
    private static final String ADJUDICATION_EMAIL_TEXT_TEMPLATE = TEMPLATES_DIR + "adjudication_email_text.vm";
    /**
     * createTestEmailTemplates writes these fixed bodies into the text, default HTML and
     * mobile-crash HTML template files, in that order.
     */
    public static final String DEFAULT_EMAIL_TEXT_TEMPLATE_CONTENT = "Default text template.";
    public static final String DEFAULT_EMAIL_HTML_TEMPLATE_CONTENT = "Default html template.";
    public static final String EUM_MOBILE_NEW_CRASH_EMAIL_HTML_TEMPLATE_CONTENT = "Mobile new crash template.";

    private static final Map<EventType, String> eventTypeEmailTemplateMap = new HashMap<EventType, String>();

    /**
     * getConditionString and getConditionsAsString stitch these markup and phrase fragments
     * together. The HTML tags are emitted raw, so only the names placed between them are escaped.
     */
    private static final String SPACE = " ";
    private static final String CLOSE_BRACE = ")";
    private static final String QUOTE = "'";
    private static final String ALL_CONDITIONS = "All of the following conditions were found to be violating";
    private static final String DOT = ".";
    private static final String BOLD_START = "<b>";
    private static final String BOLD_END = "</b>";
    private static final String LINE_BREAK = "<br>";
    private static final String WAS = "was";
    private static final String THE_THRESHOLD = "the threshold";
    private static final String FOR_THE_LAST = "for the last";
    private static final String MINUTES = "minutes";

    /**
     * Map that indicates alert registry templates for event types that are not covered by the default
     * event_notification_email_html.vm (or _text) template
     */
    static {
        eventTypeEmailTemplateMap.put(EventType.MOBILE_NEW_CRASH_EVENT, EUM_MOBILE_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE);
    }

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread lazily gets its
     * own instance. The pattern gives a two-digit month and day, a four-digit year and a 12-hour
     * clock followed by an AM/PM marker.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        }
    };


    /**
     * Loads the health rule by id and renders one block per evaluated entity in the state map, in
     * that map's iteration order. The rule must exist, because the result of find is dereferenced
     * at once.
     */
    public static String buildDashboardNotificationMessage(long policyId, EventSummary eventSummary, Map<EntityDefinition, PolicyExecutionState> state, EntityManager entityManager)
            throws ServerException
    {
        // This is only an initial capacity; the builder grows if the combined blocks exceed 2000
        // characters.
        StringBuilder msg = new StringBuilder(2000);

        PolicyEntity rule = entityManager.find(PolicyEntity.class, policyId);
        long appId = rule.getApplication().getId();

        int duration = rule.getDurationInMin();
        // The window is taken to end at the event time and to span the rule's duration. For a
        // 5-minute rule the start is the event time minus 5 * 60 * 1000 = 300000 ms.
        Date startTime = new Date(eventSummary.getEventTime().getTime() - duration * 60 * 1000);
        // The printed end of the period is the summary's end time in epoch milliseconds, not the
        // event time used to derive the start.
        Date endTime = new Date(eventSummary.getEndTime());

        for (Map.Entry<EntityDefinition, PolicyExecutionState> entry : state.entrySet())
        {
            EntityDefinition key = entry.getKey();
            PolicyExecutionState policyResult = entry.getValue();
            // Every entry shares one builder, duration and window; only the entity key and its
            // triggered conditions change per call.
            buildIncidentMessageForAggregationScope(appId, msg, duration, startTime, endTime, policyResult, key);
        }

        return msg.toString();
    }


    /**
     * Appends, for one evaluated entity, its escaped name and then a block per triggered condition
     * with the period, the observed value and how it compares to the threshold or baseline.
     * Numbers are rounded to one decimal, so 3.14159 prints as 3.1.
     */
    private static void buildIncidentMessageForAggregationScope(long appId, StringBuilder msg, int duration, Date startTime, Date endTime, PolicyExecutionState policyResult, EntityDefinition key) throws ServerException
    {
        // String.valueOf turns a null key into the text "null" instead of failing.
        msg.append("<b>Evaluation Entity:</b> ").append(StringEscapeUtils.escapeHtml(String.valueOf(key))).append("<br/>");
        // Both times are formatted once per entity with this thread's formatter and reused for
        // every condition.
        final SimpleDateFormat formatter = DATE_FORMATTER.get();
        String formattedStartTime = formatter.format(startTime);
        String formattedEndTime = formatter.format(endTime);

        // The array is iterated directly, so it must not be null; an empty array leaves only the
        // entity line.
        final TriggeredCondition[] conditions = policyResult.getTriggeredConditions();

        for (TriggeredCondition condition : conditions)
        {
            msg.append("<b>Violated Condition:</b> ").append(StringEscapeUtils.escapeHtml(condition.getConditionName())).append("<br/>");
            msg.append("<b>Violation Period:</b> ").append(duration).append(" min(s) between ")
                    .append(formattedStartTime).append(" and ").append(formattedEndTime).append("<br/>");
            // when it is not an observation case

            if (condition.getObservedValue() != -1.0)
            {
                // An observed value of exactly -1.0 marks that no data was seen and is handled by
                // the else branch below. Every other value, including other negatives, gets a
                // comparison line. All four numbers are formatted up front, although each unit
                // type uses only some of them.
                String baselineValueStr = String.format("%.1f", condition.getBaselineValue());
                String stdDevStr = String.format("%.1f", condition.getStddevValue());
                String thresholdValueStr = String.format("%.1f", condition.getThresholdValue());
                String observedValueStr = String.format("%.1f", condition.getObservedValue());
                msg.append("<b>Observed Value:</b> ").append(observedValueStr).append("<br/>");
                msg.append("<b>Violation:</b> ").append("Observed value (").append(observedValueStr).append(") ").append(condition.getOperatorDisplayName()).append(" ");

                // Absolute conditions compare against the fixed threshold. The three baseline
                // kinds compare against a baseline value with the threshold as the margin, and
                // only standard-deviation conditions also show the deviation itself. Any other
                // unit type ends the whole message with an exception.
                switch (condition.getValueUnitType())
                {
                    case ABSOLUTE:
                        msg.append("threshold (").append(thresholdValueStr).append(") <br/>");
                        break;
                    case BASELINE_STANDARD_DEVIATION:
                    case BASELINE_PERCENTAGE:
                    case BASELINE_PERCENTILE:
                        msg.append("baseline value (").append(baselineValueStr).append(")");
                        msg.append(" by more than ").append(thresholdValueStr);
                        if (condition.getValueUnitType() == ConditionUnitType.BASELINE_STANDARD_DEVIATION)
                        {
                            msg.append(" times of baseline standard deviation (").append(stdDevStr).append(")");
                        } else
                        {
                            msg.append(condition.getValueUnitTypeDisplayName());
                        }

                        msg.append("<br/>");

                        // The baseline lookup runs only for baseline-based conditions. When it
                        // returns null, the block ends after the comparison line without a
                        // Baseline Used line.
                        MetricBaselineProto.Baseline baseline = getBaseline(condition, appId);
                        if (baseline == null) break;

                        MetricBaselineService metricBaselineService = getMetricBaselineService();
                        // The detail text is requested for the start of the violation window, not
                        // its end.
                        String baseLineDetail = metricBaselineService.getBaselineDetailMsgForTimeById(baseline.getId(), startTime);

                        msg.append("<b>Baseline Used:</b> ").append(StringEscapeUtils.escapeHtml(baseLineDetail)).append(" (").append(StringEscapeUtils.escapeHtml(baseline.getName())).append(")").append("<br/>");
                        break;
                    default:
                        throw new java.lang.IllegalArgumentException("ConditionUnitType " + condition.getValueUnitType() + " not supported");
                }
            } else
            {
                // Unlike the comparison branches, this branch appends no break tag, so the break
                // appended after the if/else is the only line end for a no-data condition.
                msg.append("<b>Violation:</b> ").append("Metric(s) had no data available.");
            }
            msg.append("<br/>");

        }
    }

    /**
     * Return baseline that should be used for checking the condition.
     * For default baselines the baseline id has to be looked up for the application.
     */
    private static MetricBaselineProto.Baseline getBaseline(TriggeredCondition condition, long appId)
    {
        long baselineId;
        IMetadataCache metadataCache = getMetadataCache();
        // For default-baseline conditions the id comes from the application's default in the
        // metadata cache, not from the condition. Callers treat a null result of the final lookup
        // as no baseline.
        if (condition.isUseDefaultBaseline())
        {
            baselineId = metadataCache.getDefaultBaselineId(appId);
        } else
        {
            baselineId = condition.getBaselineId();
        }

        return metadataCache.getMetricBaselineById(baselineId);
    }

    /**
     * Returns whichever violation entry the map's iterator yields first, so the chosen entry
     * depends on the map's iteration order. A null or empty violation map throws
     * IllegalObjectStateException, because every caller needs a state to render.
     */
    private static Map.Entry<EntityDefinition, PolicyExecutionState> getFirstEntryFromTheMap(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult) throws IllegalObjectStateException {
        // Any violation result map would do
        Map<EntityDefinition, PolicyExecutionState> healthRuleViolationsMap = latestEvalResult.getLastEvalViolations();
        if (healthRuleViolationsMap == null || healthRuleViolationsMap.isEmpty()) {
            throw new IllegalObjectStateException("Event Notification has been triggered with an empty map for health rule " + policy.getId() + " for affected entity" + affectedEntity);
        }

        //pick the first one
        Map.Entry<EntityDefinition, PolicyExecutionState> entry = healthRuleViolationsMap.entrySet().iterator().next();
        return entry;
    }




    /**
     * Resolves a display name by entity type: some types come from JPA entities through
     * entityManager, others from the metadata cache. A missed lookup gives null for most types.
     * Mobile applications fall back to the definition's toString, database servers to "DBServer "
     * plus the id, and unlisted types to toString. applicationId is read only for DB_SERVER and
     * may be null there.
     */
    public static String getEntityName(IEntityDefinition entityDef, EntityManager entityManager, IMetadataCache metadataCache, Long applicationId) {
        String value = null;
        switch (entityDef.getEntityType()) {
            case BUSINESS_TRANSACTION:
                BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, entityDef.getEntityId());
                if (bt != null) {
                    String name = bt.getName();
                    // This one literal name is swapped for a label built from the owning
                    // component's name, and every other name is used as stored. The stored name
                    // must be non-null, because equals is called on it.
                    if (name.equals("_APPDYNAMICS_DEFAULT_TX_")) {
                        value = BusinessTransaction.getDefaultPrettyNameForComponent(bt.getComponent().getName());
                    } else {
                        value = name;
                    }
                }
                break;
            case APPLICATION:
                ApplicationProto.Application app = metadataCache.getApplicationById(entityDef.getEntityId());
                value = app != null ? app.getName(): null;
                break;
            case APPLICATION_COMPONENT:
                TierProto.Tier tier = metadataCache.getTierById(entityDef.getEntityId());
                value = tier != null ? tier.getName(): null;
                break;
            case APPLICATION_COMPONENT_NODE:
                NodeProto.Node node = metadataCache.getNodeById(entityDef.getEntityId());
                value = node != null ? node.getName(): null;
                break;
            // All of these types resolve through the same getAddById cache lookup by entity id.
            case APPLICATION_DIAGNOSTIC_DATA:
            case BASE_PAGE:
            case IFRAME:
            case ERROR:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case MOBILE_NETWORK_REQUEST:
            case VIRTUAL_PAGE:
            case SERVICE_END_POINT:
                AddProto.Add add = metadataCache.getAddById(entityDef.getEntityId());
                value = add != null ? add.getName(): null;
                break;
            case BACKEND:
                UnresolvedBackendCallInfoEntity backend = entityManager.find(UnresolvedBackendCallInfoEntity.class, entityDef.getEntityId());
                value = backend != null ? backend.getDisplayName(): null;
                break;
            case INFO_POINT:
                InfoPointGathererConfigEntity infoPoint = entityManager.find(InfoPointGathererConfigEntity.class, entityDef.getEntityId());
                value = infoPoint != null ? infoPoint.getName(): null;
                break;
            case MOBILE_APPLICATION:
                MobileApplicationEntity mobileApplication = entityManager.find(MobileApplicationEntity.class, entityDef.getEntityId());
                value = mobileApplication != null ? mobileApplication.getName(): entityDef.toString();
                break;
            case JMX_INSTANCE_NAME:
                JMXInstanceNameEntity jmxEntity = entityManager.find(JMXInstanceNameEntity.class, entityDef.getEntityId());
                value = jmxEntity != null ? jmxEntity.getName(): null;
                break;
            case DB_SERVER:
                // The account id is resolved only when an application id is given and the cache
                // returns its account; otherwise null goes to the helper. A null name from the
                // helper is logged and replaced, so id 42 becomes "DBServer 42" and this case
                // never returns null.
                Long accountId = null;
                if (applicationId != null) {
                    AccountProto.Account account = metadataCache.getAccountForApplication(applicationId);
                    if (account != null) {
                        accountId = account.getId();
                    }
                }
                long dbServerId = entityDef.getEntityId();
                String dbServerName = GuiceEJBInjectorHolder.getInjector().getInstance(DbMonHealthRuleHelper.class).getDBServerName(accountId, dbServerId);
                if (dbServerName != null) {
                    value = dbServerName;
                } else {
                    logger.warn("Could not get name for db server {}, application id: {}, account id: {}", dbServerId, applicationId, accountId);
                    value = "DBServer " + dbServerId;
                }
                break;
            case MACHINE_INSTANCE:
                MachineInstanceProto.MachineInstance machineInstance = metadataCache.getMachineById(entityDef.getEntityId());
                value = machineInstance != null ? machineInstance.getName(): null;
                break;
            default:
                value = entityDef.toString();
                break;
        }
        return value;
    }

    /**
     * Builds the main portion of Event Notification Message
     * @param policy                    - The policy for which the message is generated
     * @param affectedEntity            - The affected entity for the message
     * @param prevHealth                - The health before this Health Rule was executed
     * @param latestEvalResult          - Latest evaluation result
     * @param entityManager             - entity manager to do lookups
     * @param metadataCache             - to get names of entities
     */
    public static String buildEventMessage(PolicyTemplate policy, EntityDefinition affectedEntity, PerformanceState prevHealth, HealthRuleEvalResult latestEvalResult, EntityManager entityManager, IMetadataCache metadataCache) throws IllegalObjectStateException, InternalServerException {

        StringBuilder msg = new StringBuilder();

        msg.append(buildEventSummary(policy, affectedEntity, prevHealth, latestEvalResult, entityManager, metadataCache));
        // A single break joins the summary and the condition section. An exception from either
        // part aborts the whole message.
        msg.append("<br>");
        msg.append(getNodeConditionHeader(policy, affectedEntity, latestEvalResult, entityManager, metadataCache));

        return msg.toString();
    }

    /**
     * Writes the condition heading, then chooses by policy type whether to describe every
     * violating entity or only the first violation entry. Non-aggregate scopes list each entry
     * from the last evaluation's violations, while aggregate or null scopes describe a single
     * entry. An empty violation map gives no condition text on the listing paths but throws
     * IllegalObjectStateException on the single-entry paths.
     */
    private static String getNodeConditionHeader(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityManager entityManager, IMetadataCache metadataCache) throws IllegalObjectStateException, InternalServerException {
        StringBuilder msg = new StringBuilder();
        msg.append(ALL_CONDITIONS);
        msg.append("<br>");
        String conditionForNode = "";

        switch (policy.getType()) {
            case JMX: {
                // JMX rules list every violation entry, whatever the aggregation scope is.
                conditionForNode = getConditionsString(policy, affectedEntity, latestEvalResult, entityManager, metadataCache);
                break;
            }
            case BUSINESS_TRANSACTION: {
                // A null scope or the aggregate scope goes to the first-entry path, and that
                // entry's key becomes the entity named in the text.
                String btAggScope = getScopeFrom(latestEvalResult,policy);
                if (btAggScope != null && !btAggScope.equals(EntityAggregationScope.AGGREGATE)) {
                    conditionForNode = getConditionsString(policy, affectedEntity, latestEvalResult, entityManager, metadataCache);
                    break;
                }

                Map.Entry<EntityDefinition, PolicyExecutionState> state = getFirstEntryFromTheMap(policy, affectedEntity, latestEvalResult);
                conditionForNode = getConditionString(policy, affectedEntity, latestEvalResult, state.getKey(), state.getValue(), entityManager, metadataCache);
                break;
            }
            case NODE_HEALTH_TRANSACTION_PERFORMANCE:
            case INFRASTRUCTURE:
            case NETVIZ: {
                String scope = getScopeFrom(latestEvalResult,policy);
                // The match criteria are loaded by the id of the rule's affected-entity definition
                // rule. Without them the match type is unknown, so a missing row aborts with
                // InternalServerException.
                InfrastructureAffectedMatchCriteriaEntity infra = entityManager.find(InfrastructureAffectedMatchCriteriaEntity.class, policy.getAffectedEntityDefinitionRule().getId());
                if (infra == null) {
                    throw new InternalServerException("Could not find HR's IAMCE for HR " + policy.getId() + " and IAMCE " + policy.getAffectedEntityDefinitionRule().getId());
                }

                // An absent Optional becomes null, which matches neither tier type and so leads to
                // the first-entry path.
                InfrastructureAffectedEntityMatchCriteriaType type = infra.getType().orNull();

                // Listing every entry needs both a non-null, non-aggregate scope and a tier-based
                // match type. A non-aggregate scope with ALL_TIERS lists each entry, while the
                // same scope with any other match type describes one entry.
                if (scope != null &&
                        !scope.equals(EntityAggregationScope.AGGREGATE) &&
                        (type == InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS || type == InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS)) {
                    conditionForNode = getConditionsString(policy, affectedEntity, latestEvalResult, entityManager, metadataCache);
                    break;
                }

                // Unlike the business-transaction branch, only the state is taken from the first
                // entry, and the text names the rule's affected entity itself.
                PolicyExecutionState state = getFirstEntryFromTheMap(policy, affectedEntity, latestEvalResult).getValue();
                conditionForNode = getConditionString(policy, affectedEntity, latestEvalResult, affectedEntity, state, entityManager, metadataCache);
                break;
            }
            case APPLICATION_DIAGNOSTIC_DATA:
            case ERROR: {
                // Diagnostic-data entities are first mapped to their concrete entity type, so the
                // name and display type match that type.
                EntityDefinition indirectAffectedEntity = getIndirectAffectedEntityForADDPolicy(affectedEntity, entityManager);

                // Only mapped service end points or errors with a non-aggregate scope list every
                // entry. Otherwise the first entry's state is described under the mapped entity.
                if (appendNodeLevelInfoForApplicationDiagnosticData(policy, indirectAffectedEntity, latestEvalResult)) {
                    conditionForNode = getConditionsString(policy, affectedEntity, latestEvalResult, entityManager, metadataCache);
                } else {
                    PolicyExecutionState state = getFirstEntryFromTheMap(policy, affectedEntity, latestEvalResult).getValue();
                    conditionForNode = getConditionString(policy, affectedEntity, latestEvalResult, indirectAffectedEntity, state, entityManager, metadataCache);
                }
                break;
            }
            default: {
                // Any other policy type describes the first violation entry under the affected
                // entity.
                PolicyExecutionState state = getFirstEntryFromTheMap(policy, affectedEntity, latestEvalResult).getValue();
                conditionForNode = getConditionString(policy, affectedEntity, latestEvalResult, affectedEntity, state, entityManager, metadataCache);
                break;
            }
      }
        msg.append(conditionForNode);
        return msg.toString();
    }

    /**
     * Reads the scope from the critical settings when the latest result is a critical violation,
     * and from the warning settings in every other case, including when neither severity violated.
     * Callers treat a null result like the aggregate scope.
     */
    private static String getScopeFrom(HealthRuleEvalResult latestEvalResult, PolicyTemplate healthRule) {
        return latestEvalResult.isCriticalViolation() ? healthRule.getCritical().getEntityAggregationScope().getType() : healthRule.getWarning().getEntityAggregationScope().getType();
    }

    /**
     * Returns true only when the mapped entity is a service end point or error and the active
     * scope is non-null and not aggregate. A null entity returns false.
     */
    private static boolean appendNodeLevelInfoForApplicationDiagnosticData(PolicyTemplate policy,
                                                                           EntityDefinition indirectAffectedEntity,
                                                                           HealthRuleEvalResult latestEvalResult) {

        if (indirectAffectedEntity != null &&
                (indirectAffectedEntity.getEntityType() == EntityType.SERVICE_END_POINT ||
                        indirectAffectedEntity.getEntityType() == EntityType.ERROR)) {
            String scope = getScopeFrom(latestEvalResult,policy);
            return (scope != null && !scope.equals(EntityAggregationScope.AGGREGATE));
        }
        return false;
    }

    /**
     * Concatenates one condition block per entry of the last evaluation's violations, with each
     * entry's key as the named entity. An empty map gives an empty string.
     */
    private static String getConditionsString(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityManager entityManager, IMetadataCache metadataCache) {
        StringBuilder msg = new StringBuilder();
        for (Map.Entry<EntityDefinition, PolicyExecutionState> entry : latestEvalResult.getLastEvalViolations().entrySet()) {
            String conditionForNode = getConditionString(policy, affectedEntity, latestEvalResult, entry.getKey(), entry.getValue(), entityManager, metadataCache);
            msg.append(conditionForNode);

        }
        return msg.toString();
    }

    /**
     * Renders one entity's heading and then its numbered conditions. For an analytics application
     * the type and name are left out, so the heading reads just "For :".
     */
    private static String getConditionString(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityDefinition indirectAffectedEntity, PolicyExecutionState state,  EntityManager entityManager, IMetadataCache metadataCache) {
        StringBuilder msg = new StringBuilder();

        EntityType entityType = indirectAffectedEntity.getEntityType();
        String entityName = getEntityName(indirectAffectedEntity, entityManager, metadataCache, policy.getApplicationId());
        // If it is an analytics application, extract just the health rule name which was used to issue a HR violation.
        Optional<String> optAnalyticsMetricAlertNameIfAnalyticsApp = AnalyticsNameUtils.getAnalyticsMetricAlertNameIfAnalyticsApp(entityName, entityType);
        msg.append("For ");
        if(!optAnalyticsMetricAlertNameIfAnalyticsApp.isPresent()) {
            // Not an analytics application
            msg.append(EntityTypeHelper.getDisplayName(entityType));
            msg.append(SPACE);
            msg.append(BOLD_START).append(StringEscapeUtils.escapeHtml(entityName)).append(BOLD_END);
        }
        msg.append(":");

        msg.append(LINE_BREAK);
        // Both entities are passed on. The affected entity selects the policy's cached criteria,
        // and the indirect one is the fallback key when the evaluation scope is not a single
        // entity.
        String condition = getConditionsAsString(policy, affectedEntity, latestEvalResult, indirectAffectedEntity, state);

        msg.append(condition);

        return msg.toString();
    }

    /**
     * Numbers the triggered conditions from 1 and stops at the controller flag limit. With 5
     * conditions and a limit of 3, only "1) ", "2) " and "3) " are written; a limit of 0 or less
     * writes none. Each condition ends with the rule's duration, for example "for the last 5
     * minutes".
     */
    private static String getConditionsAsString(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityDefinition indirectAffectedEntity, PolicyExecutionState policyExecutionState) {
        StringBuilder msg = new StringBuilder();
        final TriggeredCondition[] triggeredConditions = policyExecutionState.getTriggeredConditions();

        int maxNumOfConditions = ControllerFlags.getInstance().getNotificationMaxNumConditions();
        for (int i = 0; i < triggeredConditions.length && i < maxNumOfConditions; i++) {
            TriggeredCondition condition = triggeredConditions[i];
            msg.append((i + 1) + CLOSE_BRACE + SPACE);
            String conditionName = condition.getConditionName();

            conditionName = StringEscapeUtils.escapeHtml(conditionName);
            msg.append(conditionName);
            msg.append(LINE_BREAK);

            // when it is not an observation case
            if (condition.getObservedValue() != -1.0) {
                // Values here use two decimals, so 1.5 prints as 1.50, unlike the one-decimal
                // dashboard message.
                String baselineValueStr = String.format("%.2f", condition.getBaselineValue());
                String stdDevStr = String.format("%.2f", condition.getStddevValue());
                String thresholdValueStr = String.format("%.2f", condition.getThresholdValue());
                String observedValueStr = String.format("%.2f", condition.getObservedValue());
                msg.append(BOLD_START);
                String conditionValueEvalFunction = "";
                // The metric name gets a possessive suffix before escaping, so "Calls per Minute"
                // becomes "Calls per Minute's".
                String metricName = getMetricNameIfPossible(policy, affectedEntity, latestEvalResult, indirectAffectedEntity, condition) + "'s";
                metricName = StringEscapeUtils.escapeHtml(metricName);

                msg.append(metricName);
                msg.append(BOLD_END);
                msg.append(SPACE);
                // Names the function applied to the metric, or the word "value" when none is
                // configured or the condition cannot be matched.
                conditionValueEvalFunction = getConditionEvaluationValue(policy, affectedEntity, latestEvalResult, indirectAffectedEntity, condition.getConditionName());
                msg.append(conditionValueEvalFunction);
                msg.append(SPACE);
                msg.append(BOLD_START).append(observedValueStr).append(BOLD_END).append(SPACE)
                .append(WAS).append(SPACE);

                // Absolute conditions name the operator and the threshold. Baseline conditions
                // name the baseline operator, the calculated baseline value and the margin with
                // its unit, and standard-deviation conditions add the deviation value.
                switch (condition.getValueUnitType()) {
                    case ABSOLUTE:
                        msg.append(BOLD_START).append(ConditionOperatorHelper.getDisplayName(condition.getOperator())).append(BOLD_END)
                                .append(SPACE)
                                .append(THE_THRESHOLD)
                                .append(SPACE)
                                .append(BOLD_START).append(thresholdValueStr).append(BOLD_END);
                        break;
                    case BASELINE_STANDARD_DEVIATION:
                    case BASELINE_PERCENTAGE:
                    case BASELINE_PERCENTILE:
                        msg.append(BOLD_START);

                        String baselineName = ConditionOperatorHelper.getDisplayNameForBaseline(condition.getOperator());
                        baselineName = StringEscapeUtils.escapeHtml(baselineName);
                        msg.append(baselineName);
                        msg.append(BOLD_END)
                                .append(SPACE)
                                .append("baseline-based calculated value ")
                                .append(BOLD_START)
                                .append(baselineValueStr)
                                .append(BOLD_END)
                                .append(" by ")
                                .append(BOLD_START)
                                .append(thresholdValueStr)
                                .append(BOLD_END)
                                .append(ConditionUnitTypeHelper.getDisplayName(condition.getValueUnitType()));


                        if (condition.getValueUnitType() == ConditionUnitType.BASELINE_STANDARD_DEVIATION) {
                            msg.append(SPACE)
                                    .append(BOLD_START)
                                    .append(stdDevStr)
                                    .append(BOLD_END);
                        }

                        // The baseline lookup can return null; the sentence then ends without
                        // naming a baseline.
                        MetricBaselineProto.Baseline baseline = getBaseline(condition, policy.getApplicationId());
                        if (baseline != null) {
                            msg.append(DOT)
                                    .append(SPACE)
                                    .append("Baseline used here is ")
                                    .append(QUOTE)
                                    .append(BOLD_START);
                            baselineName = baseline.getName();
                            baselineName = StringEscapeUtils.escapeHtml(baselineName);
                            msg.append(baselineName)
                                    .append(BOLD_END)
                                    .append(QUOTE);
                        }
                        break;
                    default:
                        // An unsupported unit type throws, which discards the whole message and
                        // not just this condition.
                        throw new java.lang.IllegalArgumentException("ConditionUnitType " + condition.getValueUnitType() + " not supported");
                }
            } else {
                // No-data conditions print the metric name without the possessive suffix and
                // without any values.
                msg.append(BOLD_START);
                String metricName = getMetricNameIfPossible(policy, affectedEntity, latestEvalResult, indirectAffectedEntity, condition);
                metricName = StringEscapeUtils.escapeHtml(metricName);

                msg.append(metricName);
                msg.append(BOLD_END)
                        .append(SPACE)
                        .append("had no data available");
            }
            // This runs after both branches, so every condition, measured or not, states the
            // rule's duration.
            msg.append(SPACE)
                    .append(FOR_THE_LAST)
                    .append(SPACE)
                    .append(BOLD_START)
                    .append(policy.getDurationInMinutes())
                    .append(BOLD_END)
                    .append(SPACE)
                    .append(MINUTES)
                    .append(LINE_BREAK);

        }
        return msg.toString();
    }

    /**
     * Finds the leaf condition whose display name equals conditionName and returns its value
     * function's display name. It returns "value" when there is no criteria cache, no matching
     * condition or no function.
     */
    private static String getConditionEvaluationValue(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityDefinition indirectAffectedEntity, String conditionName) {
        String defaultCondition = "value";
        ExecutionCriteriaCache ecc = getExecutionCriteriaCacheForPolicy(policy, affectedEntity, indirectAffectedEntity, latestEvalResult);
        if (ecc == null) return defaultCondition;
        PolicyLeafCondition leafCondition = getLeafConditionForPolicy (conditionName, ecc.getConditionVsCalcExpression());
        if (leafCondition == null) return defaultCondition;
        return leafCondition.getConditionValueFunction() == null ? "value" : FunctionTypeHelper.getDisplayName(leafCondition.getConditionValueFunction().getType());
    }

    /**
     * Prefers a short metric name over the condition name. Wildcard expressions use the metric
     * name recorded on the triggered condition. Otherwise there must be exactly one non-null
     * metric id and it must be found in the cache. Every other case falls back to the condition
     * name.
     */
    private static String getMetricNameIfPossible(PolicyTemplate policy, EntityDefinition affectedEntity, HealthRuleEvalResult latestEvalResult, EntityDefinition indirectAffectedEntity, TriggeredCondition condition) {
        String metricName;
        String conditionName = condition.getConditionName();
        ExecutionCriteriaCache ecc = getExecutionCriteriaCacheForPolicy(policy, affectedEntity, indirectAffectedEntity, latestEvalResult);
        if (ecc == null) return conditionName;
        Expression expression = getExpressionForCondition (conditionName, ecc.getConditionVsCalcExpression());
        if(expression == null) return conditionName;
        if (expression.isWildCardExpression()) {
            metricName = condition.getTriggeredMetricDisplayName(); // wild card expression, could not find metric name
        } else {
            Iterable<Long> metricIds = expression.getMetricIds();
            Iterator<Long> metricIdIterator = metricIds.iterator();
            // Condition should have exactly one metric id
            if (!metricIdIterator.hasNext() || metricIdIterator.next() == null || metricIdIterator.hasNext()) {
                // It should have exactly one metric, return presetName that was stored in policy conditions
                return conditionName;
            } else {
                // The metric cache comes from the injector here, not from the metadataCache passed
                // to the callers.
                IMetadataCache cache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
                // This takes a fresh iterator, because the check above already consumed the first
                // id, so the Iterable must support iterating more than once.
                long metricId = metricIds.iterator().next();
                MetricProto.Metric metric = cache.getMetricById(metricId);

                if (metric == null) {
                    // Metric not found in metadata cache, return presetName that was stored in policy conditions
                    return conditionName;
                } else {
                    // return metric name
                    metricName = metric.getName();
                    // Keeps only the text after the last "|", so "Overall|Calls per Minute"
                    // becomes "Calls per Minute". A name with no "|" is returned whole, because
                    // lastIndexOf gives -1 and substring(0) keeps everything.
                    return metricName.substring(metricName.lastIndexOf("|") + 1);
                }
            }
        }
        return metricName;
    }

    /**
     * Walks from the policy's cached template to the affected entity's policy and then to the
     * criteria cache for the active severity. Any missing link returns null, as does a result that
     * is neither a warning nor a critical violation.
     */
    private static ExecutionCriteriaCache getExecutionCriteriaCacheForPolicy(PolicyTemplate policy, EntityDefinition affectedEntity, EntityDefinition indirectAffectedEntity, HealthRuleEvalResult latestEvalResult) {
        if (affectedEntity == null) return null;
        PolicyTemplateCache ptCache = PolicyCache.getPolicyTemplateCache(policy.getId());
        if (ptCache == null) return null;
        AffectedEntityPolicy aep = ptCache.getAffectedEntityPolicy(affectedEntity);

        if(aep == null) return null;
        if (latestEvalResult.isWarningViolation() || latestEvalResult.isCriticalViolation()) {
            Set<EntityDefinition> evalEntities;//this can be a wild card or specific BT, node etc.
            HealthRuleConditionType conditionType;
            // Critical wins when both flags are set, which matches the choice made in
            // getScopeFrom.
            if (latestEvalResult.isCriticalViolation()) {
                conditionType = HealthRuleConditionType.CRITICAL;
                evalEntities = aep.getEvalEntities(HealthRuleConditionType.CRITICAL);
            } else {
                conditionType = HealthRuleConditionType.WARNING;
                evalEntities = aep.getEvalEntities(HealthRuleConditionType.WARNING);
            }
            ExecutionCriteriaCache ecc;
            // A single evaluation scope is used whatever the affected entity is. With zero or
            // several scopes, the affected entity is tried first and the indirect entity second.
            if (evalEntities.size() == 1) { // this can be a wild card or a specific bt  etc.
                EntityDefinition evalEntityScope = evalEntities.iterator().next();
                ecc = aep.getExecutionCriteriaCache(conditionType, evalEntityScope);
            } else { // try the affected entity first, then the indirect affected entity
                ecc = aep.getExecutionCriteriaCache(conditionType, affectedEntity);
                if (ecc == null) {
                    ecc = aep.getExecutionCriteriaCache(conditionType, indirectAffectedEntity);
                }
            }
            return ecc;
        }
        return null;
    }

    /**
     * A linear scan that returns the expression of the first condition whose display name equals
     * conditionName. With duplicate display names, the winner depends on map iteration order.
     * conditionName must not be null, because equals is called on it.
     */
    private static Expression getExpressionForCondition(String conditionName, Map<PolicyLeafCondition, Expression> conditionVsCalcExpression) {
        if (conditionVsCalcExpression == null) return null;
        for (Map.Entry<PolicyLeafCondition, Expression> entry : conditionVsCalcExpression.entrySet()) {
            if (conditionName.equals(entry.getKey().getConditionDisplayName())) {
                return  entry.getValue();
            }
        }
        return  null;
    }

    /**
     * Uses the same scan as getExpressionForCondition but returns the matching condition key
     * itself.
     */
    private static PolicyLeafCondition getLeafConditionForPolicy(String conditionName, Map<PolicyLeafCondition, Expression> conditionVsCalcExpression) {
        if (conditionVsCalcExpression == null) return null;
        for (Map.Entry<PolicyLeafCondition, Expression> entry : conditionVsCalcExpression.entrySet()) {
            if (conditionName.equals(entry.getKey().getConditionDisplayName())) {
                return  entry.getKey();
            }
        }
        return  null;
    }

    /**
     * Generates event summary string - this is first line part of the message
     */
    public static String buildEventSummary(PolicyTemplate policy, EntityDefinition affectedEntity, PerformanceState prevHealth, HealthRuleEvalResult latestEvalResult, EntityManager entityManager, IMetadataCache metadataCache) throws IllegalObjectStateException {
        EntityType entityType;
        String entityName;
        EntityType affectedEntityType = affectedEntity.getEntityType();
        // On OTHER-type rules, node entities are named from their JPA record and reported as a
        // database server when the node type's name equals the literal below. For other rule types
        // the node case falls through to default. Diagnostic-data entities are named and typed by
        // their mapped entity, with no application id. Case order does not affect matching, so
        // default still catches only unlisted types.
        switch (affectedEntityType) {
            case APPLICATION_COMPONENT_NODE:
                if (policy.getType() == PolicyTemplateType.OTHER) {
                    ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, affectedEntity.getEntityId());
                    // The node must exist, because its name is read without a null check.
                    entityName = node.getName();
                    entityType = "DB Collector".equals(node.getNodeType().getName()) ? EntityType.DB_SERVER : affectedEntity.getEntityType();
                    break;
                }
            default:
                entityName = getEntityName(affectedEntity, entityManager, metadataCache, policy.getApplicationId());
                entityType = affectedEntity.getEntityType();
                break;
            case APPLICATION_DIAGNOSTIC_DATA:
                EntityDefinition indirectAffectedEntity = getIndirectAffectedEntityForADDPolicy(affectedEntity, entityManager);
                entityName = getEntityName(indirectAffectedEntity, entityManager, metadataCache, null);
                entityType = indirectAffectedEntity.getEntityType();
                break;
        }

        // If it is an analytics application, extract just the health rule name which was used to issue a HR violation.
        Optional<String> optAnalyticsMetricAlertNameIfAnalyticsApp = AnalyticsNameUtils.getAnalyticsMetricAlertNameIfAnalyticsApp(entityName, entityType);

        StringBuilder msg = new StringBuilder();
        msg.append(APPDYNAMICS_HAS_DETECTED_A_PROBLEM_WITH);
        // i.e not an analytics application
        if(!optAnalyticsMetricAlertNameIfAnalyticsApp.isPresent()) {
            msg.append(EntityTypeHelper.getDisplayName(entityType));
            msg.append(SPACE);
        } else {
            // For analytics applications the type label is dropped and the extracted alert name
            // replaces the entity name.
            entityName = optAnalyticsMetricAlertNameIfAnalyticsApp.get();
        }
        msg.append("<b>");
        msg.append(StringEscapeUtils.escapeHtml(entityName));
        msg.append("</b>");
        msg.append(".");
        msg.append("<br>");

        // The bold rule name is followed by the health-change phrase. A first violation reads
        // "<b>name</b> started violating and is now <b>state</b>." with the state lowercased.
        msg.append("<b>");
        String hrName = policy.getName();

        hrName = StringEscapeUtils.escapeHtml(hrName);
        msg.append(hrName);
        msg.append("</b>");
        msg.append(getIncidentHealth(prevHealth, latestEvalResult));
        msg.append(".");

        return msg.toString();
    }

    /**
     * Only a previous WARNING or CRITICAL counts as an ongoing violation; any other previous
     * state, including null, is treated as the first violation. The direction is the difference of
     * enum ordinals. Equal ordinals mean "continues", a later-declared latest state means
     * "upgraded" and an earlier one means "downgraded".
     */
    private static String getIncidentHealth(PerformanceState prevHealth, HealthRuleEvalResult latestEvalResult) throws IllegalObjectStateException {
        String value;
        PerformanceState latestHealth = latestEvalResult.getHealth();
        if (prevHealth == PerformanceState.CRITICAL || prevHealth == PerformanceState.WARNING) {
            int diff =latestHealth.ordinal() - prevHealth.ordinal();
            if (diff == 0) {
                value = CONTINUES_TO_VIOLATE_WITH + BOLD_START + latestHealth.toString().toLowerCase() + BOLD_END;
            } else if (diff > 0) {
                value =  UPGRADED_IN_SEVERITY_AND_IS_NOW + BOLD_START + latestHealth.toString().toLowerCase() + BOLD_END;
            } else {
                value = DOWNGRADED_IN_SEVERITY_AND_IS_NOW + BOLD_START + latestHealth.toString().toLowerCase() + BOLD_END;
            }
        } else { // the first violation
            value = STARTED_VIOLATING_AND_IS_NOW + BOLD_START + latestHealth.toString().toLowerCase() + BOLD_END;
        }
        return value;
    }


    /**
     * Maps a diagnostic-data entity to a new definition with the same id and the entity type
     * derived from its diagnostic type. If no record exists for the id, the input is returned
     * unchanged; the input object is not modified.
     */
    private static EntityDefinition getIndirectAffectedEntityForADDPolicy(EntityDefinition affectedEntity, EntityManager entityManager) {
        EntityDefinition indirectAffectedEntity = affectedEntity;
        ApplicationDiagnosticDataEntity applicationDiagnosticDataEntity = entityManager.find(ApplicationDiagnosticDataEntity.class, affectedEntity.getEntityId());
        if (applicationDiagnosticDataEntity != null) {
            EntityDefinition newAffectedEntity = new EntityDefinition();
            newAffectedEntity.setEntityType(ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(applicationDiagnosticDataEntity.getDiagnosticType()));
            newAffectedEntity.setEntityId(affectedEntity.getEntityId());
            indirectAffectedEntity = newAffectedEntity;
        }
        return indirectAffectedEntity;
    }

    /**
     * Creates the templates directory relative to the working directory and writes the three test
     * template files. The result of mkdir is ignored, so an existing directory does not stop the
     * writes.
     */
    public static void createTestEmailTemplates() throws IOException {
        File f = new File (TEMPLATES_DIR);
        f.mkdir();
        createNewFile(EVENT_NOTIFICATION_EMAIL_TEXT_TEMPLATE,
                DEFAULT_EMAIL_TEXT_TEMPLATE_CONTENT);
        createNewFile(DEFAULT_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE,
                DEFAULT_EMAIL_HTML_TEMPLATE_CONTENT);
        createNewFile(EUM_MOBILE_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE,
                EUM_MOBILE_NEW_CRASH_EMAIL_HTML_TEMPLATE_CONTENT);
    }

    /**
     * The result of createNewFile is ignored. The FileWriter then creates or truncates the file,
     * so any existing content is replaced. The try-with-resources closes the writer even when the
     * write fails.
     */
    private static void createNewFile(String fileName, String content) throws IOException {
        File f = new File(fileName);
        f.createNewFile();
        FileWriter fw = new FileWriter(f);
        try(FileWriter file = fw) {
            file.write(content);
            file.flush();
        }
    }

    /**
     * The files are removed before the directory, because File.delete fails on a non-empty
     * directory. Each deletion's result is ignored.
     */
    public static void deleteTestEmailTemplates() {
       deleteFile(EVENT_NOTIFICATION_EMAIL_TEXT_TEMPLATE);
       deleteFile(DEFAULT_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE);
       deleteFile(EUM_MOBILE_EVENT_NOTIFICATION_EMAIL_HTML_TEMPLATE);
       deleteFile(TEMPLATES_DIR);
    }

    // returns true if file deletion success otherwise return false.
    private static boolean deleteFile(String fileName) {
        File f = new File (fileName);
        return f.delete();
    }

    /**
     * The service is fetched from the injector on every call rather than kept in a field.
     */
    private static MetricBaselineService getMetricBaselineService()
    {
        return GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
    }

    /**
     * The cache is fetched from the injector on each call, just like the baseline service above.
     */
    private static IMetadataCache getMetadataCache()
    {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

} //end class
