package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Match conditions are gathered in a list and written to the config only in build(). The
 * constructor always adds one condition, so a built rule has at least one.
 */
public class CustomJMSBackendMatchRuleBuilder {
    private BackendDiscoveryConfig backendDiscoveryConfig = new BackendDiscoveryConfig();
    List<BackendDiscoveryCondition> discoveryConditions = new ArrayList<>();

    /**
     * These values are used both as identity option names and as condition keys.
     * setBackendIdentityOption enables an option only when its name equals one of these strings
     * exactly.
     */
    public enum JMSBackendIdentityOption {
        DESTINATION("Destination"), DESTINATION_TYPE("DestinationType"), VENDOR("Vendor");
        String value;

        JMSBackendIdentityOption(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Match Rule Builder for a JMS Backend.
     * @param name String, Friendly name of the rule to appear in the AppDynamics Controller
     * @param jmsBackendIdentityOption JMSBackendIdentityOption, Enum to define the match
     * @param matchType StringMatchType, Type of String matching, See StringMatchType for valid definitions.
     * @param matchPattern String, Value to match against based on StringMatchTypeSpecifier
     */
    public CustomJMSBackendMatchRuleBuilder(String name, JMSBackendIdentityOption jmsBackendIdentityOption, StringMatchType matchType, String matchPattern) {

        backendDiscoveryConfig.setName(name);

        backendDiscoveryConfig.setAgentType(AgentType.APP_AGENT);

        // Exit Point is always a JMS type
        String exitType = TransactionEntryPointType.JMS.name();
        backendDiscoveryConfig.setExitPointType(exitType);
        backendDiscoveryConfig.setExitPointSubType(exitType);
        backendDiscoveryConfig.setDiscoveryEnabled(true);

        backendDiscoveryConfig.setCorrelationEnabled(true);
        // This is the default priority. setPriority replaces it.
        backendDiscoveryConfig.setPriority(1);

        // All Backend Identity Options get initialized, but then get enabled based on what the user passes in
        backendDiscoveryConfig.setIdentityOptions(initializeBackendIdentityOptions());
        // This must come after setIdentityOptions, because it enables an entry in the array set
        // there. Called earlier, it would have no options to enable.
        setBackendIdentityOption(jmsBackendIdentityOption);

        backendDiscoveryConfig.setSupportsCorrelation(true);
        discoveryConditions.add(new BackendDiscoveryCondition(jmsBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
    }

    /**
     * Additional conditions to match a JMS Backend
     */
    public CustomJMSBackendMatchRuleBuilder addMatchCondition(JMSBackendIdentityOption jmsBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        // Enable the Identity Option based on Supplied Parameter
        setBackendIdentityOption(jmsBackendIdentityOption);
        // Passing the same option again is allowed. Enabling an option that is already enabled
        // changes nothing, but each call still adds another condition.
        discoveryConditions.add(new BackendDiscoveryCondition(jmsBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
        return this;
    }

    /**
     * Priority for the Rule
     */
    public CustomJMSBackendMatchRuleBuilder setPriority(int priority) {
        backendDiscoveryConfig.setPriority(priority);
        return this;
    }

    public BackendDiscoveryConfig build() {
        // Each call replaces the conditions with everything added so far and returns the same
        // config object.
        backendDiscoveryConfig.setDiscoveryConditions(discoveryConditions.toArray(new BackendDiscoveryCondition[discoveryConditions.size()]));
        return backendDiscoveryConfig;
    }

    /**
     * Utility to scan through the JMSBackendIdentityOption Enum and create a BackendIdentityOption object that is initialized but not enabled.
     * Use the setBackendIdentityOption call to enable a Backend Option based on what is set in the JMSBackendIdentityOption Enum.
     * @return An array of Backend options, not enabled, each with "use-entire-string" set to true
     */
    private static BackendIdentityOption[] initializeBackendIdentityOptions() {
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<>();
        // Always use entire string for a match
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

        // Iterate through Enum to populate list of backend options
        for (JMSBackendIdentityOption option : JMSBackendIdentityOption.values()) {
            // Every option starts disabled. Only the options named in the constructor or in
            // addMatchCondition get enabled.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[]{nameValuePair}, new NameValuePair[0], false);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }

    /**
     * Enable the backend parameters the customer wants to use based on the JMS Identity Option passed in
     * The initialized Backend options will come from the call to "initializeBackendIdentityOptions()"
     * @param jmsBackendIdentityOption, JMSBackendIdentityOption used as the specifier to enable a particular Backend Identity option.
     */
    private void setBackendIdentityOption(JMSBackendIdentityOption jmsBackendIdentityOption) {
        for (BackendIdentityOption option : this.backendDiscoveryConfig.getIdentityOptions()) {
            // The comparison is exact and case-sensitive. A value with no matching option name
            // enables nothing and throws nothing.
            if (option.getName().equals(jmsBackendIdentityOption.getValue())) {
                option.setEnabled(true);
            }
        }
    }
}
