/*
 * Builds a BackendDiscoveryConfig for RabbitMQ exit calls, where a backend can be matched on
 * exchange, host, port or routing key. The constructor sets fixed defaults, creates one identity
 * option per enum constant with the last constructor argument false, enables the chosen one and
 * records its condition. Fluent methods then add more conditions (each also enabling its option),
 * replace naming options or naming actions of an option, or change priority and correlation, all
 * on one shared config. build copies the condition list into the config and returns that config;
 * two static helpers offer the option creation and enabling steps without an instance.
 */
package com.appdynamics.controllercommander.entities.backends;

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
 * Fluent builder whose methods return this and change the same config and list, so their order
 * only matters relative to build.
 */
public class CustomRabbitMQBackendMatchRuleBuilder {

    /**
     * Shared config changed by every method and returned by build, so calls made after build still
     * change the returned object.
     */
    private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
    /**
     * Holds the constructor's condition first, then one entry per addMatchCondition call in call
     * order, duplicates included.
     */
    private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();


    /**
     * Each constant's string names both an identity option and a condition and is matched by exact
     * equality; for example HOST matches an option named "Host", not "HOST".
     */
    public static enum RabbitMQBackendIdentityOption {
        Exchange("Exchange"),
        HOST("Host"),
        PORT("Port"),
        ROUTING_KEY("Routing Key");

        String value;


        RabbitMQBackendIdentityOption(String value) {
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
     * @param rabbitmqBackendIdentityOption
     * @param matchType
     * @param matchPattern
     */
    public CustomRabbitMQBackendMatchRuleBuilder(String name, RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        config.setName(name);

        // The exit point type and subtype both get the RABBITMQ constant's name.
        String exitType = TransactionExitPointType.RABBITMQ.name();
        config.setExitPointType(exitType);
        config.setExitPointSubType(exitType);
        config.setCorrelationEnabled(true);
        config.setDiscoveryEnabled(true);
        config.setPriority(1);
        config.setSupportsCorrelation(true);
        // The agent type is set to PHP_APP_AGENT here, and only in this builder.
        config.setAgentType(AgentType.PHP_APP_AGENT);

        // Options must be on the config first, since enableBackendIdentityOption reads them back
        // from the config to find the chosen one.
        config.setIdentityOptions(initializeBackendIdentityOptions());
        enableBackendIdentityOption(rabbitmqBackendIdentityOption);

        // A null option throws a NullPointerException at getValue in the call above, before any
        // condition is stored.
        conditions.add(new BackendDiscoveryCondition(rabbitmqBackendIdentityOption.getValue()
                , new StringMatch(matchType, matchPattern)));

    }


    /**
     * Add a Backend Discovery Condition
     *
     * @param rabbitmqBackendIdentityOption
     * @param matchType
     * @param matchPattern
     * @return CustomRabbitMQBackendMatchRuleBuilder
     */
    public CustomRabbitMQBackendMatchRuleBuilder addMatchCondition(RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        // Enabling an option that is already enabled only sets it true again, so adding a second
        // condition on the same option is harmless.
        enableBackendIdentityOption(rabbitmqBackendIdentityOption);
        // Appends rather than replaces, so two calls with HOST give two Host conditions, both kept
        // by build.
        conditions.add(new BackendDiscoveryCondition(rabbitmqBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
        return this;
    }


    /**
     * Update the "Naming" parameters already in parent BackendIdentityOption
     *
     * @param rabbitmqBackendIdentityOption
     * @param nameValuePair
     * @return CustomRabbitMQBackendMatchRuleBuilder
     */
    public CustomRabbitMQBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption, NameValuePair... nameValuePair) {
        // Only the option whose name equals the enum string is changed; this does not enable it,
        // so a condition is still needed for that.
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(rabbitmqBackendIdentityOption.getValue())) {
                // Replaces the option's whole naming options array, dropping the default
                // use-entire-string pair; calling with no pairs leaves an empty array.
                backendIdentityOption.setNamingOptions(nameValuePair);
            }
        }
        return this;
    }


    /**
     * Update the NamingActions parameters already in a parent BackendIdentityOption
     *
     * @param rabbitmqBackendIdentityOption
     * @param nameValuePair
     * @return CustomRabbitMQBackendMatchRuleBuilder
     */
    public CustomRabbitMQBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption, NameValuePair... nameValuePair) {
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(rabbitmqBackendIdentityOption.getValue())) {
                // Replaces the option's naming actions, which start as an empty array, with
                // exactly the given pairs.
                backendIdentityOption.setNamingActions(nameValuePair);
            }
        }
        return this;
    }


    /**
     * Sets the priority to the specified number.  By default, the priority is 1
     *
     * @param priority
     * @return CustomRabbitMQBackendMatchRuleBuilder
     */
    public CustomRabbitMQBackendMatchRuleBuilder setPriority(int priority) {
        // Overrides the priority of 1 set in the constructor.
        config.setPriority(priority);
        return this;
    }


    /**
     * Enables or disables correlation. By default, correlation is enabled.
     *
     * @param setEnabled
     * @return CustomRabbitMQBackendMatchRuleBuilder
     */
    public CustomRabbitMQBackendMatchRuleBuilder enableCorrelation(boolean setEnabled) {
        // Only the correlation flag changes; supportsCorrelation stays true as set in the
        // constructor.
        config.setCorrelationEnabled(setEnabled);
        return this;
    }


    /**
     * Converts the constructor properties and setXXX properties to BackendDiscoveryConfig
     *
     * @return BackendDiscoveryConfig
     */
    public BackendDiscoveryConfig build() {
        // Rebuilt from the list on each call, so building twice yields the same conditions without
        // doubling them.
        config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
        return config;
    }

    /**
     * Initialize all available identity options and returns BackendIdentityOption[]
     *
     * @return BackendIdentityOption[]
     */
    public static BackendIdentityOption[] initializeBackendIdentityOptions() {
        // Public and static, so it creates a fresh array not tied to any builder's config; each
        // call makes new option objects.
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
        // One pair instance is shared by the naming options of all four options created below.
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
        for (RabbitMQBackendIdentityOption identityOption : RabbitMQBackendIdentityOption.values()) {
            // Each option starts with false as the last argument; only the constructor,
            // addMatchCondition or the static helper enable one.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOption.getValue(), new NameValuePair[]{nameValuePair}, new NameValuePair[0], false);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }

    /**
     * Enables the specified RabbitMQBackendIdentityOption in BackendIdentityOption[]
     *
     * @param backendIdentityOptions
     * @param rabbitmqBackendIdentityOption
     * @return BackendIdentityOption[]
     */
    public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions, RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption) {
        // Changes the passed options in place and returns the same array, letting a caller chain
        // it on the result of initializeBackendIdentityOptions.
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(rabbitmqBackendIdentityOption.getValue())) {
                backendIdentityOption.setEnabled(true);
            }
        }
        // An option name that matches no element leaves the array unchanged without any error.
        return backendIdentityOptions;
    }

    /**
     * Enables the specified RabbitMQBackendIdentityOption in BackendIdentityOption[] of config
     *
     * @param rabbitmqBackendIdentityOption
     */
    private void enableBackendIdentityOption(RabbitMQBackendIdentityOption rabbitmqBackendIdentityOption) {
        // Works on the options currently held by config, so it must run after setIdentityOptions
        // in the constructor.
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(rabbitmqBackendIdentityOption.getValue())) {
                backendIdentityOption.setEnabled(true);
            }
        }
    }

}
