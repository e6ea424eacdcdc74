/*
 * Dispatches every agent HTTP request to one handler from a fixed list built once when the servlet
 * starts. init creates the handlers with one shared context, in the order that later decides
 * dispatch, and fails startup if two handlers report the same URI identifier. GET is routed
 * through POST, which rejects non-agent users, marks the current call as an agent API call, and
 * clears that mark when processing ends. doPostInternal adjusts the session timeout and passes the
 * request to the first handler whose identifier occurs in the URI. If no identifier matches, it
 * throws.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.RestApiType;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.controller.servlet.handlers.ABaseServletHandler;
import com.fenvetra.ee.controller.servlet.handlers.AppWideConfigRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.BTRegistrationHandler;
import com.fenvetra.ee.controller.servlet.handlers.ControllerTimeHandler;
import com.fenvetra.ee.controller.servlet.handlers.DBMonitorConfigRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.EventHandler;
import com.fenvetra.ee.controller.servlet.handlers.MetricCollectorHandler;
import com.fenvetra.ee.controller.servlet.handlers.MetricRegistrationHandler;
import com.fenvetra.ee.controller.servlet.handlers.MultiAppAppWideConfigRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.OneWayAgentHandler;
import com.fenvetra.ee.controller.servlet.handlers.RequestSegmentDataHandler;
import com.fenvetra.ee.controller.servlet.handlers.SystemAgentPollingHandler;
import com.fenvetra.ee.controller.servlet.handlers.SystemAgentRegistrationRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.SystemAgentReregistrationRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.TaskHandler;
import com.fenvetra.ee.controller.servlet.handlers.TopSummaryStatsHandler;
import com.fenvetra.ee.controller.servlet.handlers.TransactionConfigRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.TransientEventHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.BlockStateMeasurementCollectorRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBAppNameRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBClientRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBModuleRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBNamespaceRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBProgramRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBSchemaRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBServerRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBSessionRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBUserRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterDBWaitStateRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.RegisterSQLQueryRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.WaitTimeMeasurementCollectorRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.WriteBucketStatRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.dbmon.WriteQueryStatRequestHandler;
import com.fenvetra.ee.controller.servlet.handlers.netviz.NetVizConfigurationRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Servlet that handles the communication to and from the agent.  This is the main entry to the controller for all
 * agents.  In general the ControllerAgentServlet acts as a thin layer that accepts the HTTP connection and passes it
 * off to one of the registered {@link ABaseServletHandler}'s.
 * 
 */
public class ControllerAgentServlet extends HttpServlet {
	
