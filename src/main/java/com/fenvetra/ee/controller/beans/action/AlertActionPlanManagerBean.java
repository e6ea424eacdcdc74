/*
 * Manages the current account's custom email plans, HTTP request plans and their media types as an
 * EJB. Custom email plans go through the persistence methods this bean inherits. HTTP request
 * plans and media types go through two nested persistors, each built on first use from this bean's
 * own services. Test methods turn a plan's test events into message texts with getTestEventTexts,
 * fill the plan's templates with getProperties and hand each message to ActionExecutorBean,
 * stopping with an exception at the first failure. Export narrows stored entities to the requested
 * ids before writing templates; import reads templates into entities, skips taken names and
 * persists the rest.
 */
package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.appdynamics.alerting.controllerbridge.EmailActionHandlerImpl;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.MethodExecutionTimeReporterEJBInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionTranscript;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionTranscript;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionPlanEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionMediaTypeEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.ActionPlanExporterImporter;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.ActionTemplateImportResult;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.ActionTemplateType;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the action plans of the current account: the custom email plans (custom_email_action_plan),
 * the HTTP request plans (http_request_action_plan) and the media types their payloads and
 * response criteria name (http_request_action_media_type). Custom email, HTTP request and Jira
 * actions are built on these plans. A plan is tested by sending what it describes for its test
 * events; the SMTP settings of an account are tested by connecting to the server with them.
 */
