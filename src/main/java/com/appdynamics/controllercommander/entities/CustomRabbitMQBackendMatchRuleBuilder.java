package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Match conditions are gathered in a list and written to the config only in build(). The
 * constructor always adds one condition.
 */
public class CustomRabbitMQBackendMatchRuleBuilder {
    private BackendDiscoveryConfig backendDiscoveryConfig = new BackendDiscoveryConfig();
    List<BackendDiscoveryCondition> discoveryConditions = new ArrayList<>();

    public enum RabbitMQBackendIdentityOption {
        /**
         * Each value must match an identity option name exactly, including the space in "Routing
         * Key". The same string also becomes the condition key.
         */
        HOST("Host"),PORT("Port"),ROUTING_KEY("Routing Key"),EXCHANGE("Exchange");
        private String value;
        RabbitMQBackendIdentityOption(String value){
            this.value = value;

        }
        public String getValue(){
            return value;
        }
    }

    /**
     * Match Rule Builder for a RabbitMQ Backend.
     * @param name String, Friendly name of the rule to appear in the AppDynamics Controller
     * @param rabbitMQBackendIdentityOption RabbitMQBackendIdentityOption, Enum to define the match
     * @param matchType StringMatchType, Type of String matching
     * @param matchPattern String, Value to match against
     */
    public CustomRabbitMQBackendMatchRuleBuilder(String name, RabbitMQBackendIdentityOption rabbitMQBackendIdentityOption, StringMatchType matchType, String matchPattern) {

        backendDiscoveryConfig.setName(name);

        backendDiscoveryConfig.setAgentType(AgentType.APP_AGENT);

        // Exit Point is always a RabbitMQ type
        String exitType = TransactionExitPointType.RABBITMQ.name();
        // The RABBITMQ constant name is used as both the exit point type and the subtype.
        backendDiscoveryConfig.setExitPointType(exitType);
        backendDiscoveryConfig.setExitPointSubType(exitType);
        backendDiscoveryConfig.setDiscoveryEnabled(true);

        backendDiscoveryConfig.setCorrelationEnabled(true);
        // This is the default priority. setPriority replaces it.
        backendDiscoveryConfig.setPriority(1);

        // All Backend Identity Options get initialized, but then get enabled based on what the user passes in
        backendDiscoveryConfig.setIdentityOptions(initializeBackendIdentityOptions());
        // This must follow setIdentityOptions, because it enables an entry in the array set just
        // above.
        setBackendIdentityOption(rabbitMQBackendIdentityOption);

        backendDiscoveryConfig.setSupportsCorrelation(true);

        // The constructor's option and pattern become the first discovery condition.
        discoveryConditions.add(new BackendDiscoveryCondition(rabbitMQBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));

    }

    /**
     * Additional conditions to match a RabbitMQ Backend
     */
    public CustomRabbitMQBackendMatchRuleBuilder addMatchCondition(RabbitMQBackendIdentityOption rabbitMQBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        // Enable the Identity Option based on Supplied Parameter
        this.setBackendIdentityOption(rabbitMQBackendIdentityOption);

        // Repeating an option adds another condition. Re-enabling an option that is already
        // enabled has no further effect.
        discoveryConditions.add(new BackendDiscoveryCondition(rabbitMQBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
        return this;
    }

    /**
     * Priority for the Rule
     */
    public CustomRabbitMQBackendMatchRuleBuilder setPriority(int priority) {
        this.backendDiscoveryConfig.setPriority(priority);
        return this;
    }

    public BackendDiscoveryConfig build() {
        // Each call replaces the conditions with all those added so far and returns the same
        // config object.
        this.backendDiscoveryConfig.setDiscoveryConditions(discoveryConditions.toArray(new BackendDiscoveryCondition[this.discoveryConditions.size()]));
        return backendDiscoveryConfig;
    }

    /**
     * Utility to scan through the RabbitMQBackendIdentityOption Enum and create a BackendIdentityOption object that is initialized but not enabled.
     * Use the setBackendIdentityOption call to enable a Backend Option based on what is set in the RabbitMQBackendIdentityOption Enum.
     * @return An array of Backend options, not enabled, each with "use-entire-string" set to true
     */
    private static BackendIdentityOption[] initializeBackendIdentityOptions() {
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<>();
        // Always use entire string for a match
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

        // Iterate through Enum to populate list of backend options
        for (RabbitMQBackendIdentityOption option : RabbitMQBackendIdentityOption.values()) {
            // Options start disabled and share one "use-entire-string" pair. Only options that are
            // later selected get enabled.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[]{nameValuePair}, new NameValuePair[0], false);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }

    /**
     * Enable the backend parameters the customer wants to use based on the RabbitMQ Identity Option passed in
     * The initialized Backend options will come from the call to "initializeBackendIdentityOptions()"
     * @param jmsBackendIdentityOption, RabbitMQBackendIdentityOption used as the specifier to enable a particular Backend Identity option.
     */
    private void setBackendIdentityOption(RabbitMQBackendIdentityOption jmsBackendIdentityOption) {
        for (BackendIdentityOption option : this.backendDiscoveryConfig.getIdentityOptions()) {
            // The names must match exactly. An unmatched value leaves every option as it was.
            if (option.getName().equals(jmsBackendIdentityOption.getValue())) {
                option.setEnabled(true);
            }
        }
    }
}
