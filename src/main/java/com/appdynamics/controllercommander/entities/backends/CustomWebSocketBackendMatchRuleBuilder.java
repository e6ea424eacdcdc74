/*
 * Builds a BackendDiscoveryConfig for WebSocket exit calls, matched on the endpoint. The
 * constructor sets fixed defaults with correlation off and not supported, creates the single
 * identity option, enables it and records the first condition. addMatchCondition appends more
 * conditions and setPriority changes the shared config. build copies the conditions into the
 * config and returns that same object.
 */
package com.appdynamics.controllercommander.entities.backends;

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
 * Unlike the RabbitMQ and web service builders, it offers no way to turn correlation on, and no
 * static helpers or naming updates.
 */
public class CustomWebSocketBackendMatchRuleBuilder {

    /**
     * Shared config changed by every method and returned by build, so calls after build still
     * change the returned object.
     */
    private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
    /**
     * Holds the constructor's condition first and then every added one in call order, duplicates
     * included.
     */
    private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();

    /**
     * Enumeration of the available backend identity options for WebSocket backends
     */
    public static enum WebSocketBackendIdentityOption {
        /**
         * ENDPOINT is the only constant, so every condition and the enabled option use the name
         * "Endpoint".
         */
        ENDPOINT("Endpoint");

        String value;

        WebSocketBackendIdentityOption(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }


    /**
     * Constructor for BackendMatchRuleBuilder
     *
     * @param name
     * @param webSocketBackendIdentityOption
     * @param matchType
     * @param matchPattern
     */
    public CustomWebSocketBackendMatchRuleBuilder(String name, WebSocketBackendIdentityOption webSocketBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        config.setName(name);

        // The exit point type and subtype both get the WEBSOCKET constant's name.
        String exitType = TransactionExitPointType.WEBSOCKET.name();
        config.setExitPointType(exitType);
        config.setExitPointSubType(exitType);
        // Correlation is off and supportsCorrelation below is false, so this config never has
        // correlation enabled.
        config.setCorrelationEnabled(false);
        config.setDiscoveryEnabled(true);
        config.setPriority(1);
        config.setSupportsCorrelation(false);
        // The options must be on the config before setBackendIdentityOption, which finds the
        // chosen one by reading them back from the config.
        config.setIdentityOptions(initializeBackendIdentityOptions());
        setBackendIdentityOption(webSocketBackendIdentityOption);

        // A null option throws a NullPointerException at getValue in the call above, before this
        // line runs.
        conditions.add(new BackendDiscoveryCondition(webSocketBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
    }


    /**
     * Adds a Backend Discovery Condition
     *
     * @param webSocketBackendIdentityOption
     * @param matchType
     * @param matchPattern
     * @return CustomWebSocketBackendMatchRuleBuilder
     */
    public CustomWebSocketBackendMatchRuleBuilder addMatchCondition(WebSocketBackendIdentityOption webSocketBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        // With a single constant the option is already enabled by the constructor, so this only
        // sets it true again.
        setBackendIdentityOption(webSocketBackendIdentityOption);
        // Appends a further Endpoint condition; for example, two calls leave three conditions, all
        // of them on "Endpoint".
        conditions.add(new BackendDiscoveryCondition(webSocketBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
        return this;
    }


    /**
     * Sets the priority to the specified number.  By default, the priority is 1
     *
     * @param priority
     * @return CustomWebSocketBackendMatchRuleBuilder
     */
    public CustomWebSocketBackendMatchRuleBuilder setPriority(int priority) {
        // Overrides the priority of 1 set in the constructor.
        config.setPriority(priority);
        return this;
    }


    /**
     * Converts the constructor properties and setXXX properties to BackendDiscoveryConfig
     *
     * @return BackendDiscoveryConfig
     */
    public BackendDiscoveryConfig build() {
        // Rebuilt from the list on each call, so building twice sets the same conditions again
        // instead of doubling them.
        config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
        return config;
    }


    /**
     * Initailizes all avalable identity options and returns BackendIdentityOption[]
     *
     * @return BackendIdentityOption[]
     */
    private BackendIdentityOption[] initializeBackendIdentityOptions() {
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
        // One pair instance is shared by the naming options of the options created in the loop.
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
        for (WebSocketBackendIdentityOption identityOption : WebSocketBackendIdentityOption.values()) {
            // Passes true as the last argument, as the RMI builder does, unlike the false used by
            // the RabbitMQ and web service builders.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOption.getValue(), new NameValuePair[]{nameValuePair}, new NameValuePair[0], true);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }


    /**
     * Enables the specified WebSocketBackendIdentityOption in BackendIdentityOption[] of config
     *
     * @param webSocketBackendIdentityOption
     */
    private void setBackendIdentityOption(WebSocketBackendIdentityOption webSocketBackendIdentityOption) {
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            // Exact string comparison of the option name with "Endpoint"; since there is one
            // constant, it always matches.
            if (backendIdentityOption.getName().equals(webSocketBackendIdentityOption.getValue())) {
                backendIdentityOption.setEnabled(true);
            }
        }
    }

}
