/*
 * Runs the shared request pipeline for controller servlet handlers: handleRequest sets up a
 * per-thread RequestContext, calls the subclass's _handleRequest, then writes the response or an
 * error reply and clears the context. Subclasses build their request and response objects through
 * getPayloadRequest and getPayloadResponse, which store them in that thread-local context.
 * handleRequest later reads them from there to serialize the response, attach pending transient
 * operations for app agents, and add machine and node ids to failure logs. The same context holds
 * the contextual logger that every logging helper reads, so those helpers only work while
 * handleRequest is running on the calling thread. Binary handlers, which override isBinaryRequest
 * to return true, resolve their payload class from the generic type argument at construction;
 * other handlers reply through RESTResponse.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.reflect.TypeToken;
import com.google.inject.Injector;
import com.fenvetra.ee.agent.AgentVersions;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AProtocolBufferRequest;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAgentControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITransientEventControllerDataRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <T> Binary request for which the servlet handler handles requests/responses.
 */
public abstract class ABaseServletHandler<T extends IControllerRequest>
{

    /**
     * Trace log of per-request timing, written only in handleRequest's finally block and only for
     * responses over 1,000,000 bytes.
     */
    protected final Logger executionTimeLogger = LoggerFactory.getLogger("com.appdynamics.AGENT.EXECUTION_TIME");

    protected final IAgentManager agentMgrEx;

    protected final IUserAccountManager userAccMgr;

    /**
     * Per-thread request state, set at the start of handleRequest and removed in its finally
     * block; every helper that calls get() depends on running inside that window on the same
     * thread.
     */
    protected final ThreadLocal<RequestContext<T>> currentThreadRequestInfo = new ThreadLocal<>();

    protected final IApplicationComponentManager appCompMgrExternal;

    /**
     * The class given as T when the handler is binary, otherwise null; it is passed as the payload
     * class when request contexts are created.
     */
    protected final Class<T> binaryRequestClass;

    protected final IControllerStatus controllerStatus;

    protected final IEventProcessorBus eventProcessorBus;

    protected final ITransientEventManager transientEventMgr;

    protected final RequestContextFactory requestContextFactory;

    protected final com.appdynamics.apm.controller.api.logging.LoggerFactory loggerFactory;

    /**
     * Built in each constructor from the handler's logger name, a flag-driven maximum entry count
     * and a one-second window; handleRequest wraps it in a fresh contextual logger for each
     * request.
     */
    protected RepetitiveMessageLogger repetitiveLogger;

    public ABaseServletHandler(Context context)
    {
        // A null injector makes the two-argument constructor fall back to the global Guice
        // injector.
        this(context, null);
    }

    @VisibleForTesting
    ABaseServletHandler(IAgentManager agentMgrEx,
                        IUserAccountManager userAccMgr,
                        IApplicationComponentManager appCompMgrExternal,
                        IControllerStatus controllerStatus,
                        IEventProcessorBus eventProcessorBus,
                        ITransientEventManager transientEventMgr,
                        RequestContextFactory requestContextFactory,
                        com.appdynamics.apm.controller.api.logging.LoggerFactory loggerFactory)
    {
        // getLoggerName and isBinaryRequest run here, before the subclass's own fields are
        // initialized, so overrides must not depend on subclass instance state.
        this.repetitiveLogger = RepetitiveMessageLogManager.getRepetitiveLogger(getLoggerName(),
                ControllerFlags.getInstance().getAgentHandlerMaxLogEntries(), TimeUnit.SECONDS.toMillis(1), Markers.AGENT_SERVLET_HANDLER);
        this.agentMgrEx = agentMgrEx;
        this.userAccMgr = userAccMgr;
        this.appCompMgrExternal = appCompMgrExternal;
        this.controllerStatus = controllerStatus;
        this.eventProcessorBus = eventProcessorBus;
        this.transientEventMgr = transientEventMgr;
        this.requestContextFactory = requestContextFactory;
        this.loggerFactory = loggerFactory;
        // getGenericType needs the concrete subclass to extend this class with an actual class as
        // its type argument, so the lookup is limited to binary handlers.
        if (isBinaryRequest()) {
            binaryRequestClass = getGenericType();
        } else {
            binaryRequestClass = null;
        }
    }

