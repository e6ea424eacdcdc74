/*
 * Changes how the Java app agent detects business transactions for a named application, by calling
 * the controller through a ControllerClient. It can turn monitoring and auto-discovery on or off
 * per entry point type, add exclude rules and custom rules, set custom servlet naming, toggle
 * servlet filter detection, and set BT lockdown. Most public methods are one-line delegates: each
 * fixes an entry point type string and AgentType.APP_AGENT, then hands off to a superclass helper.
 * Lockdown goes through an ApplicationManager built on the same client. Every public method is
 * synchronized on the instance, so calls through one instance run one at a time; separate
 * instances are not coordinated.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;

/**
 * The entry point type strings below are plain literals with no compile-time check, so a
 * misspelled value is passed unchanged to the helpers and to the comparison in
 * createCustomServletNaming.
 */
public class JavaTxnDetectionConfigManager extends TxnDetectionConfigManager {

    /**
     * Fetched once in the constructor and reused afterwards. createCustomServletNaming and the
     * single-argument createCustomRule call it directly instead of going through superclass
     * helpers.
     */
    private final IEntryMatchPointConfigManager entryMatchPointConfigManager;
    /**
     * Built on the same controller client as the superclass. It is used only by the two BT
     * lockdown methods.
     */
    private final ApplicationManager applicationManager;

    public JavaTxnDetectionConfigManager() {
        // Instances made with this constructor all share
        // ControllerClient.DEFAULT_CONTROLLER_CLIENT, so they all talk to the same controller.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public JavaTxnDetectionConfigManager(final ControllerClient controllerClient) {
        super(controllerClient);
        this.applicationManager = new ApplicationManager(controllerClient);
        // Assigned after super(controllerClient) has returned, so getEntryMatchPointConfigManager
        // runs against a fully built superclass; the field is final and never replaced.
        this.entryMatchPointConfigManager = getEntryMatchPointConfigManager();
    }

    public synchronized TransactionMatchPointConfig enableServletMonitoring(final String applicationName)
            throws ServerException {
        // Each enable/disable monitoring pair differs only in its boolean. For example,
        // disableJMSMonitoring("shop") becomes setTransactionMonitoring("shop", "JMS", false,
        // APP_AGENT), and the result of that call is returned unchanged.
        return setTransactionMonitoring(applicationName, "SERVLET", true);
    }