	private static final Logger logger = Logger.getLogger(ControllerAgentServlet.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Built in init and only read afterwards. Its order is the dispatch order, because
	 * doPostInternal stops at the first handler whose identifier is a substring of the URI. The
	 * uniqueness check rejects only exact duplicates, so if one identifier contains another, the
	 * handler listed first wins for URIs that contain both.
	 */
	private List<ABaseServletHandler> registeredHandlers;
	
	/**
	 * Injected by the container and used only in doPostInternal to set the agent session's
	 * inactivity interval.
	 */
	@EJB
    private IConfigurationManagerInternal configMgr;
	
	@Override
	public void init() throws ServletException {
		// 32 is only the starting capacity. The 33 handlers added below make the list grow once.
		this.registeredHandlers = new ArrayList<>(32);
		// Every handler gets this same context instance rather than its own.
		Context context = ContextImpl.getInstance();
		// Adding or reordering handlers changes which one claims a URI when identifiers overlap as
		// substrings. Keep more specific identifiers ahead of any shorter identifier they contain.
		this.registeredHandlers.add(new OneWayAgentHandler(context));
		this.registeredHandlers.add(new MetricCollectorHandler(context));
		this.registeredHandlers.add(new RequestSegmentDataHandler(context));
		this.registeredHandlers.add(new EventHandler(context));
		this.registeredHandlers.add(new TransactionConfigRequestHandler(context));
		this.registeredHandlers.add(new TaskHandler(context));
		this.registeredHandlers.add(new ControllerTimeHandler(context));
		this.registeredHandlers.add(new MetricRegistrationHandler(context));
		this.registeredHandlers.add(new BTRegistrationHandler(context));
		this.registeredHandlers.add(new SystemAgentRegistrationRequestHandler(context));
		this.registeredHandlers.add(new SystemAgentReregistrationRequestHandler(context));
		this.registeredHandlers.add(new TransientEventHandler(context));
		this.registeredHandlers.add(new AppWideConfigRequestHandler(context));
        this.registeredHandlers.add(new MultiAppAppWideConfigRequestHandler(context));
        this.registeredHandlers.add(new TopSummaryStatsHandler(context));
		this.registeredHandlers.add(new SystemAgentPollingHandler(context));
		this.registeredHandlers.add(new WaitTimeMeasurementCollectorRequestHandler(context));
		this.registeredHandlers.add(new DBMonitorConfigRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBClientRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBServerRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBSessionRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBSchemaRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBNamespaceRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBUserRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBProgramRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBAppNameRequestHandler(context));
		this.registeredHandlers.add(new RegisterDBModuleRequestHandler(context));
		this.registeredHandlers.add(new RegisterSQLQueryRequestHandler(context));
        this.registeredHandlers.add(new RegisterDBWaitStateRequestHandler(context));
        this.registeredHandlers.add(new WriteQueryStatRequestHandler(context));
        this.registeredHandlers.add(new BlockStateMeasurementCollectorRequestHandler(context));
        this.registeredHandlers.add(new NetVizConfigurationRequestHandler(context));
        this.registeredHandlers.add(new WriteBucketStatRequestHandler(context));
        // Validate for all of them to be unique and no collisions
        this.assertUniqueURIIdentifiers();

        // Logged only after the uniqueness check passes, because a duplicate makes init throw and
        // the servlet never starts.
        ControllerAgentServlet.logger.info("Registered Agent Servlet Handlers");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET requests take the same path as POST, so they get the same agent-user check and
		// dispatch.
		doPost(req,resp);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The user is checked before the API type is set or the session is touched, so a rejected
        // caller reaches no handler.
        if (!UserLoginContext.isAgentUser()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        // agents' calls are of the agent API: their permission checks allow the agent actions
        RestApiType.setAs(RestApiType.AGENT);
        // The try/finally clears the agent API type set just above even when a handler or the
        // dispatch throws.
        try {
            doPostInternal(request,response);
        } finally {
            RestApiType.unSet();
        }
	}

	/**
	 * Left protected and visible for tests so dispatch can be exercised without the agent-user
	 * check and API type setup in doPost.
	 */
	@VisibleForTesting
	protected void doPostInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Runs before dispatch for every request. request.getSession() creates a session if none
		// exists, so each agent call ends up with one whose timeout comes from configMgr.
		SessionTimeoutHandler.changeMaxInactiveIntervalForAgent(configMgr, request.getSession());
		String uri = request.getRequestURI();

		logger.log(Level.FINE, "ControllerAgentServlet Called with URI: {0}", uri);
		boolean handled = false;
		// Handlers are scanned in list order with a plain substring test, not a prefix or exact
		// match. With identifiers "abc" listed before "abcd", a URI containing "abcd" goes to the
		// "abc" handler.
		for(ABaseServletHandler handler : this.registeredHandlers) {
			if(uri.contains(handler.getURIIdentifier())) {
				// Handle the request and then stop
				handler.handleRequest(uri, request, response);
				handled = true;
				// The loop stops after the first match, so at most one handler processes a
				// request.
				break;
			}
		}
		// Reached only when no identifier occurs anywhere in the URI. The ServletException carries
		// the URI for diagnosis.
		if(!handled) {
			// Chuck it back
			throw new ServletException("Unhandled URI " + uri);
		}

	}	
	

	/**
	 * Set.add returns false for an identifier already seen, which identifies the second handler
	 * with that value. The thrown ServletException propagates out of init and stops the servlet
	 * from starting.
	 */
	private void assertUniqueURIIdentifiers() throws ServletException {
		Set<String> uniqueNess = new HashSet<>();
		for(ABaseServletHandler handler : this.registeredHandlers) {
			if(!uniqueNess.add(handler.getURIIdentifier())) {
				// Was already added
				throw new ServletException("Handler " + handler.getClass().getSimpleName() + " has non-unique URI Identifier: " + handler.getURIIdentifier());
			}
		}
	}
}
