package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.appdynamics.alerting.actions.impl.HttpClientFactory;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.MethodExecutionTimeReporterEJBInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.LauncherType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.EmailActionEntity;
import com.fenvetra.ee.controller.entity.HeaderValueComponent;
import com.fenvetra.ee.controller.entity.HttpRequestActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPayloadEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.entity.JiraActionEntity;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * Runs the actions that schedules, event reactors and approved (adjudicated) actions name: an
 * email action is sent through the SMTP server of the action's account, an HTTP request or Jira
 * action is sent as its HTTP request plan describes (the plan's payload as stored, or the event
 * text when it has none). Other action types (SMS, custom email, custom, agent side, workflow and
 * Azure actions) have no executor on this controller: they are logged as not run and the call
 * reports that not every action ran.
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
            allRan &= runAction(action.getId(), subject, body);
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
        boolean allRan = true;
        for (long actionId : getActionIds(reactor)) {
            allRan &= runAction(actionId, subject, body);
        }
        return allRan;
    }

    /**
     * The first argument names the trigger of the approval (event or request segment id), the
     * last one its kind, as the event reactor manager passes them.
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
        return runAction(actionId, subject, body);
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
        HttpRequestActionPlanEntity plan = entity instanceof HttpRequestActionEntity ? ((HttpRequestActionEntity) entity).getPlan()
                : entity instanceof JiraActionEntity ? ((JiraActionEntity) entity).getPlan() : null;
        if (plan != null) {
            return "HTTP " + plan.getMethod() + " request to " + plan.getHost() + " about " + count + " event(s)";
        }
        return entity.getActionType() + " action " + entity.getName() + ", not run by this controller";
    }

    /**
     * @return whether the action ran; an action that fails or that this controller cannot run is
     * logged and reported as not run
     */
    private boolean runAction(long actionId, String subject, String body)
    {
        ActionEntity<?> entity = getEntityManager().find(ActionEntity.class, actionId);
        if (entity == null) {
            LOGGER.warn("ID000377 Action {} does not exist; not run", actionId);
            return false;
        }
        try {
            if (entity instanceof EmailActionEntity) {
                sendEmail((EmailActionEntity) entity, subject, body);
                return true;
            }
            if (entity instanceof HttpRequestActionEntity) {
                return sendHttpRequest(entity.getName(), ((HttpRequestActionEntity) entity).getPlan(), body);
            }
            if (entity instanceof JiraActionEntity) {
                return sendHttpRequest(entity.getName(), ((JiraActionEntity) entity).getPlan(), body);
            }
            LOGGER.warn("ID000377 Action {} ({}) is of type {}, which this controller does not run",
                    entity.getName(), actionId, entity.getActionType());
            return false;
        } catch (RuntimeException | IOException | URISyntaxException e) {
            LOGGER.error("ID000377 Action {} ({}) failed", entity.getName(), actionId, e);
            return false;
        }
    }

    private void sendEmail(EmailActionEntity action, String subject, String body)
    {
        AccountEntity account = action.getApplication().getAccount();
        NotificationConfigEntity notificationConfig = account.getNotificationConfig();
        if (notificationConfig == null) {
            throw new IllegalStateException("Account " + account.getName() + " has no notification configuration");
        }
        String emailSubject = StringUtils.isNotEmpty(action.getSubject()) ? action.getSubject() : subject;
        emailActionHandler.sendEmail(notificationConfig.toDTO(), action.getToAddress(), emailSubject, body,
                null, null, configManager, null, null, null);
    }

    /**
     * Sends the request of an action's plan, with the plan's headers, basic authentication and
     * payload; with no payload in the plan the event text is sent. A 2xx answer counts as done.
     */
    static boolean sendHttpRequest(String actionName, HttpRequestActionPlanEntity plan, String body) throws IOException, URISyntaxException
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
        HttpUriRequest request = builder.build();
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpRequestActionPayloadEntity payload = plan.getPayload();
            String text = payload != null && payload.getPayload() != null ? payload.getPayload() : body;
            Charset charset = payload != null && payload.getCharset() != null
                    ? Charset.forName(payload.getCharset().getValue())
                    : Charset.forName(HttpRequestActionCharset.UTF_8.getValue());
            String mimeType = payload != null && payload.getContentType() != null
                    ? payload.getContentType().getName() : ContentType.TEXT_PLAIN.getMimeType();
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(text, ContentType.create(mimeType, charset)));
        }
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