    public synchronized TransactionMatchPointConfig disableServletMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "SERVLET", false);
    }

    public synchronized TransactionMatchPointConfig enableBinaryRemotingMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "BINARY_REMOTING", true);
    }

    public synchronized TransactionMatchPointConfig disableBinaryRemotingMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "BINARY_REMOTING", false);
    }

    public synchronized TransactionMatchPointConfig enableStrutsMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "STRUTS_ACTION", true);
    }

    public synchronized TransactionMatchPointConfig disableStrutsMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "STRUTS_ACTION", false);
    }

    public synchronized TransactionMatchPointConfig enablePojoMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "POJO", true);
    }

    public synchronized TransactionMatchPointConfig disablePojoMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "POJO", false);
    }

    public synchronized TransactionMatchPointConfig enableEjbMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "EJB", true);
    }

    public synchronized TransactionMatchPointConfig disableEjbMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "EJB", false);
    }

    public synchronized TransactionMatchPointConfig enableJMSMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "JMS", true);
    }

    public synchronized TransactionMatchPointConfig disableJMSMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "JMS", false);
    }

    public synchronized TransactionMatchPointConfig enableWebServiceMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "WEB_SERVICE", true);
    }

    public synchronized TransactionMatchPointConfig disableWebServiceMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "WEB_SERVICE", false);
    }

    public synchronized TransactionMatchPointConfig enableSpringMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "SPRING_BEAN", true);
    }

    public synchronized TransactionMatchPointConfig disableSpringMonitoring(final String applicationName)
            throws ServerException {
        return setTransactionMonitoring(applicationName, "SPRING_BEAN", false);
    }

    public synchronized TransactionMatchPointConfig enableServletAutoDiscovery(final String applicationName)
            throws ServerException {
        // The auto-discovery pairs mirror the monitoring pairs above with the same eight type
        // strings. They route through setTransactionAutoDiscovery, so they change discovery rather
        // than monitoring for that entry point type.
        return setTransactionAutoDiscovery(applicationName, "SERVLET", true);
    }

    public synchronized TransactionMatchPointConfig disableServletAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "SERVLET", false);
    }

    public synchronized TransactionMatchPointConfig enableBinaryRemotingAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "BINARY_REMOTING", true);
    }

    public synchronized TransactionMatchPointConfig disableBinaryRemotingAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "BINARY_REMOTING", false);
    }

    public synchronized TransactionMatchPointConfig enableStrutsAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "STRUTS_ACTION", true);
    }

    public synchronized TransactionMatchPointConfig disableStrutsAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "STRUTS_ACTION", false);
    }

    public synchronized TransactionMatchPointConfig enablePojoAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "POJO", true);
    }

    public synchronized TransactionMatchPointConfig disablePojoAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "POJO", false);
    }

    public synchronized TransactionMatchPointConfig enableEjbAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "EJB", true);
    }

    public synchronized TransactionMatchPointConfig disableEjbAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "EJB", false);
    }

    public synchronized TransactionMatchPointConfig enableJMSAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "JMS", true);
    }

    public synchronized TransactionMatchPointConfig disableJMSAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "JMS", false);
    }

    public synchronized TransactionMatchPointConfig enableWebServiceAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "WEB_SERVICE", true);
    }

    public synchronized TransactionMatchPointConfig disableWebServiceAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "WEB_SERVICE", false);
    }

    public synchronized TransactionMatchPointConfig enableSpringAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "SPRING_BEAN", true);
    }

    public synchronized TransactionMatchPointConfig disableSpringAutoDiscovery(final String applicationName)
            throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "SPRING_BEAN", false);
    }

    public synchronized CustomMatchPointDefinition createCustomRule(final String applicationName,
                                                                    final CustomMatchPointDefinition definition)
            throws ServerException {
        // Overload for callers that name an application. It adds AgentType.APP_AGENT and resolves
        // through the superclass, unlike the single-argument createCustomRule at the end, which
        // sends the definition straight to the match point manager.
        return createCustomRule(applicationName, definition, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createCustomServletNaming(final String applicationName,
                                                                              final DiscoveryNamingConfig configuration)
            throws ServerException, IllegalArgumentException {
        // A fresh, empty discovery config is built rather than edited in place. Any discovery
        // settings the servlet entry already had are therefore replaced by one that carries only
        // the given naming and an enabled flag.
        final MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();

        // Reads the current match point configs for the Java app agent. The loop returns on the
        // first one whose type string equals "SERVLET", so later configs with that type are never
        // looked at.
        final TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, AgentType.APP_AGENT);
        for (final TransactionMatchPointConfig config : configs) {
            if (config.getEntryPointTypeString().equals("SERVLET")) {
                discoveryConfig.setNamingConfig(configuration);
                // Enabled is forced to true, so setting a custom naming also switches servlet
                // auto-discovery on, even if it had been disabled.
                discoveryConfig.setEnabled(true);
                config.setDiscoveryConfig(discoveryConfig);
                // Sends the whole modified config, not just the discovery part, back to the
                // controller and returns what the update call gives back.
                return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
            }
        }

        // Reached when no config has type "SERVLET", including when the controller returns an
        // empty array. Nothing has been sent to the controller at this point.
        throw new IllegalArgumentException("Could not find a corresponding Transaction Match Point Configuration");
    }

    public synchronized TransactionMatchPointConfig createWebServiceExcludeRule(final String applicationName,
                                                                                final ExcludeRule excludeRule)
            throws ServerException {
        // Each exclude-rule method fixes one entry point type and APP_AGENT and passes the
        // caller's ExcludeRule on. How the rule is merged into the existing config is decided by
        // the superclass createExcludeRule.
        return createExcludeRule(applicationName, "WEB_SERVICE", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createSpringExcludeRule(final String applicationName,
                                                                            final ExcludeRule excludeRule)
            throws ServerException {
        return createExcludeRule(applicationName, "SPRING_BEAN", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createEjbExcludeRule(final String applicationName,
                                                                         final ExcludeRule excludeRule)
            throws ServerException {
        return createExcludeRule(applicationName, "EJB", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createStrutsExcludeRule(final String applicationName,
                                                                                  final ExcludeRule excludeRule)
            throws ServerException {
        // Uses "STRUTS_ACTION", the same literal as the Struts monitoring and discovery methods,
        // so all three act on the same match point entry type.
        return createExcludeRule(applicationName, "STRUTS_ACTION", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createServletExcludeRule(final String applicationName,
                                                                             final ExcludeRule excludeRule)
            throws ServerException {
        return createExcludeRule(applicationName, "SERVLET", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createPojoExcludeRule(final String applicationName,
                                                                          final ExcludeRule excludeRule)
            throws ServerException {
        // POJO exclude rules follow the same pattern: the type string "POJO" and APP_AGENT are
        // fixed here.
        return createExcludeRule(applicationName, "POJO", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createJMSExcludeRule(final String applicationName,
                                                                         final ExcludeRule excludeRule)
            throws ServerException {
        // The method name says JMS and the literal passed is "JMS", matching the JMS monitoring
        // toggles above.
        return createExcludeRule(applicationName, "JMS", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig enableServletFilterMonitoring(final String applicationName)
            throws ServerException {
        // Servlet filter detection is toggled through a separate superclass helper that takes a
        // boolean rather than an entry point type, because the servlet type is implied by that
        // helper.
        return toggleServletFilterDetection(applicationName, true, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig disableServletFilterMonitoring(final String applicationName)
            throws ServerException {
        // Same helper as the enable method, with false; the updated config comes back from the
        // superclass call.
        return toggleServletFilterDetection(applicationName, false, AgentType.APP_AGENT);
    }

    public synchronized boolean deleteJavaCustomMatchRule(final String applicationName, final String customRuleName)
            throws ServerException {
        // Returns the superclass result as is. This layer adds only the Java agent type to the
        // application and rule name.
        return deleteCustomMatchRule(applicationName, customRuleName, AgentType.APP_AGENT);
    }

    public synchronized CustomMatchPointDefinition disableJavaCustomMatchRule(final String applicationName,
                                                                              final String customRuleName)
            throws ServerException {
        // Returns the definition produced by the superclass disable call, scoped to APP_AGENT,
        // instead of removing the rule as deleteJavaCustomMatchRule does.
        return disableCustomMatchRule(applicationName, customRuleName, AgentType.APP_AGENT);
    }

    /**
     * Enable BT lockdown.
     *
     * @param applicationName Target application
     * @throws ServerException on failure
     */
    public synchronized void enableBTLockDown(final String applicationName)
            throws ServerException {
        // Lockdown is application-wide and takes no agent type or entry point type. It goes
        // through ApplicationManager instead of the transaction detection helpers.
        applicationManager.setBTLockDown(applicationName, true);
    }

    /**
     * Disable BT lockdown.
     *
     * @param applicationName Target application
     * @throws ServerException on failure
     */
    public synchronized void disableBTLockDown(final String applicationName)
            throws ServerException {
        // Same call as enableBTLockDown with false. Nothing is returned, so callers learn of
        // failure only through ServerException.
        applicationManager.setBTLockDown(applicationName, false);
    }

    /**
     * Enables or disables monitoring for transactions of a given EntryPointType
     */
    private TransactionMatchPointConfig setTransactionMonitoring(final String applicationName,
                                                                 final String entryPointType, final boolean enable)
            throws ServerException {
        // Private three-argument form that every monitoring toggle above uses. It adds
        // AgentType.APP_AGENT so the public methods need not repeat it.
        return setTransactionMonitoring(applicationName, entryPointType, enable, AgentType.APP_AGENT);
    }

    /**
     * Enables or disables auto discovery for transactions of the desired entry point type
     */
    private TransactionMatchPointConfig setTransactionAutoDiscovery(final String applicationName,
                                                                    final String entryPointType, final boolean enable)
            throws ServerException {
        // Same role as setTransactionMonitoring, but it calls the superclass auto-discovery
        // helper. Mixing up the two private helpers would silently flip the wrong setting.
        return setTransactionMonitoringAutoDiscovery(applicationName, entryPointType, enable, AgentType.APP_AGENT);
    }

    /**
     * Creates the given custom match point definition directly through the entry match point config manager.
     */
    public synchronized CustomMatchPointDefinition createCustomRule(final CustomMatchPointDefinition definition)
            throws ServerException {
        // Takes no application name and no agent type. The definition object is passed as is to
        // the manager fetched in the constructor, and its return value comes back to the caller.
        return this.entryMatchPointConfigManager.createCustomMatchPointDefinition(definition);
    }
}
