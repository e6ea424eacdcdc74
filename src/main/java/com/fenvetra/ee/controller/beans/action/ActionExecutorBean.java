package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.appdynamics.alerting.actions.impl.HttpClientFactory;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.BtSnapshotService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.MethodExecutionTimeReporterEJBInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.AgentOperationConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.LauncherType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.ARunBookActionEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionPlanEntity;
import com.fenvetra.ee.controller.entity.DiagnosticSessionActionEntity;
import com.fenvetra.ee.controller.entity.EmailAddressNamePairComponent;
import com.fenvetra.ee.controller.entity.EmailActionEntity;
import com.fenvetra.ee.controller.entity.HeaderValueComponent;
import com.fenvetra.ee.controller.entity.HttpRequestActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPayloadEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.entity.JiraActionEntity;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;
import com.fenvetra.ee.controller.entity.RunLocalScriptActionEntity;
import com.fenvetra.ee.controller.entity.SMSActionEntity;
import com.fenvetra.ee.controller.entity.ThreadDumpActionEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;

/**
 * Runs the actions that schedules, event reactors and approved (adjudicated) actions name: an
 * email action is sent through the SMTP server of the action's account, an SMS action as an email
 * to its number at the account's SMS extension, a custom email action as its plan's email with the
 * subject and body templates filled in, an HTTP request or Jira action as its HTTP request plan
 * describes (the plan's payload template filled in, or the event text when it has none). Templates
 * are Velocity templates; their variables are the plan's custom property defaults overridden by
 * the action's custom properties. Thread dump and run-local-script actions are queued as agent
 * operations on the nodes the events affect, and a diagnostic session action starts on-demand
 * snapshot collection on its business transactions (else on those the events affect). A runbook
 * action that needs approval runs only when approved. Custom, workflow and Azure actions have no
 * executor on this controller: they are logged as not run and the call reports that not every
 * action ran.
 */
@Stateless
@Local(IActionExecutor.class)
@Interceptors({GuiceInterceptor.class,
        MethodExecutionTimeReporterEJBInterceptor.class
})
public class ActionExecutorBean extends AControllerSessionBean implements IActionExecutor
{
    private static final Logger LOGGER = EntityContextLoggerFactory.getLogger(ActionExecutorBean.class.getName());

    @Inject
    private EmailActionHandler emailActionHandler;

    @Inject
    private AgentOperationService agentOperationService;

    @Inject
    private BtSnapshotService btSnapshotService;

    @EJB
    private IEventManagerInternal eventManager;

