/*
 * Wraps the app agent registration exchange in a key-value payload inherited from the binary
 * request base class. The getters read what the agent sent by casting the entry under a fixed
 * string key, and the setters put the controller's answer into the same payload. Three
 * constructors cover reading a received servlet request, building an empty object, and a client
 * that targets a controller host and port. Where a getter and a setter use one key they share that
 * entry, so the setter overwrites whatever the agent sent under it.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import javax.servlet.http.HttpServletRequest;

/**
 * Registration and configuration request of an app agent (binary form).
 */
public class AppAgentConfigurationBinaryRequest extends ABinaryControllerRequest implements IAppAgentControllerConfigurationRequest
{
    /**
     * Path segment that the host and port constructor appends to the url.
     */
    public static final String URL_SUFFIX = "applicationConfiguration";

    /**
     * Payload keys; a getter and a setter see the same entry only when they use the same constant,
     * and each string has to match the key used by the other side of the exchange.
     */
    private static final String AGENT_TYPE = "agent-type";
    private static final String AGENT_VERSION = "agent-version";
    private static final String APPLICATION_COMPONENT_NAME = "application-component-name";
    private static final String APPLICATION_NAME = "application-name";
    private static final String COMPONENT_NODE_ID = "component-node-id";
    private static final String INSTALL_DIR = "install-dir";
    private static final String J_V_M_INFO = "j-v-m-info";
    private static final String NODE_NAME_PREFIX = "node-name-prefix";
    private static final String NUMBER_OF_LICENSE_UNITS = "number-of-license-units";
    private static final String NODE_NAME = "application-component-node-name";
    private static final String UNIQUE_HOST_INFORMATION = "unique-host-information";
    private static final String MACHINE_INFO = "machine-info";
    private static final String NODE_UNIQUE_ID = "node-unique-local-id";
    private static final String MACHINE_ID = "machine-id";
    private static final String APPLICATION_ID = "application-id";
    private static final String JMX_DOMAINS = "jmx-domains";
    private static final String JMX_CONFIG_TIMESTAMP = "jmx-config-timestamp";
    private static final String SUCCESS = "success";
    private static final String STATUS_MESSAGE = "status-message";
    private static final String REREGISTER_APP_AGENT = "reregister-app-agent";
    private static final String INITIAL_AGENT_REGISTRATION_ATTEMPT = "initial-agent-registration-attempt";
    private static final String AGENT_DISABLED = "agent-disabled";
    private static final String APPLICATION_CONFIGURATION = "application-configuration";
    private static final String MATCH_POINT_CONFIGURATIONS = "match-point-configurations";
    private static final String TRANSACTION_MATCH_POINT_CONFIG = "transaction-match-point-config";
    private static final String MDS_BASED_NAMING_CONFIGURATION = "mds-based-naming-configuration";

    public AppAgentConfigurationBinaryRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        // Builds the payload from the received servlet request; a failed read surfaces as
        // RequestReadException.
        super(servletRequest, logger);
    }

    public AppAgentConfigurationBinaryRequest(ILogger logger)
    {
        super(logger);
    }

    public AppAgentConfigurationBinaryRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        // Runs after super because the base constructor sets url; the result ends in
        // /applicationConfiguration.
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "AppAgentConfigurationBinaryRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        // A missing or empty entry yields 0, and anything else is parsed from its text. The String
        // that setComponentNodeId stores, say "42", comes back as 42L, while non-numeric text
        // throws NumberFormatException.
        Object id = payload.get(COMPONENT_NODE_ID);
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID, componentNodeId);
    }

    @Override
    public String getApplicationName()
    {
        // A missing entry gives null, and an entry of another type throws ClassCastException; the
        // same holds for each plain cast getter below.
        return (String) payload.get(APPLICATION_NAME);
    }

    @Override
    public String getApplicationComponentName()
    {
        return (String) payload.get(APPLICATION_COMPONENT_NAME);
    }

    @Override
    public String getNodeNamePrefix()
    {
        return (String) payload.get(NODE_NAME_PREFIX);
    }

    @Override
    public AgentType getAgentType()
    {
        // Expects the entry to be an AgentType object itself, not its name as text.
        return (AgentType) payload.get(AGENT_TYPE);
    }

    @Override
    public String getAgentVersion()
    {
        return (String) payload.get(AGENT_VERSION);
    }

    @Override
    public String getJVMInfo()
    {
        return (String) payload.get(J_V_M_INFO);
    }

    @Override
    public String getInstallDir()
    {
        return (String) payload.get(INSTALL_DIR);
    }

    @Override
    public int getNumberOfLicenseUnits()
    {
        // A missing entry means 0; the entry must be an Integer, so a Long stored here would throw
        // ClassCastException.
        Object value = payload.get(NUMBER_OF_LICENSE_UNITS);
        return value == null ? 0 : ((Integer) value).intValue();
    }

    @Override
    public String getNodeName()
    {
        return (String) payload.get(NODE_NAME);
    }

    @Override
    public String getUniqueHostInformation()
    {
        return (String) payload.get(UNIQUE_HOST_INFORMATION);
    }

    @Override
    public String getMachineInfo()
    {
        return (String) payload.get(MACHINE_INFO);
    }

    @Override
    public String getNodeUniqueId()
    {
        return (String) payload.get(NODE_UNIQUE_ID);
    }

    @Override
    public String getApplicationId()
    {
        // Reads the same key that setApplicationIdOfNode writes, so after that call it returns the
        // controller's id as text.
        return (String) payload.get(APPLICATION_ID);
    }

    @Override
    public String[] getJmxDomains()
    {
        Object domains = payload.get(JMX_DOMAINS);
        // Absent domains give an empty array rather than null, so callers can loop without a
        // check.
        return domains == null ? new String[0] : (String[]) domains;
    }

    @Override
    public long getJmxConfigTimestamp()
    {
        Object timestamp = payload.get(JMX_CONFIG_TIMESTAMP);
        // Absent gives -1, which stays apart from a real timestamp of 0. A Long or a numeric
        // String both parse through toString, but an empty string throws NumberFormatException,
        // unlike the empty case in getComponentNodeId.
        return timestamp == null ? -1L : Long.parseLong(timestamp.toString());
    }

    @Override
    public void setMachineIdOfNode(long machineId)
    {
        // Stores the id as a boxed Long, while the application id below is stored as text.
        payload.put(MACHINE_ID, machineId);
    }

    @Override
    public void setApplicationIdOfNode(long applicationId)
    {
        // Stored as text so that the String cast in getApplicationId succeeds; 15 becomes "15".
        payload.put(APPLICATION_ID, String.valueOf(applicationId));
    }

    @Override
    public void setSuccess(boolean success)
    {
        payload.put(SUCCESS, success);
    }

    @Override
    public void setStatusMessage(String statusMessage)
    {
        payload.put(STATUS_MESSAGE, statusMessage);
    }

    @Override
    public void setReregisterAppAgent(boolean reregisterAppAgent)
    {
        payload.put(REREGISTER_APP_AGENT, reregisterAppAgent);
    }

    @Override
    public void setInitialAgentRegistrationAttempt(boolean initialAgentRegistrationAttempt)
    {
        payload.put(INITIAL_AGENT_REGISTRATION_ATTEMPT, initialAgentRegistrationAttempt);
    }

    @Override
    public void setAgentDisabled(boolean agentDisabled)
    {
        payload.put(AGENT_DISABLED, agentDisabled);
    }

    @Override
    public void setApplicationConfiguration(ApplicationConfiguration applicationConfiguration)
    {
        payload.put(APPLICATION_CONFIGURATION, applicationConfiguration);
    }

    @Override
    public void setMatchPointConfigurations(TransactionMatchPointConfigurations matchPointConfigurations)
    {
        payload.put(MATCH_POINT_CONFIGURATIONS, matchPointConfigurations);
    }

    @Override
    public void setTransactionMatchPointConfig(byte[] transactionMatchPointConfig)
    {
        payload.put(TRANSACTION_MATCH_POINT_CONFIG, transactionMatchPointConfig);
    }

    @Override
    public void setMdsBasedNamingConfiguration(byte[] mdsBasedNamingConfiguration)
    {
        payload.put(MDS_BASED_NAMING_CONFIGURATION, mdsBasedNamingConfiguration);
    }
}