    public ABaseServletHandler(Context context, Injector injector) {
        repetitiveLogger = RepetitiveMessageLogManager.getRepetitiveLogger(getLoggerName(),
                ControllerFlags.getInstance().getAgentHandlerMaxLogEntries(), TimeUnit.SECONDS.toMillis(1), Markers.AGENT_SERVLET_HANDLER);
        if(context == null)
        {
            // Thrown only after repetitiveLogger is set, but before any bean lookup.
            throw new NullPointerException("Context is not specified");
        }

        // An injector passed in takes precedence over the one held by GuiceEJBInjectorHolder.
        injector = (injector == null) ? GuiceEJBInjectorHolder.getInjector() : injector;

        // The manager beans come from the context, while the controller status, logger factory and
        // request-context factory come from the injector below.
        this.agentMgrEx = context.getGlobalBeanInstance(IAgentManager.class);
        this.userAccMgr = context.getGlobalBeanInstance(IUserAccountManager.class);
        this.appCompMgrExternal = context.getGlobalBeanInstance(IApplicationComponentManager.class);
        this.eventProcessorBus = context.getGlobalBeanInstance(IEventProcessorBus.class);
        this.transientEventMgr = context.getGlobalBeanInstance(ITransientEventManager.class);

        if (isBinaryRequest()) {
            binaryRequestClass = getGenericType();
        } else {
            binaryRequestClass = null;
        }

        this.controllerStatus = injector.getInstance(IControllerStatus.class);
        this.loggerFactory = injector.getInstance(com.appdynamics.apm.controller.api.logging.LoggerFactory.class);
        this.requestContextFactory = injector.getInstance(RequestContextFactory.class);
    }

    /**
     * The main Request handling method for the handler.
     *
     * @param uri The URI of the request received
     * @param request The request received
     * @throws IOException
     */
    public final void handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // The size and write-time counters are set only when a binary response is written, so
        // error and non-binary replies keep responseLength at 0 and never reach the trace log in
        // finally.
        long startTime = System.currentTimeMillis(), requestHandlingTime = 0L, responseLength = 0L, responseWritingTime  = 0L;
        Exception ex = null;
        // logExceptionMessageOnly logs the message without a stack trace;
        // closeResponseOutputStream closes the stream instead of sending an error reply.
        boolean logExceptionMessageOnly = false;
        boolean closeResponseOutputStream = false;
        // Set only for app agent requests that reach the piggyback step, and appended to the
        // execution-time trace line.
        AgentVersion version = null;

        // Create the request context first so that the contextual logger
        // is available throughout the whole process chain without each
        // method & class involved having to pass a reference to it around
        //
        boolean isBinaryRequest = isBinaryRequest();