@Stateless
@Local(IAlertActionPlanManager.class)
@Interceptors({GuiceInterceptor.class,
        MethodExecutionTimeReporterEJBInterceptor.class
})
public class AlertActionPlanManagerBean extends AConfigObjectPersistorBean<CustomEmailActionPlan, CustomEmailActionPlanEntity>
        implements IAlertActionPlanManager
{
    // Logger obtained from the entity context logger factory; it records successful SMTP tests and
    // the account-wide action deletions.
    private static final org.slf4j.Logger LOGGER = EntityContextLoggerFactory.getLogger(AlertActionPlanManagerBean.class.getName());

    // Each per-plan query returns the ids of actions whose plan is the one bound to :planId.
    // verifyNoActions only counts their rows: the custom email query guards custom email plans,
    // and the two HTTP request queries together guard HTTP request plans.
    private static final String FIND_ACTIONS_OF_CUSTOM_EMAIL_PLAN = "select a.id from CustomEmailActionEntity a where a.plan.id = :planId";
    private static final String FIND_ACTIONS_OF_HTTP_REQUEST_PLAN = "select a.id from HttpRequestActionEntity a where a.plan.id = :planId";
    private static final String FIND_JIRA_ACTIONS_OF_HTTP_REQUEST_PLAN = "select a.id from JiraActionEntity a where a.plan.id = :planId";
    // Account-wide counterparts bound to :accountId; deletePlanBasedActionEntities merges their
    // results into one set of ids before deleting.
    private static final String FIND_ACTIONS_OF_ACCOUNT_CUSTOM_EMAIL_PLANS = "select a.id from CustomEmailActionEntity a where a.plan.account.id = :accountId";
    private static final String FIND_ACTIONS_OF_ACCOUNT_HTTP_REQUEST_PLANS = "select a.id from HttpRequestActionEntity a where a.plan.account.id = :accountId";
    private static final String FIND_JIRA_ACTIONS_OF_ACCOUNT_HTTP_REQUEST_PLANS = "select a.id from JiraActionEntity a where a.plan.account.id = :accountId";

    // Passed to ActionExecutorBean.sendToAndBlindCopies for every test email.
    @Inject
    private EmailActionHandler emailActionHandler;

    // Attaches an audit session to imported plans before they are persisted, and is handed to both
    // nested persistors' constructors.
    @Inject
    private AuditLogService auditLogService;

    // Removes all collected action ids of an account in a single call.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Stays null until getHttpRequestActionPlansPersistor first runs, which then keeps it for this
    // bean instance; read it only through that getter.
    private HttpRequestActionPlanPersistor httpRequestActionPlans;

    // Same lazy pattern as the plan persistor, filled by getHttpRequestActionMediaTypesPersistor.
    private HttpRequestActionMediaTypePersistor httpRequestActionMediaTypes;

    /**
     * Connects to the SMTP server of the configuration with its security and credentials, and
     * fails when the server refuses them.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void testEmailConfig(NotificationConfig emailConfig, String loggedInUser) throws ServerException
    {
        // A null config or an empty host fails here, before any session is built, so createSession
        // never receives a missing host.
        if (emailConfig == null || StringUtils.isEmpty(emailConfig.getSmtpHost())) {
            throw new IllegalObjectStateException("No SMTP server is configured");
        }
        Session session = EmailActionHandlerImpl.createSession(emailConfig, configManager);
        // Try-with-resources closes the transport after the connect, so a successful test leaves
        // no open connection behind.
        try (Transport transport = session.getTransport("smtp")) {
            // With secure authentication the session's authenticator gives the credentials.
            transport.connect();
            // With a null user the suffix is empty and the message ends at the word tested.
            LOGGER.info("SMTP settings for {} tested{}", emailConfig.getSmtpHost(),
                    loggedInUser == null ? "" : " by " + loggedInUser);
        } catch (MessagingException e) {
            // Any MessagingException from getTransport or connect, refused credentials included,
            // becomes an IllegalObjectStateException. It names the host and carries the server's
            // message, with the original exception kept as the cause.
            throw new IllegalObjectStateException("The SMTP server " + emailConfig.getSmtpHost()
                    + " refused the connection: " + e.getMessage(), e);
        }
    }

    // Delegates to the inherited generic create, typed for custom email plans. REQUIRED joins the
    // caller's transaction or starts a new one; the SUPPORTS methods run inside the caller's
    // transaction only when one exists.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomEmailActionPlan createCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException
    {
        return _create(actionPlan);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomEmailActionPlan updateCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException
    {
        return _update(actionPlan);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCustomEmailActionPlan(long actionPlanId) throws ServerException
    {
        // The inherited _delete removes the plan; validateOnDelete further down is this class's
        // check that no custom email action still uses it.
        _delete(actionPlanId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomEmailActionPlan[] getCustomEmailActionPlans() throws ServerException
    {
        return _getAll(null, false);
    }

    /**
     * Sends the plan's email for its test events to its test recipients through the SMTP server
     * of the current account: one email per event when the plan says so, else one for all of them,
     * at most the plan's event clamp limit of events. Blind copies go in a separate email.
     *
     * @return one transcript per email sent
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomEmailActionTranscript[] testCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException
    {
        // SMTP settings are taken from the stored account, not from the plan; without them no test
        // email can be sent at all.
        NotificationConfigEntity notificationConfig = _getCurrentAccount().getNotificationConfig();
        if (notificationConfig == null) {
            throw new IllegalObjectStateException("The account has no SMTP settings to send the test email with");
        }
        // To and Cc are joined into one comma-separated list and Bcc into another. A plan with
        // only Bcc test recipients therefore still passes the check below.
        String to = joinAddresses(actionPlan.getTestTo(), actionPlan.getTestCc());
        String bcc = joinAddresses(actionPlan.getTestBcc());
        if (to.isEmpty() && bcc.isEmpty()) {
            throw new IllegalObjectStateException("The action plan has no test recipients");
        }
        // Test values override defaults. Example: defaults subject=Disk and host=web1 with test
        // value host=db2 fill the templates with subject=Disk and host=db2.
        Map<String, Object> properties = getProperties(actionPlan.getCustomPropertyDefaults(), actionPlan.getTestProperties());
        // Subject and body are filled once, before the loop. Every message carries the same
        // subject and body and differs only in its event text.
        String subject = ActionExecutorBean.fillTemplate(actionPlan.getSubject(), properties, actionPlan.getName());
        // The text body is chosen unless only the HTML body is included. Text on with HTML on
        // gives text; text off with HTML on gives HTML; both off gives text.
        String template = actionPlan.isIncludeTextBody() || !actionPlan.isIncludeHtmlBody()
                ? actionPlan.getTextBody() : actionPlan.getHtmlBody();
        String body = ActionExecutorBean.fillTemplate(template, properties, actionPlan.getName());

        List<CustomEmailActionTranscript> transcripts = new ArrayList<>();
        for (String events : getTestEventTexts(actionPlan.getTestEvents(), actionPlan.isOneEmailPerEvent(),
                actionPlan.getEventClampLimit())) {
            // A null body becomes empty. Event text follows after a blank line only when there is
            // some, so the message sent without events is the filled body alone.
            String text = StringUtils.defaultString(body) + (events.isEmpty() ? "" : "\n\n" + events);
            // Only runtime failures of the send are wrapped. Emails sent in earlier passes stay
            // sent when a later one fails, and in that case no transcripts are returned.
            try {
                ActionExecutorBean.sendToAndBlindCopies(emailActionHandler, notificationConfig, configManager, to, bcc,
                        subject, text);
            } catch (RuntimeException e) {
                throw new ServerException("The test email of action plan " + actionPlan.getName()
                        + " could not be sent: " + e.getMessage(), e);
            }
            // Each transcript is a new empty object, so their count tells the caller how many
            // messages went out.
            transcripts.add(new CustomEmailActionTranscript());
        }
        return transcripts.toArray(new CustomEmailActionTranscript[transcripts.size()]);
    }

    // Media type calls go to the nested persistor, which applies the inherited create, delete and
    // listing logic to media type entities.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public HttpRequestActionMediaType createHttpRequestActionMediaType(HttpRequestActionMediaType mediaType) throws ServerException
    {
        return getHttpRequestActionMediaTypesPersistor().create(mediaType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteHttpRequestActionMediaType(long mediaTypeId) throws ServerException
    {
        getHttpRequestActionMediaTypesPersistor().delete(mediaTypeId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HttpRequestActionMediaType[] getHttpRequestActionMediaTypes() throws ServerException
    {
        return getHttpRequestActionMediaTypesPersistor().getAll();
    }

    /**
     * @return the media type of the current or the system account with the name, or null
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HttpRequestActionMediaType getHttpRequestActionMediaTypeByName(String name) throws ServerException
    {
        return getHttpRequestActionMediaTypesPersistor().getByName(name);
    }

    // HTTP request plan calls likewise go to their own persistor. Its validateOnDelete checks both
    // HTTP request actions and JiraActionEntity actions before a plan is removed.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException
    {
        return getHttpRequestActionPlansPersistor().create(actionPlan);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException
    {
        return getHttpRequestActionPlansPersistor().update(actionPlan);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteHttpRequestActionPlan(long actionPlanId) throws ServerException
    {
        getHttpRequestActionPlansPersistor().delete(actionPlanId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HttpRequestActionPlan[] getHttpRequestActionPlans() throws ServerException
    {
        return getHttpRequestActionPlansPersistor().getAll();
    }

    /**
     * Sends the plan's request for its test events: one request per event when the plan says so,
     * else one for all of them, at most the plan's event clamp limit of events. The plan's payload
     * is filled with its test properties, or the text of the test events is sent when it has none.
     *
     * @return one transcript per request answered with a 2xx status
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HttpRequestActionTranscript[] testHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException
    {
        // A transient entity, never persisted, that reads the plan as a stored one would be read;
        // a saved plan's stored password is used in place of the placeholder the UI sends.
        HttpRequestActionPlanEntity plan = new HttpRequestActionPlanEntity();
        plan.setAccount(_getCurrentAccount());
        plan.fromDTO(actionPlan, getEntityManager());

        List<HttpRequestActionTranscript> transcripts = new ArrayList<>();
        // A plan without test events still sends one request, with empty event text.
        for (String events : getTestEventTexts(actionPlan.getTestEvents(), actionPlan.isOneRequestPerEvent(),
                actionPlan.getEventClampLimit())) {
            boolean answered;
            try {
                // The properties are rebuilt on each pass from the same defaults and test values,
                // so every request sees an equal map.
                answered = ActionExecutorBean.sendHttpRequest(actionPlan.getName(), plan,
                        getProperties(actionPlan.getCustomPropertyDefaults(), actionPlan.getTestProperties()), events);
            } catch (IOException | URISyntaxException | RuntimeException e) {
                throw new ServerException("The test request of action plan " + actionPlan.getName()
                        + " failed: " + e.getMessage(), e);
            }
            // A request that completes but is reported as not answered stops the test with its own
            // message, distinct from the transport failures above.
            if (!answered) {
                throw new ServerException("The test request of action plan " + actionPlan.getName()
                        + " was not answered with a success status");
            }
            transcripts.add(new HttpRequestActionTranscript());
        }
        return transcripts.toArray(new HttpRequestActionTranscript[transcripts.size()]);
    }

    /**
     * Deletes the custom email, HTTP request and Jira actions built on the action plans of the
     * account, as the account is deleted.
     *
     * @param planId the id of the account whose plans' actions go
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePlanBasedActionEntities(long planId) throws ServerException
    {
        // A set, so an id returned by more than one of the queries is deleted only once.
        Set<Long> actionIds = new HashSet<>();
        for (String query : new String[] {FIND_ACTIONS_OF_ACCOUNT_CUSTOM_EMAIL_PLANS,
                FIND_ACTIONS_OF_ACCOUNT_HTTP_REQUEST_PLANS, FIND_JIRA_ACTIONS_OF_ACCOUNT_HTTP_REQUEST_PLANS}) {
            // The method's planId argument is bound as :accountId, matching a.plan.account.id in
            // each query.
            actionIds.addAll(getEntityManager().createQuery(query, Long.class)
                    .setParameter("accountId", planId).getResultList());
        }
        // When no actions are found, nothing is deleted and nothing is logged.
        if (!actionIds.isEmpty()) {
            deleteEntitiesHelper.deleteEntities(ActionEntity.class, actionIds, getEntityManager());
            LOGGER.info("Deleted {} actions built on the action plans of account {}", actionIds.size(), planId);
        }
    }

    /**
     * Writes the given custom email plans of the current account, or all of them when no ids are
     * given.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void exportCustomEmailActionPlans(Writer writer, long... actionPlanIds) throws ServerException
    {
        // All custom email plan entities of the account are loaded first; export then narrows them
        // to the requested ids.
        List<CustomEmailActionPlanEntity> plans = _getAllEntities(null);
        export(plans, writer, actionPlanIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void exportHttpRequestActionPlans(Writer writer, long... actionPlanIds) throws ServerException
    {
        List<HttpRequestActionPlanEntity> plans = getHttpRequestActionPlansPersistor().getAllEntities();
        export(plans, writer, actionPlanIds);
    }

    /**
     * Creates the custom email plans of the file in the current account; a plan whose name the
     * account already has is skipped with a warning.
     *
     * @return the import result as JSON
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String importCustomEmailActionPlans(InputStream inputStream) throws ServerException
    {
        ActionTemplateImportResult importResult = new ActionTemplateImportResult(ActionTemplateType.EMAIL);
        // Stored names seed the set, and add returns false for a name already present. A second
        // plan with the same name in one file is therefore skipped too. Example: stored A and file
        // A, B, B create one B and give two warnings.
        Set<String> existingNames = new HashSet<>();
        for (CustomEmailActionPlanEntity existing : _getAllEntities(null)) {
            existingNames.add(existing.getName());
        }
        // The type witness fixes the entity type readPlans returns, since none of its arguments
        // lets the compiler infer P.
        for (CustomEmailActionPlanEntity imported : this.<CustomEmailActionPlanEntity>readPlans(inputStream, importResult)) {
            if (!existingNames.add(imported.getName())) {
                importResult.appendWarning("Email action plan '" + imported.getName() + "' already exists; skipped");
                continue;
            }
            // Each accepted plan is persisted on its own, inside this method's REQUIRED
            // transaction.
            persistImported(imported);
        }
        // Success depends only on errors. Skipped duplicates add warnings and leave success true.
        importResult.setSuccess(importResult.getErrors().isEmpty());
        return importResult.toJSON();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String importHttpRequestActionPlans(InputStream inputStream) throws ServerException
    {
        ActionTemplateImportResult importResult = new ActionTemplateImportResult(ActionTemplateType.HTTPREQUEST);
        // Same duplicate-name handling as the custom email import, checked against the account's
        // HTTP request plans.
        Set<String> existingNames = new HashSet<>();
        for (HttpRequestActionPlanEntity existing : getHttpRequestActionPlansPersistor().getAllEntities()) {
            existingNames.add(existing.getName());
        }
        for (HttpRequestActionPlanEntity imported : this.<HttpRequestActionPlanEntity>readPlans(inputStream, importResult)) {
            if (!existingNames.add(imported.getName())) {
                importResult.appendWarning("HTTP request action plan '" + imported.getName() + "' already exists; skipped");
                continue;
            }
            persistImported(imported);
        }
        importResult.setSuccess(importResult.getErrors().isEmpty());
        return importResult.toJSON();
    }

    /**
     * A plan that actions are built on cannot be deleted.
     */
    @Override
    protected void validateOnDelete(CustomEmailActionPlanEntity entity) throws ServerException
    {
        verifyNoActions(entity, FIND_ACTIONS_OF_CUSTOM_EMAIL_PLAN);
    }

    /**
     * Stores an imported plan in the current account, created and last modified by the caller now.
     */
    private void persistImported(AScopedConfigEntity<?> plan) throws ServerException
    {
        // One identity and one timestamp fill both the created and the modified fields, so an
        // imported plan starts with equal values in each pair.
        IdentityEntity self = identityManager.getCurrentIdentityEntity();
        long time = ClockUtils.getCurrentTime();
        plan.setCreatedBy(self);
        plan.setModifiedBy(self);
        plan.setCreatedOn(time);
        plan.setModifiedOn(time);
        // Account and audit session are set before persist, so both are in place when the entity
        // manager takes the entity.
        plan.setAccount(_getCurrentAccount());
        auditLogService.attachAuditSession(plan);
        getEntityManager().persist(plan);
    }

    private <P extends AConfigEntity> void export(List<P> plans, Writer writer, long... actionPlanIds) throws ServerException
    {
        // Null or empty ids mean no filtering. Example: ids 3 and 7 with stored plans 1, 3 and 5
        // export only plan 3; an id with no stored plan is ignored.
        if (actionPlanIds != null && actionPlanIds.length > 0) {
            Set<Long> wanted = new HashSet<>();
            for (long id : actionPlanIds) {
                wanted.add(id);
            }
            // The list is narrowed in place, so both callers pass a freshly loaded list they do
            // not use afterwards.
            plans.removeIf(plan -> !wanted.contains(plan.getId()));
        }
        // A new exporter is built on each call with a java.util.logging logger, separate from the
        // slf4j LOGGER above.
        new ActionPlanExporterImporter(Logger.getLogger(AlertActionPlanManagerBean.class.getName()))
                .convertEntitiesToTemplatesAndExport(plans, writer);
    }

    private <P extends AConfigEntity> List<P> readPlans(InputStream inputStream, BaseImportExportResult importResult) throws ServerException
    {
        // The context hands the converter this bean's entity manager and the caller's result
        // object, so conversion problems are recorded in the same result the caller returns.
        ConfigImportContext importContext = new ConfigImportContext(getEntityManager(), importResult);
        List<P> plans = new ActionPlanExporterImporter(Logger.getLogger(AlertActionPlanManagerBean.class.getName()))
                .convertTemplatesToEntities(inputStream, importContext);
        // Null entries from conversion are dropped so the import loops can read every plan's name.
        plans.removeIf(plan -> plan == null);
        return plans;
    }

    private void verifyNoActions(AConfigEntity plan, String... queries) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        // Counts are summed over all given queries; each query's full id list is fetched and only
        // its size is used. Example: two HTTP request actions and one JiraActionEntity action give
        // 3, and the delete is refused.
        long actions = 0;
        for (String query : queries) {
            actions += entityManager.createQuery(query, Long.class).setParameter("planId", plan.getId()).getResultList().size();
        }
        if (actions > 0) {
            throw new IllegalObjectStateException("Action plan '" + plan.getName() + "' is used by " + actions
                    + " action(s); delete them first");
        }
    }

    private static String joinAddresses(EmailAddressNamePair[]... lists)
    {
        // Null arrays and blank or null addresses are skipped, and the rest are trimmed and joined
        // with a bare comma. No usable address gives an empty string, which the callers treat as
        // no recipients.
        List<String> addresses = new ArrayList<>();
        for (EmailAddressNamePair[] list : lists) {
            if (list != null) {
                for (EmailAddressNamePair pair : list) {
                    if (StringUtils.isNotBlank(pair.getEmailAddress())) {
                        addresses.add(pair.getEmailAddress().trim());
                    }
                }
            }
        }
        return StringUtils.join(addresses, ',');
    }

    /**
     * The plan's default property values, overridden by its test values.
     */
    private static Map<String, Object> getProperties(NameValuePair[] defaults, NameValuePair[] testValues)
    {
        // Insertion order is kept, and a test value replaces the default of the same name in its
        // original position. Example: defaults a=1, b=2 with test values b=5, c=3 give a=1, b=5,
        // c=3.
        Map<String, Object> properties = new LinkedHashMap<>();
        for (NameValuePair[] pairs : new NameValuePair[][] {defaults, testValues}) {
            if (pairs != null) {
                for (NameValuePair pair : pairs) {
                    properties.put(pair.getName(), pair.getValue());
                }
            }
        }
        return properties;
    }

    /**
     * The text of the test events for each message to send: one message per event or one for
     * all, with at most clampLimit events when the limit is positive. With no test events one
     * message with no event text is sent.
     */
    private static List<String> getTestEventTexts(EventTypeCountPair[] testEvents, boolean onePerEvent, int clampLimit)
    {
        List<String> events = new ArrayList<>();
        if (testEvents != null) {
            for (EventTypeCountPair pair : testEvents) {
                // The limit is checked before every event across all pairs, so once it is reached
                // later pairs add nothing. Example: A×3 and B×2 with limit 4 give A 1-3 and B 1; a
                // limit of 0 or less keeps all five.
                for (int i = 0; i < pair.getCount() && (clampLimit <= 0 || events.size() < clampLimit); i++) {
                    // Each event text starts with the current time from Date.toString, followed by
                    // the event type and the event's position within that pair's count.
                    events.add(new Date() + " " + pair.getEventType() + ": test event " + (i + 1) + " of " + pair.getCount());
                }
            }
        }
        List<String> messages = new ArrayList<>();
        // At least one message always comes back: empty text when there are no events, one per
        // event, or all events joined by newlines.
        if (events.isEmpty()) {
            messages.add("");
        } else if (onePerEvent) {
            messages.addAll(events);
        } else {
            messages.add(StringUtils.join(events, '\n'));
        }
        return messages;
    }

    private HttpRequestActionPlanPersistor getHttpRequestActionPlansPersistor()
    {
        // Built on the first call and reused afterwards; its constructor copies this bean's
        // inherited context, permission, identity and request-context services and its audit
        // service.
        if (httpRequestActionPlans == null) {
            httpRequestActionPlans = new HttpRequestActionPlanPersistor(this);
        }
        return httpRequestActionPlans;
    }

    private HttpRequestActionMediaTypePersistor getHttpRequestActionMediaTypesPersistor()
    {
        if (httpRequestActionMediaTypes == null) {
            httpRequestActionMediaTypes = new HttpRequestActionMediaTypePersistor(this);
        }
        return httpRequestActionMediaTypes;
    }

    /**
     * Keeps the HTTP request plans under the account of the calling bean.
     */
    private static final class HttpRequestActionPlanPersistor
            extends AConfigObjectPersistorBean<HttpRequestActionPlan, HttpRequestActionPlanEntity>
    {
        private final AlertActionPlanManagerBean owner;

        @SuppressWarnings("deprecation")
        private HttpRequestActionPlanPersistor(AlertActionPlanManagerBean owner)
        {
            // The base persistor receives the owner's services, so the nested persistor works with
            // the same context and identity services as the bean.
            super(owner.context, owner.permissionManager, owner.identityManager, owner.requestContextOptionalProvider,
                    owner.auditLogService);
            // The owner is kept so validateOnDelete can call the owner's verifyNoActions, which
            // runs its queries through the owner's entity manager.
            this.owner = owner;
        }

        @Override
        protected void validateOnDelete(HttpRequestActionPlanEntity entity) throws ServerException
        {
            // Both HTTP request actions and JiraActionEntity actions reference HTTP request plans,
            // so both counts must be zero before a plan is deleted.
            owner.verifyNoActions(entity, FIND_ACTIONS_OF_HTTP_REQUEST_PLAN, FIND_JIRA_ACTIONS_OF_HTTP_REQUEST_PLAN);
        }

        /**
         * The private wrappers expose the inherited underscore methods to the owning bean under
         * plain names.
         */
        private HttpRequestActionPlan create(HttpRequestActionPlan plan) throws ServerException
        {
            return _create(plan);
        }

        private HttpRequestActionPlan update(HttpRequestActionPlan plan) throws ServerException
        {
            return _update(plan);
        }

        private void delete(long id) throws ServerException
        {
            _delete(id);
        }

        private HttpRequestActionPlan[] getAll() throws ServerException
        {
            return _getAll(null, false);
        }

        private List<HttpRequestActionPlanEntity> getAllEntities() throws ServerException
        {
            return _getAllEntities(null);
        }
    }

    /**
     * Keeps the media types of HTTP request payloads under the account of the calling bean.
     */
    private static final class HttpRequestActionMediaTypePersistor
            extends AConfigObjectPersistorBean<HttpRequestActionMediaType, HttpRequestActionMediaTypeEntity>
    {
        private final AlertActionPlanManagerBean owner;

        @SuppressWarnings("deprecation")
        private HttpRequestActionMediaTypePersistor(AlertActionPlanManagerBean owner)
        {
            // The same services are handed over as for the plan persistor, so media types are kept
            // with the same context and identity services.
            super(owner.context, owner.permissionManager, owner.identityManager, owner.requestContextOptionalProvider,
                    owner.auditLogService);
            this.owner = owner;
        }

        private HttpRequestActionMediaType create(HttpRequestActionMediaType mediaType) throws ServerException
        {
            return _create(mediaType);
        }

        private void delete(long id) throws ServerException
        {
            _delete(id);
        }

        private HttpRequestActionMediaType[] getAll() throws ServerException
        {
            return _getAll(null, false);
        }

        /**
         * The inherited lookup runs with null as its second argument, the same shape the other
         * listing calls use.
         */
        private HttpRequestActionMediaType getByName(String name) throws ServerException
        {
            return _getByName(name, null);
        }
    }
}
