/*
 * Imports built-in configuration into the controller on request and writes progress and errors
 * into the HTTP response. The action parameter selects the work. No action runs initialize, which
 * imports the task definitions. import-task-definitions does the same directly.
 * configure-diagnostics imports a controller application from a bundled XML file and can register
 * one node for it. It then repeatedly tries to attach that node to its tier and cap the
 * application's max-business-transactions. The logger field is replaced on each request with a
 * wrapper around that request's writer, and the private helpers read it, so doGetInternal must set
 * it before calling them.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.fenvetra.ee.agent.util.SystemInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.config.xml.ApplicationReader;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.TaskDefinitionReader;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Random;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class InitServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Directory under the web application root that holds bundled data; task archives sit in its
	 * tasks subfolder.
	 */
	private static final java.lang.String SYSTEM_DATA_DIR = "systemdata";
	/**
	 * Context-relative prefix for configuration-object XML files; the controller application
	 * definition lives under applications/controller below it.
	 */
	private static final java.lang.String CONFIGURATION_OBJECT_XMLS_DIR_PREFIX = 
		"/"+SYSTEM_DATA_DIR+"/configuration-object-xmls";
	private static final String ACTION_PARAMETER = "action";


	/**
	 * Assigned per request in doGetInternal; initialize reads it from here instead of taking it as
	 * an argument.
	 */
	private ILoggerWrapper logger;
	@EJB
	private IApplicationComponentManagerInternal appComponentManager;
	@EJB
	private IApplicationManagerInternal applicationManager;
	@EJB
	private IAgentManagerInternal agentManager;

	/**
	 * Resolves systemdata/tasks against the deployed web root and does nothing if that path is
	 * missing or is not a directory. Each regular file is imported by its context-relative path,
	 * and subdirectories are skipped. An import failure propagates and stops the remaining files.
	 */
	private void createTaskDefinitions(ILoggerWrapper logger) throws Exception {
		String tasksDir = SYSTEM_DATA_DIR + "/tasks";
		logger.log("TaskDefinitions...");
		File taskDir = new File(this.getServletContext().getRealPath("/"), tasksDir);
		if(taskDir.exists() && taskDir.isDirectory()) {
			// listFiles returns no guaranteed order, so the import order follows the file system.
			for(File taskZipFile : taskDir.listFiles()) {
				if(taskZipFile.isFile()) {
					new TaskDefinitionReader(this.getServletContext(), logger).importXml(tasksDir + "/" + taskZipFile.getName(), null);
				}
			}
		}
	}

	private void initialize() throws Exception {
		createTaskDefinitions(logger);
	}

	private void createControllerApplication(String controllerAppName, boolean createNode) throws Exception {
		ApplicationReader appReader = applicationManager.getApplicationReader(this.getServletContext(), null, null);
		// The application is imported under the given name, which may differ from the default.
		appReader.importAppFromXml(CONFIGURATION_OBJECT_XMLS_DIR_PREFIX + "/applications/controller/application.xml", controllerAppName);
		//create a node for the controller application
		if (createNode){
			// The tier is named App Server and the node Node1. The tier name is later used to find
			// the component that the application import created.
			AgentRegistrationInfo agentRegistrationInfo = new AgentRegistrationInfo(controllerAppName, "App Server", 
				"Node1", false, AgentType.APP_AGENT);
			// Resolves the tier's component id by first looking up the application by name, then
			// the component by that application's id and the tier name.
			long appServerCompId = appComponentManager.getApplicationComponentByName(applicationManager.getApplicationByName(controllerAppName).getId(), agentRegistrationInfo.getTierName()).getId();
			// Registers the node under the local host name as an app agent node.
			ApplicationComponentNode tier1ComponentNode =  appComponentManager.registerApplicationComponentNode(InetAddress.getLocalHost().getHostName(), agentRegistrationInfo.getNodeName(), SystemInfo.getMachineInfo(), 
				null, AgentType.APP_AGENT, null, null, "Sun GlassFish Enterprise Server v2", 1, agentRegistrationInfo, true);
			//update the node to pick up the component id and also reduce the max-business-transaction for the application (to 200)
			updateApplicationComponentNode(tier1ComponentNode.getId(), appServerCompId, agentRegistrationInfo.getNodeName());
		}
	}
	
	/**
	 * Sets the component id and name of the given node and limits the max number of business transactions
	 * of the node's application.
	 */
	private void updateApplicationComponentNode(long nodeId, long appServerCompId, String nodeName) throws ServerException{
		//attempt to do the node update in a loop, retrying on failure
		int i = 0;
		//make a max of 60 attempts each one after a random time of about 10ms to 1s from the previous attempt
		while (i < 60){
			// The node is re-read on each attempt, so every retry edits its current stored state
			// rather than a stale copy.
			ApplicationComponentNode node = appComponentManager.getApplicationComponentNodeById(nodeId);
			node.setComponentId(appServerCompId);
			node.setName(nodeName);
			try{
				node =  appComponentManager.updateApplicationComponentNode(node);
				ApplicationComponent component = appComponentManager.getApplicationComponentById(node.getComponentId());
				Long applicationId = component.getApplicationId();
				HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, applicationId), AgentType.APP_AGENT);
				AgentConfiguration agentConfigs = agentManager.getAgentConfiguration(key, true);
				// Looks up max-business-transactions in the application-level app-agent
				// configuration fetched just above.
				final Property property = Property.getProperty(agentConfigs.getProperties(), "max-business-transactions");
				//limit the maximum number of transactions reported by the controller app server
				if (property != null)
					property.setStringValue("200");
				// The method returns only after both the node update and the property update
				// succeed; any exception in this block counts as one failed attempt.
				agentManager.updateAgentProperty(key, property);
				return;
			}catch(Exception e){
				// Each wait is nextInt(1000) + 10, which is 10 to 1009 ms. With 60 attempts, the
				// total waiting stays under about 61 seconds plus the time of the calls.
				final Random random = new Random();
				try{
					Thread.sleep(random.nextInt(1000) + 10);
					i++;
				}catch(InterruptedException ie){
					// An interrupt ends the retries at once instead of counting as another
					// attempt.
					throw new InternalServerException("Failed to set the component id for controller app server node", ie);
				}
			}
		}
		// Reached only after all 60 attempts have failed.
		throw new InternalServerException("Failed to set the component id for controller app server node even after several attempts");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		// Only agent users are turned away; any caller for whom isAgentUser is false may run the
		// imports.
		if (UserLoginContext.isAgentUser())
			throw new ServletPermissionException("The current user is not authorized to perform this action");
		doGetInternal(request, response);
	}

	protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		String action = request.getParameter(ACTION_PARAMETER);
		response.setContentType("text/html;charset=UTF-8");
		// Log output goes straight into the response body, including the stack traces of failures.
		logger = new ILoggerWrapper(){
			// The writer is taken when the wrapper is created, after the content type is set, so
			// the UTF-8 charset applies.
			private PrintWriter printWriter = response.getWriter();
			@Override
			public void log(String message){
				printWriter.println(message);
			}
			@Override
			public void log(String message, Exception e){
				if (message != null && message.length() > 0)
					printWriter.println(message);
				e.printStackTrace(printWriter);
			}
		};
		try {
			// An action value other than the three handled here does nothing and leaves the body
			// empty.
			if(action == null) {
				initialize();
				logger.log("Successfully imported all built-in entities.");
			} else if (action.equals("import-task-definitions")) {
				createTaskDefinitions(logger);
				logger.log("Successfully imported all built-in task definitions.");
			} else if(action.equals("configure-diagnostics")) {
				// Default application name, used when no application-name is given or it is blank.
				final String controllerAppName = "AppDynamics " + "Controller";
				//The application name parameter, when given, replaces the default controller app name
				String applicationName = request.getParameter("application-name");
				if (StringUtils.isBlank(applicationName))
					applicationName = controllerAppName;
				//a controller app server node is created unless create-node is false
				boolean createNode = true;
				String result = request.getParameter("create-node");
				// The comparison ignores case, so false, FALSE and False all skip node creation;
				// any other value, such as no, keeps it.
				if (result != null && result.toLowerCase().equals("false"))
					createNode = false;
				createControllerApplication(applicationName, createNode);
				logger.log("Successfully created the controller application.");
			}
		} catch (Exception e) {
			// Failures are reported in the page rather than thrown, so the request completes with
			// the error text and stack trace in the body.
			logger.log("Failed to import the built-in entities.", e);
		}
	}

}