        RequestContext<T> threadRequestInfo;
        ContextualLogger contextualLogger = loggerFactory.createRepetitiveContextualLogger(repetitiveLogger);
        if (isBinaryRequest) {
            // Binary handlers record the servlet request, the response and the payload class, so
            // getPayloadRequest and writeErrorResponse can later build payload objects by
            // reflection.
            threadRequestInfo = requestContextFactory.createRequestContext(request, response, getRequestPayloadClass(request), contextualLogger);
            currentThreadRequestInfo.set(threadRequestInfo);
        }
        else {
            // Non-binary handlers get a context that holds only the contextual logger.
            threadRequestInfo = requestContextFactory.createRequestContext(contextualLogger);
            currentThreadRequestInfo.set(threadRequestInfo);
        }
        // The outer try exists for its finally block, which clears the thread-local and logs
        // timing; the inner try sorts exceptions by type.
        try
        {
        try
        {
            // Return an error response if the controller is not active (i.e in passive mode)
            if (!controllerStatus.isActive()) {
                writeErrorResponse(response, new InternalServerException("Server is in passive mode. Cannot accept agent connections"));
                // Returning here still runs the finally block, so the context is cleared even in
                // passive mode.
                return;
            }

            long startRequestTime = System.currentTimeMillis();
            _handleRequest(uri, request, response);
            requestHandlingTime = System.currentTimeMillis() - startRequestTime;
            if (!isBinaryRequest) {
                // Nothing is written after _handleRequest for non-binary handlers, so any reply
                // they send must be written inside _handleRequest.
                return;
            }
            // Piggyback pending transient operations for the app agent onto the response
            IControllerRequest restRequest = threadRequestInfo.getRestRequest();
            IControllerRequest restResponse = threadRequestInfo.getRestResponse();
            // Writes only when the subclass registered both a request and a response and nothing
            // has been sent yet. A handler that already replied (its reply is committed), or an
            // error reply, is never followed by a second body.
            if (restRequest != null && restResponse != null && !threadRequestInfo.isSentResponse() && !response.isCommitted())
            {
                // Transient-event data requests are excluded, so pending operations are never
                // attached to a reply to one of them.
                if(restRequest instanceof IAppAgentRequest && !(restRequest instanceof ITransientEventControllerDataRequest))
                {
                    long componentNodeId=((IAppAgentRequest)restRequest).getComponentNodeId();

                    String versionStr = appCompMgrExternal.getAppAgentVersionStrByComponentNodeId(componentNodeId);
                    version = new AgentVersion(versionStr);
                    if(version.compareTo(AgentVersions.VERSION_3_3_0_0) >= 0)
                    {
                        List<TransientEventData> tedList = transientEventMgr.getNewOperations(componentNodeId, false);
                        // A null or empty list leaves the response without a piggyback object.
                        if(tedList!=null && !tedList.isEmpty())
                        {
                            ResponsePiggyBackObject object = new ResponsePiggyBackObject();
                            object.setTransientOperationSessions(tedList);
                            restResponse.setPiggyBackObject(object);
                        }
                    }
                }
                // Marked as sent before writing, so a runtime exception thrown inside
                // writeToResponse is logged but never followed by a second error body.
                threadRequestInfo.setSentResponseToTrue();
                long startResponseWriteTime = System.currentTimeMillis();
                int length = restResponse.writeToResponse(response);
                responseWritingTime = System.currentTimeMillis() - startResponseWriteTime; responseLength = (long) length;

                // Log the response if contextual logging is enabled
                if (getContextualLogger().isContextualLoggingEnabled()) {
                    restResponse.logResponse(length, false);
                }
            }
            // A binary handler that created no response and sent no error gets a generic internal
            // error naming the handler class and the request URI.
            if (restResponse == null && !threadRequestInfo.isSentResponse()) {
                InternalServerException e = new InternalServerException(getClass().getSimpleName()+
                        " failed to process the request URI:"+request.getRequestURI());
                getContextualLogger().error(Markers.AGENT_SERVLET_HANDLER,e.getMessage());
                writeErrorResponse(response, e);
            }
        }catch(RequestReadException e)
        {
            Throwable cause = e.getCause();
            // An EOFException cause means the client's stream ended early; only the message is
            // logged, and the stream is closed instead of sending an error body.
            if(cause != null && cause instanceof EOFException)
            {
                logExceptionMessageOnly = true;
                closeResponseOutputStream = true;
            }
            ex = e;
        }catch(ServerException e)
        {
            // ServerException failures are logged without a stack trace.
            logExceptionMessageOnly = true;
            ex = e;
        }catch(RuntimeException e)
        {
            // Other runtime failures, including those wrapped by the payload helpers, are logged
            // with their full stack trace. An IOException from _handleRequest is not caught here;
            // it leaves handleRequest after the finally block runs.
            logExceptionMessageOnly = false;
            ex = e;
        }

        if(ex != null)
        {
            // A LicenseException is not logged but still gets an error reply below.
            if (!(ex instanceof LicenseException)) {
                String errorMessage = getErrorMessageForLogging(threadRequestInfo);

                if(logExceptionMessageOnly)
                {
                    getContextualLogger().error(Markers.AGENT_SERVLET_HANDLER, errorMessage + " " + ex.getMessage());
                }else
                {
                    getContextualLogger().error(Markers.AGENT_SERVLET_HANDLER, errorMessage, ex);
                }
            }

            // If this is the case the exception message will not be able to be sent successfully.
            if(closeResponseOutputStream)
            {
                // Catch  IOException since we cannot do much about it anyway
                try {
                    ServletOutputStream outputStream = response.getOutputStream();
                    outputStream.close();
                } catch (IOException e) {
                }

            } else  if (!threadRequestInfo.isSentResponse()) {
                writeErrorResponse(response, ex);
            }

        }
        }
        finally
        {
            // Removed first, so a reused servlet thread never carries this request's context into
            // the next request.
            currentThreadRequestInfo.remove();
            // For example, with trace enabled, a 2,000,000-byte binary response produces one
            // pipe-separated line with the URI, total time, handling time, length and write time,
            // plus optional header dates and the agent version.
            if (executionTimeLogger.isTraceEnabled() && responseLength > 1000000L) {
                StringBuilder strBldr = new StringBuilder();
                strBldr.append("uri|" + uri + "|" +
                        "response-total-time|" + (System.currentTimeMillis() - startTime) + "|" +
                        "request-handling-time|" + requestHandlingTime + "|" +
                        "response-length|" + responseLength + "|" +
                        "response-writing-time|" + responseWritingTime);
                String headerDate = request.getHeader("Date");
                if (headerDate != null && !headerDate.isEmpty())
                    strBldr.append("|Date|" + new Date(headerDate));
                String acceptDateTime = request.getHeader("Accept-Datetime");
                if (acceptDateTime != null && !acceptDateTime.isEmpty())
                    strBldr.append("|Accept-Datetime|" + new Date(acceptDateTime));
                if(version != null) {
                    strBldr.append("|Agent|" + version);
                }
                executionTimeLogger.trace(strBldr.toString());
            }
        }
    }
    /**
     * Return the relative URI identifier for the handler.
     */

    public abstract String getURIIdentifier();

    /**
     * Return the log category name that the handler will use as a base for its logging.
     */

    protected abstract String getLoggerName();

    /**
     * Get the controller request associated with the incoming request.  This return a new instance every
     * time it is called.
     */
    protected T getPayloadRequest()
    {
        // Builds T through its public (HttpServletRequest, ILogger) constructor and stores it as
        // the context's rest request, which handleRequest and getErrorMessageForLogging read
        // later. It then starts contextual logging for the request's node. Any failure, including
        // a missing constructor, is rethrown as a RuntimeException, which handleRequest logs with
        // a stack trace.
        try {
            RequestContext<T> threadRequestInfo =  currentThreadRequestInfo.get();
            Class<T> payloadRequestClass = threadRequestInfo.getPayloadRequestClass();
            Constructor<T> constructor = payloadRequestClass.getConstructor(HttpServletRequest.class, ILogger.class);
            HttpServletRequest servletRequest = threadRequestInfo.getServletRequest();
            T restRequest = constructor.newInstance(servletRequest, getLegacyLogger());
            threadRequestInfo.setRestRequest(restRequest);
            startContextualLoggingIfApplicable(restRequest);
            return restRequest;
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the controller response to send back for the request being handled.
     */
    protected T getPayloadResponse()
    {
        // Builds T through its (ILogger) constructor and registers it as the rest response that
        // handleRequest writes later. Call getPayloadRequest first: before that, the node id is
        // still unset and the contextual-logging flag on the response stays off.
        try {
            ILogger logger = getLegacyLogger();
            T restResponse = currentThreadRequestInfo.get().getPayloadRequestClass().getConstructor(ILogger.class).newInstance(logger);
            currentThreadRequestInfo.get().setRestResponse(restResponse);
            setContextualLoggingAttribute(restResponse);
            return restResponse;
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected boolean sendFailureResponseIfValidationFails(AControllerRequest request, HttpServletResponse response,
                                                           boolean useJavaSerialization, boolean validateAccountKeyOnly) throws IOException, ServerException
    {
        // Returns true after writing an account-key mismatch error, so the caller should stop
        // processing. Otherwise it runs validateAgentRequest, unless only the key is to be
        // checked; any ServerException from that call propagates to handleRequest.
        if(!doesRequestAccountKeyMatch(request))
        {
            String msg = getAccountKeyMismatchMessage(request);
            getContextualLogger().error(Markers.AGENT_SERVLET_HANDLER, msg);
            IllegalOperationException e = new IllegalOperationException(msg);
            _writeErrorResponse(response, useJavaSerialization, e);
            return true;
        }else if(!validateAccountKeyOnly)
        {
            validateAgentRequest(request);
        }
        return false;
    }

    /**
     * Check the request is from a valid and active agent
     */
    abstract protected void validateAgentRequest(AControllerRequest request) throws ServerException;

    protected String getAccountKeyMismatchMessage(AControllerRequest request) throws ServerException
    {
        // Includes the account key exactly as the request sent it.
        return "Account key doesn't match with current account for the machine id: " +request.getMachineId()+ "[IP:" +
                request.getRemoteAddr() + " , Host:"+request.getRemoteHost()+"]; account key ="+request.getAccountKey()+";";
    }

    /**
     * Return true if the license check on validation is required.
     */
    protected boolean doLicenseCheckOnValidation()
    {
        return false;
    }

    private void _writeErrorResponse(HttpServletResponse response, boolean useJavaSerialization, IllegalOperationException e)
            throws IOException {
        if (getContextualLogger().isDebugEnabled())
        {
            getContextualLogger().debug(e.getMessage());
        }
        // Clients that expect Java serialization get a serialized failure body; all others go
        // through writeErrorResponse, which picks the format from the handler type.
        if(useJavaSerialization)
        {
            writeJavaSerializedErrorResponse(response, e.getMessage());
        }else
        {
            writeErrorResponse(response, e);
        }
    }

    /**
     * The status is set to 200 and the failure is reported only inside the serialized body built
     * by RESTResponse.
     */
    private void writeJavaSerializedErrorResponse(HttpServletResponse response, String output) throws IOException
    {
        HttpExecutionResponse failureResponse = RESTResponse.createFailureResponse(output);
        OutputStream os = response.getOutputStream();
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(os);
            response.setStatus(HttpServletResponse.SC_OK);
            oos.writeObject(failureResponse.getResponseBody());
            oos.flush();
        } finally
        {
            // Closing the object stream also closes the servlet stream; os is closed directly only
            // when the ObjectOutputStream constructor itself threw.
            if(oos != null)
            {
                oos.close();
            }else
            {
                os.close();
            }
        }
    }

    @VisibleForTesting
    boolean isContextualLoggingSessionStarted() {
      // In this class, a non-zero node id is set only by startContextualLoggingIfApplicable, and
      // only when a session is active for the node.
      return getContextualLogger().getNodeId() != 0;
    }

    protected void setContextualLoggingAttribute(IControllerRequest restResponse) {
        if(isContextualLoggingSessionStarted())
        {
            restResponse.setContextualLoggingEnabled(true);
        }
    }

    protected void writeErrorResponse(HttpServletResponse response, Exception e) throws IOException
    {
        // Binary handlers build a throwaway payload object through its (ILogger) constructor and
        // let it encode the message in its own wire format; the final branch casts it to
        // IAgentControllerRequest. The response is marked as sent first, so handleRequest writes
        // no further body. Non-binary handlers reply through RESTResponse.
        if (isBinaryRequest()) {
            RequestContext<T> threadRequestInfo =  currentThreadRequestInfo.get();
            try {
                Object requestObject = threadRequestInfo.getPayloadRequestClass().getConstructor(ILogger.class).newInstance(getLegacyLogger());
                setContextualLoggingAttribute((IControllerRequest) requestObject);
                threadRequestInfo.setSentResponseToTrue();

                if (requestObject instanceof ABinaryControllerRequest)
                {
                    ABinaryControllerRequest request = (ABinaryControllerRequest) requestObject;
                    request.sendErrorMessage(response, e.getMessage());
                }else if(requestObject instanceof AProtocolBufferRequest)
                {
                    AProtocolBufferRequest request = (AProtocolBufferRequest)requestObject;
                    request.sendErrorMessage(response, e.getMessage());
                }else
                {
                    IAgentControllerRequest request = (IAgentControllerRequest) requestObject;
                    request.sendErrorMessage(response, e.getMessage());
                }
            } catch (InstantiationException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        else {
            RESTResponse.sendFailureResponse(response, e.getMessage(), getLegacyLogger());
        }
    }

    protected boolean isBinaryRequest() {
      // Subclasses override this to return true to use the binary payload path. The constructors
      // read it, so it must return a constant.
      return false;
    }

    protected ContextualLogger getContextualLogger() {
        // Reads the context stored for the current thread, so it works only inside a handleRequest
        // call on that thread.
        ContextualLogger contextualLogger = currentThreadRequestInfo.get().contextualLogger;
        if (contextualLogger == null)
            throw new RuntimeException("Local contextualLogger cannot be null");
        return contextualLogger;
    }

    protected ILogger getLegacyLogger() {
        // Wraps the per-request contextual logger in a new ILogger adapter on each call, for use
        // by payload constructors and RESTResponse.
        return new Slf4JLogger(getContextualLogger());
    }

    protected boolean doesRequestAccountKeyMatch(AControllerRequest request) throws ServerException
    {
        AccountEntity currentAccount = userAccMgr.getCurrentAccount();
        // Uses equals on the current account's key, so a null account key in the request gives
        // false.
        return  currentAccount.getKey().equals(request.getAccountKey());
    }

    protected void startContextualLoggingIfApplicable(IControllerRequest restRequest) {
        // Only app agent requests with a positive node id, and an active session for this
        // handler's logging type, put the logger into node context; any other request leaves the
        // logger unchanged.
        if (restRequest instanceof IAppAgentRequest) {
            long nodeId = ((IAppAgentRequest) restRequest).getComponentNodeId();
            if (nodeId > 0)
            {
                ContextualLoggingType contextualLoggingType = getContextualLoggingType();
                if (appCompMgrExternal.isContextualLoggingSessionActive(nodeId, contextualLoggingType)) {
                    ContextualLogger contextualLogger = getContextualLogger();
                    contextualLogger.setNodeId(nodeId);
                    // A failed node-name lookup is logged as a warning and not rethrown, so the
                    // session still starts with only the node id.
                    try {
                        String nodeName = appCompMgrExternal.getApplicationComponentNodeNameById(nodeId);
                        if (nodeName != null)
                            contextualLogger.setNodeName(nodeName);
                    } catch (Exception e) {
                        contextualLogger.warn(Markers.AGENT_SERVLET_HANDLER, "Unable to retrieve node name for node id " + nodeId + ": " + e.getMessage());
                        if (contextualLogger.isDebugEnabled())
                            contextualLogger.debug("Unable to retrieve node name for node id " + nodeId, e);
                    }
                    contextualLogger.setContextualLoggingType(contextualLoggingType);
                }
            }
        }
        // Logs the request whenever a session is active, including one started by an earlier call
        // on this thread's logger.
        if (isContextualLoggingSessionStarted()) {
            restRequest.logRequest(false);
        }
    }


    private ContextualLoggingType getContextualLoggingType()
    {
        // getClass() is the concrete handler, so the @MappedContextualLoggingType annotation must
        // appear on it; without it, an active-session check throws IllegalStateException.
        MappedContextualLoggingType annotation = getClass().getAnnotation(MappedContextualLoggingType.class);
        if(annotation == null)
        {
            throw new IllegalStateException("Contextual logging type not specified for "+getClass());
        }
        return annotation.value();
    }

    protected Class<T> getRequestPayloadClass(HttpServletRequest request) {
        // The request argument is not used by this implementation; only binary handlers have a
        // payload class.
        if (!isBinaryRequest())
            throw new IllegalStateException("Operation only supported for binary request handlers");
        return binaryRequestClass;
    }

    /**
     * Handler implementation of the actual request.  Implementers will handle the processing of request in
     * this method.  This method may throw exceptions which are handled specially.  See specific exceptions
     * for a description on how they are handled.
     *
     * @param uri The URI of the request received
     * @param request The request received
     * @param response The response to send back
     * @throws IOException
     * @throws RequestReadException
     * @throws ServerException
     */
    protected abstract void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)  throws IOException,
            RequestReadException, ServerException;


    /**
     * Get the failure message to be displayed when for a failed incoming request.
     */
    protected abstract String getRequestProcessFailureMessage();

    private String getErrorMessageForLogging(RequestContext threadRequestInfo) {
        // Appends machine and node ids taken from the registered rest request to the subclass
        // failure message, for example "<message> Machine  Id: m1  Node Id: 42 ". Any exception
        // while reading the ids is swallowed, so reading them cannot stop the error from being
        // logged.
        StringBuilder agentIdSuffix = new StringBuilder();
        // In all cases where there is an error and there is an available thread request info
        // include the agent and node ids in the log message
        try {
            if (threadRequestInfo != null) {
                IControllerRequest restRequest = (IControllerRequest) threadRequestInfo.getRestRequest();
                if (restRequest != null) {
                    agentIdSuffix.append(" Machine  Id: " + restRequest.getMachineId() + " ");
                    if (restRequest instanceof IAppAgentRequest) {
                        long componentNodeId = ((IAppAgentRequest) restRequest).getComponentNodeId();
                        agentIdSuffix.append(" Node Id: " + componentNodeId + " ");
                    }
                }
            }
        } catch (Exception e) {
            // Do not add to agentIdSuffix. ignore as it is not critical
        }
        return getRequestProcessFailureMessage() + agentIdSuffix.toString();
    }

    protected boolean isProtocolBufferRequest(HttpServletRequest request) {
        // Matches URIs ending in _PB_; a URI ending in _PB_2 does not match, because it ends in 2.
        return request.getRequestURI().endsWith("_PB_");
    }

    protected final boolean isProtocolBufferRequest2(HttpServletRequest request) {
        return request.getRequestURI().endsWith("_PB_2");
    }

    private static <T, U> T castUnchecked( U o ) {
        // The cast is unchecked because of erasure, so a wrong type shows up as a
        // ClassCastException where the caller assigns the result.
        return (T) o;
    }

    private Class<T> getGenericType() {
        // Guava's TypeToken resolves the subclass's view of this class. For example, FooHandler
        // extends ABaseServletHandler<FooRequest> gives ABaseServletHandler<FooRequest>, and its
        // first type argument, FooRequest, becomes the payload class.
        final Type self = TypeToken.of(getClass()).getSupertype(ABaseServletHandler.class).getType();
        ParameterizedType genericSuperClass = (ParameterizedType) self;
        Type[] configTypes = genericSuperClass.getActualTypeArguments();
        return castUnchecked(configTypes[0]);
    }

}