    @EJB
    private IRequestDataManagerInternal requestDataManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean executeScheduleActions(final ActionSchedule executorTask, final LauncherType launcherType)
    {
        Action[] actions = executorTask.getActions();
        if (actions == null || actions.length == 0) {
            return true;
        }
        String subject = "Scheduled actions of " + executorTask.getName();
        String body = "The schedule " + executorTask.getName() + " (" + launcherType + ") started its actions at "
                + new Date() + ".";
        boolean allRan = true;
        for (Action action : actions) {
            allRan &= runAction(action.getId(), subject, body, new EnumMap<EntityType, Set<Long>>(EntityType.class), false);
        }
        return allRan;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EventSimulationDataItem[] simulateEventNotificationActions(final EventReactorActionTask executorTask)
    {
        EventReactor reactor = executorTask.getEventReactor();
        List<EventSimulationDataItem> items = new ArrayList<>();
        for (long actionId : getActionIds(reactor)) {
            ActionEntity<?> entity = getEntityManager().find(ActionEntity.class, actionId);
            if (entity == null) {
                continue;
            }
            items.add(new EventSimulationDataItem(reactor, (Action) entity.toDTO(), describe(entity, executorTask.getEvents())));
        }
        return items.toArray(new EventSimulationDataItem[items.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean executeEventNotificationActions(final EventReactorActionTask executorTask)
    {
        EventReactor reactor = executorTask.getEventReactor();
        String subject = "Event notification: " + reactor.getName();
        String body = buildEventText(executorTask.getEvents());
        Map<EntityType, Set<Long>> affected = getAffectedEntities(executorTask.getEvents());
        boolean allRan = true;
        for (long actionId : getActionIds(reactor)) {
            allRan &= runAction(actionId, subject, body, affected, false);
        }
        return allRan;
    }

    /**
     * The first argument names the trigger of the approval (event or request segment id), the
     * last one its kind, as the event reactor manager passes them; an agent side action runs on the
     * node of that event or request segment.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean executeAdjudicatedAction(final long accountId, final long actionId, final long policyId, final String eventString) throws ServerException
    {
        if (getEntityManager().find(ActionEntity.class, actionId) == null) {
            throw new ObjectNotFoundException("Action id: " + actionId + " does not exist");
        }
        String subject = "Approved action of policy " + policyId;
        String body = "The action " + actionId + " of policy " + policyId + " was approved for " + eventString + " "
                + accountId + " at " + new Date() + ".";
        return runAction(actionId, subject, body, getTriggerEntities(accountId, eventString), true);
    }

    /**
     * The entities the trigger of an approval affects: those of the event, or the node of the
     * request segment.
     */
    private Map<EntityType, Set<Long>> getTriggerEntities(long triggerId, String triggerType) throws ServerException
    {
        Map<EntityType, Set<Long>> affected = new EnumMap<>(EntityType.class);
        if ("TRIGGER_TYPE_EVENT".equals(triggerType)) {
            EventSummary event = eventManager.getEventSummaryById(triggerId, null);
            if (event != null) {
                List<EntityDefinition> entities = new ArrayList<>();
                if (event.getAffectedEntities() != null) {
                    entities.addAll(Arrays.asList(event.getAffectedEntities()));
                }
                entities.add(event.getTriggeredEntity());
                for (EntityDefinition entity : entities) {
                    if (entity != null && entity.getEntityType() != null) {
                        affected.computeIfAbsent(entity.getEntityType(), type -> new LinkedHashSet<>()).add(entity.getEntityId());
                    }
                }
            }
        } else if ("TRIGGER_TYPE_RSD".equals(triggerType)) {
            RequestSegmentData segment = requestDataManager.getRequestSegmentDataByIdNoPermCheck(triggerId, null);
            if (segment != null) {
                affected.computeIfAbsent(EntityType.APPLICATION_COMPONENT_NODE, type -> new LinkedHashSet<>())
                        .add(segment.getApplicationComponentNodeId());
            }
        }
        return affected;
    }

    /**
     * The ids of the entities the events affect or were triggered by, by entity type.
     */
    private static Map<EntityType, Set<Long>> getAffectedEntities(List<EventInternal> events)
    {
        Map<EntityType, Set<Long>> affected = new EnumMap<>(EntityType.class);
        for (EventInternal event : events) {
            if (event.getAffectedEntities() != null) {
                for (Map.Entry<EntityType, Set<Long>> entry : event.getAffectedEntities().entrySet()) {
                    affected.computeIfAbsent(entry.getKey(), type -> new LinkedHashSet<>()).addAll(entry.getValue());
                }
            }
            EntityDefinition triggered = event.getTriggeredEntity();
            if (triggered != null && triggered.getEntityType() != null) {
                affected.computeIfAbsent(triggered.getEntityType(), type -> new LinkedHashSet<>()).add(triggered.getEntityId());
            }
        }
        return affected;
    }

    private static List<Long> getActionIds(EventReactor reactor)
    {
        List<Long> ids = new ArrayList<>();
        ActionExecutionWrapper[] wrappers = reactor.getActionWrappers();
        if (wrappers != null) {
            for (ActionExecutionWrapper wrapper : wrappers) {
                ids.add(wrapper.getActionId());
            }
        }
        return ids;
    }

    private static String buildEventText(List<EventInternal> events)
    {
        StringBuilder text = new StringBuilder();
        for (EventInternal event : events) {
            text.append(new Date(event.getEventTime()))
                    .append(' ').append(event.getSeverity())
                    .append(' ').append(event.getEventType())
                    .append(": ").append(StringUtils.defaultString(event.getEventSummary()))
                    .append('\n');
        }
        return text.toString();
    }

    private static String describe(ActionEntity<?> entity, List<EventInternal> events)
    {
        int count = events == null ? 0 : events.size();
        if (entity instanceof EmailActionEntity) {
            return "Email to " + ((EmailActionEntity) entity).getToAddress() + " about " + count + " event(s)";
        }
        if (entity instanceof SMSActionEntity) {
            return "SMS to " + ((SMSActionEntity) entity).getToNumber() + " about " + count + " event(s)";
        }
        if (entity instanceof CustomEmailActionEntity) {
            return "Email of plan " + ((CustomEmailActionEntity) entity).getPlan().getName() + " about " + count + " event(s)";
        }
        if (entity instanceof ThreadDumpActionEntity || entity instanceof RunLocalScriptActionEntity
                || entity instanceof DiagnosticSessionActionEntity) {
            return entity.getActionType() + " action " + entity.getName() + " on the entities of " + count + " event(s)";
        }
        HttpRequestActionPlanEntity plan = entity instanceof HttpRequestActionEntity ? ((HttpRequestActionEntity) entity).getPlan()
                : entity instanceof JiraActionEntity ? ((JiraActionEntity) entity).getPlan() : null;
        if (plan != null) {
            return "HTTP " + plan.getMethod() + " request to " + plan.getHost() + " about " + count + " event(s)";
        }
        return entity.getActionType() + " action " + entity.getName() + ", not run by this controller";
    }

    /**
     * @param affected the ids of the entities the triggering events affect, by entity type: agent
     *                 side actions run on their nodes
     * @param approved whether the action was approved; a runbook action that needs approval runs
     *                 only then
     * @return whether the action ran; an action that fails or that this controller cannot run is
     * logged and reported as not run
     */
    private boolean runAction(long actionId, String subject, String body, Map<EntityType, Set<Long>> affected, boolean approved)
    {
        ActionEntity<?> entity = getEntityManager().find(ActionEntity.class, actionId);
        if (entity == null) {
            LOGGER.warn("ID000377 Action {} does not exist; not run", actionId);
            return false;
        }
        if (!approved && entity instanceof ARunBookActionEntity && ((ARunBookActionEntity<?>) entity).isAdjudicate()) {
            LOGGER.info("ID000377 Action {} ({}) runs only when approved by {}; not run",
                    entity.getName(), actionId, ((ARunBookActionEntity<?>) entity).getAdjudicatorEmail());
            return false;
        }
        try {
            if (entity instanceof EmailActionEntity) {
                sendEmail((EmailActionEntity) entity, subject, body);
                return true;
            }
            if (entity instanceof SMSActionEntity) {
                sendSms((SMSActionEntity) entity, subject, body);
                return true;
            }
            if (entity instanceof CustomEmailActionEntity) {
                sendCustomEmail((CustomEmailActionEntity) entity, body);
                return true;
            }
            if (entity instanceof HttpRequestActionEntity) {
                HttpRequestActionPlanEntity plan = ((HttpRequestActionEntity) entity).getPlan();
                Map<String, Object> properties = new HashMap<String, Object>(plan.getCustomPropertyDefaults());
                properties.putAll(((HttpRequestActionEntity) entity).getCustomProperties());
                return sendHttpRequest(entity.getName(), plan, properties, body);
            }
            if (entity instanceof JiraActionEntity) {
                HttpRequestActionPlanEntity plan = ((JiraActionEntity) entity).getPlan();
                Map<String, Object> properties = new HashMap<String, Object>(plan.getCustomPropertyDefaults());
                for (NameValuePair property : ((JiraActionEntity) entity).getCustomPropertiesAsNVP()) {
                    properties.put(property.getName(), property.getValue());
                }
                return sendHttpRequest(entity.getName(), plan, properties, body);
            }
            if (entity instanceof ThreadDumpActionEntity) {
                ThreadDumpActionEntity threadDump = (ThreadDumpActionEntity) entity;
                return queueAgentOperation(threadDump, AgentOperationConstants.OPERATION_THREAD_DUMP, affected,
                        new NameValuePair(AgentOperationConstants.NUMBER_OF_THREAD_DUMP_SAMPLES, threadDump.getNumberOfSamples()),
                        new NameValuePair(AgentOperationConstants.THREAD_DUMP_SAMPLING_INTERVAL_IN_MILLIS, threadDump.getSamplingIntervalMills()));
            }
            if (entity instanceof RunLocalScriptActionEntity) {
                RunLocalScriptActionEntity script = (RunLocalScriptActionEntity) entity;
                return queueAgentOperation(script, AgentOperationConstants.OPERATION_LOCAL_SCRIPT, affected,
                        new NameValuePair(AgentOperationConstants.SCRIPT_PATH_KEY, script.getScriptPath()),
                        new NameValuePair(AgentOperationConstants.TIMEOUT_IN_MINUTES_KEY, script.getTimeoutMinutes()),
                        new NameValuePair(AgentOperationConstants.LOG_PATHS_TO_CAPTURE_KEY, script.getLogPaths()),
                        new NameValuePair(AgentOperationConstants.CAPTURE_SCRIPT_OUTPUT_KEY, script.isCollectScriptOutputs()));
            }
            if (entity instanceof DiagnosticSessionActionEntity) {
                return startDiagnosticSession((DiagnosticSessionActionEntity) entity, affected);
            }
            LOGGER.warn("ID000377 Action {} ({}) is of type {}, which this controller does not run",
                    entity.getName(), actionId, entity.getActionType());
            return false;
        } catch (RuntimeException | IOException | URISyntaxException | ServerException e) {
            LOGGER.error("ID000377 Action {} ({}) failed", entity.getName(), actionId, e);
            return false;
        }
    }

    private static NotificationConfigEntity getNotificationConfig(ActionEntity<?> action)
    {
        AccountEntity account = action.getApplication().getAccount();
        NotificationConfigEntity notificationConfig = account.getNotificationConfig();
        if (notificationConfig == null) {
            throw new IllegalStateException("Account " + account.getName() + " has no notification configuration");
        }
        return notificationConfig;
    }

    private void sendEmail(EmailActionEntity action, String subject, String body)
    {
        NotificationConfigEntity notificationConfig = getNotificationConfig(action);
        String emailSubject = StringUtils.isNotEmpty(action.getSubject()) ? action.getSubject() : subject;
        emailActionHandler.sendEmail(notificationConfig.toDTO(), action.getToAddress(), emailSubject, body,
                null, null, configManager, null, null, null);
    }

    /**
     * Sends the text as an email to the action's number at the SMS extension (the email to SMS
     * gateway domain) of the account's notification configuration.
     */
    private void sendSms(SMSActionEntity action, String subject, String body)
    {
        NotificationConfigEntity notificationConfig = getNotificationConfig(action);
        String extension = StringUtils.removeStart(StringUtils.trimToEmpty(notificationConfig.getSmsExtension()), "@");
        if (extension.isEmpty()) {
            throw new IllegalStateException("The notification configuration has no SMS extension to send SMS to");
        }
        String smsSubject = StringUtils.isNotEmpty(action.getSubject()) ? action.getSubject() : subject;
        emailActionHandler.sendEmail(notificationConfig.toDTO(), action.getToNumber().trim() + "@" + extension, smsSubject, body,
                null, null, configManager, null, null, null);
    }

    /**
     * Sends the email of the action's plan with its subject and body (the text body, or the HTML
     * one when only that is included) filled in, followed by the event text, to the plan's
     * recipients and, when the plan allows it, the action's. Blind copies go in a separate email.
     */
    private void sendCustomEmail(CustomEmailActionEntity action, String body)
    {
        CustomEmailActionPlanEntity plan = action.getPlan();
        NotificationConfigEntity notificationConfig = getNotificationConfig(action);
        Map<String, Object> properties = new HashMap<String, Object>(plan.getCustomPropertyDefaults());
        properties.putAll(action.getCustomProperties());
        List<EmailAddressNamePairComponent> to = new ArrayList<>(plan.getTo());
        to.addAll(plan.getCc());
        List<EmailAddressNamePairComponent> bcc = new ArrayList<>(plan.getBcc());
        if (plan.isAllowCustomRecipients()) {
            to.addAll(action.getTo());
            to.addAll(action.getCc());
            bcc.addAll(action.getBcc());
        }
        String subject = fillTemplate(plan.getSubject(), properties, action.getName());
        String template = plan.isIncludeTextBody() || !plan.isIncludeHtmlBody() ? plan.getTextBody() : plan.getHtmlBody();
        String text = StringUtils.defaultString(fillTemplate(template, properties, action.getName()))
                + (StringUtils.isEmpty(body) ? "" : "\n\n" + body);
        String toAddresses = joinAddresses(to);
        String bccAddresses = joinAddresses(bcc);
        if (toAddresses.isEmpty() && bccAddresses.isEmpty()) {
            throw new IllegalStateException("The action plan " + plan.getName() + " has no recipients");
        }
        sendToAndBlindCopies(emailActionHandler, notificationConfig, configManager, toAddresses, bccAddresses, subject, text);
    }

    /**
     * Sends the email to the to and cc addresses, and in a separate email to the blind copies;
     * an empty address list sends none.
     */
    static void sendToAndBlindCopies(EmailActionHandler emailActionHandler, NotificationConfigEntity notificationConfig,
                                     IConfigurationManagerInternal configManager, String toAddresses,
                                     String bccAddresses, String subject, String text)
    {
        for (String addresses : new String[] {toAddresses, bccAddresses}) {
            if (!addresses.isEmpty()) {
                emailActionHandler.sendEmail(notificationConfig.toDTO(), addresses, subject, text, null, null,
                        configManager, null, null, null);
            }
        }
    }

    private static String joinAddresses(List<EmailAddressNamePairComponent> recipients)
    {
        List<String> addresses = new ArrayList<>();
        for (EmailAddressNamePairComponent recipient : recipients) {
            if (StringUtils.isNotBlank(recipient.getEmailAddress())) {
                addresses.add(recipient.getEmailAddress().trim());
            }
        }
        return StringUtils.join(addresses, ',');
    }

    /**
     * Fills a Velocity template with the properties as its variables; a variable with no value
     * stays as written.
     */
    static String fillTemplate(String template, Map<String, Object> properties, String logTag)
    {
        if (template == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        Velocity.evaluate(new VelocityContext(new HashMap<String, Object>(properties)), writer, logTag, template);
        return writer.toString();
    }

    /**
     * Queues the operation for the app agent of each node the events affect, as the agents'
     * operation requests are queued, in the action's account; the agent takes it on its next poll.
     *
     * @return false when the events affect no node
     */
    private boolean queueAgentOperation(ARunBookActionEntity<?> action, String operationName,
                                        Map<EntityType, Set<Long>> affected, NameValuePair... properties) throws ServerException
    {
        Set<Long> nodeIds = affected.get(EntityType.APPLICATION_COMPONENT_NODE);
        if (nodeIds == null || nodeIds.isEmpty()) {
            LOGGER.warn("ID000377 Action {} ({}) has no node to run on; not run", action.getName(), action.getId());
            return false;
        }
        // The operations belong to the action's account, whichever thread runs the action.
        setCurrentAccountId(action.getApplication().getAccount().getId());
        try {
            for (long nodeId : nodeIds) {
                AppAgentOperation operation = new AppAgentOperation();
                operation.setOperationName(operationName);
                operation.setApplicationComponentNodeId(nodeId);
                operation.setAffectedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                operation.setDescription(action.getName());
                operation.setProperties(properties);
                agentOperationService.createAppAgentOperationOnNodeInternal(operation);
            }
        } finally {
            resetCurrentAccountId();
        }
        return true;
    }

    /**
     * Starts on-demand snapshot collection on the action's business transactions, or on those the
     * events affect when the action names none.
     *
     * @return false when there is no business transaction to collect snapshots of
     */
    private boolean startDiagnosticSession(DiagnosticSessionActionEntity action, Map<EntityType, Set<Long>> affected) throws ServerException
    {
        Set<Long> btIds = new LinkedHashSet<>();
        for (BusinessTransactionEntity bt : action.getBusinessTransactions()) {
            btIds.add(bt.getId());
        }
        if (btIds.isEmpty() && affected.get(EntityType.BUSINESS_TRANSACTION) != null) {
            btIds.addAll(affected.get(EntityType.BUSINESS_TRANSACTION));
        }
        if (btIds.isEmpty()) {
            LOGGER.warn("ID000377 Action {} ({}) has no business transaction to run on; not run", action.getName(), action.getId());
            return false;
        }
        long[] ids = new long[btIds.size()];
        int i = 0;
        for (long btId : btIds) {
            ids[i++] = btId;
        }
        btSnapshotService.collectOnDemandSnapshotsForTransactions(action.getDurationInMinutes(),
                action.getNumberOfSnapshotsPerMinute(), ids);
        return true;
    }

    /**
     * Sends the request of an action's plan, with the plan's headers, basic authentication and
     * payload template filled in with the properties; with no payload in the plan the event text
     * is sent. A 2xx answer counts as done.
     */
    static boolean sendHttpRequest(String actionName, HttpRequestActionPlanEntity plan, Map<String, Object> properties, String body) throws IOException, URISyntaxException
    {
        String scheme = plan.getScheme() == HttpRequestActionScheme.HTTPS ? "https" : "http";
        URI uri = new URI(scheme, null, plan.getHost(), plan.getPort() > 0 ? plan.getPort() : -1,
                StringUtils.isEmpty(plan.getPath()) ? "/" : plan.getPath(), StringUtils.trimToNull(plan.getQuery()), null);
        RequestBuilder builder = RequestBuilder.create(plan.getMethod().name()).setUri(uri);
        builder.setConfig(RequestConfig.custom()
                .setConnectTimeout(plan.getConnectTimeoutInMillis() > 0 ? plan.getConnectTimeoutInMillis() : -1)
                .setSocketTimeout(plan.getSocketTimeoutInMillis() > 0 ? plan.getSocketTimeoutInMillis() : -1)
                .setRedirectsEnabled(plan.getMaxFollowRedirects() > 0)
                .setMaxRedirects(Math.max(plan.getMaxFollowRedirects(), 0))
                .build());
        for (HeaderValueComponent header : plan.getHeaderValues()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        if (plan.getAuthType() == HttpRequestActionAuthType.BASIC) {
            String credentials = plan.getAuthUsername() + ":" + plan.getDecryptedAuthPassword();
            builder.addHeader(HttpHeaders.AUTHORIZATION,
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // The builder makes a request that carries a body only when given the entity.
        if (plan.getMethod() == HttpRequestActionMethod.POST || plan.getMethod() == HttpRequestActionMethod.PUT) {
            HttpRequestActionPayloadEntity payload = plan.getPayload();
            String text = payload != null && payload.getPayload() != null ? fillTemplate(payload.getPayload(), properties, actionName) : body;
            Charset charset = payload != null && payload.getCharset() != null
                    ? Charset.forName(payload.getCharset().getValue())
                    : Charset.forName(HttpRequestActionCharset.UTF_8.getValue());
            String mimeType = payload != null && payload.getContentType() != null
                    ? payload.getContentType().getName() : ContentType.TEXT_PLAIN.getMimeType();
            builder.setEntity(new StringEntity(text, ContentType.create(mimeType, charset)));
        }
        HttpUriRequest request = builder.build();
        try (CloseableHttpResponse response = HttpClientFactory.getHttpClient().execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            EntityUtils.consumeQuietly(response.getEntity());
            if (status / 100 != 2) {
                LOGGER.warn("ID000377 HTTP request of action {} got status {} from {}", actionName, status, uri);
                return false;
            }
            return true;
        }
    }
}
