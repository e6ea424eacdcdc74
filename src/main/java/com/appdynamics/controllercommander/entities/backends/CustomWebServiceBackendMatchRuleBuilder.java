/*
 * Builds a BackendDiscoveryConfig for web service exit calls, matched on service, URL, operation,
 * SOAP action or vendor. The constructor sets fixed defaults, creates one identity option per enum
 * constant with the last constructor argument false, enables the chosen one and stores its
 * condition. Fluent methods add further conditions (each also enabling its option), replace an
 * option's naming options or naming actions, and change priority or correlation, all on one shared
 * config. build copies the condition list into that config and returns it; two static helpers
 * expose option creation and enabling without an instance.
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
 * Fluent builder in which each setter returns this and changes the same config and condition list.
 */
public class CustomWebServiceBackendMatchRuleBuilder {

    /**
     * Single config object changed by every method and handed out by build, so later calls still
     * change the object already returned.
     */
    private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
    /**
     * Starts with the constructor's condition; each addMatchCondition call appends one more in
     * call order, duplicates included.
     */
    private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();


    /**
     * Constant strings serve as both identity option names and condition names, compared by exact
     * equality; SOAP_ACTION, for example, becomes "Soap Action".
     */
    public static enum WebServiceBackendIdentityOption {

        SERVICE("Service"),
        URL("URL"),
        OPERATION("Operation"),
        SOAP_ACTION("Soap Action"),
        VENDOR("Vendor");


        String value;

        WebServiceBackendIdentityOption(String value) {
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
     * @param webServiceBackendIdentityOption
     * @param matchType
     * @param matchPattern
     */
    public CustomWebServiceBackendMatchRuleBuilder(String name, WebServiceBackendIdentityOption webServiceBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        config.setName(name);

        // The exit point type and subtype both get the WEB_SERVICE constant's name.
        String exitType = TransactionExitPointType.WEB_SERVICE.name();
        config.setExitPointType(exitType);
        config.setExitPointSubType(exitType);
        config.setCorrelationEnabled(true);
        config.setDiscoveryEnabled(true);
        config.setPriority(1);
        config.setSupportsCorrelation(true);

        // The option array must be on the config before enableBackendIdentityOption, which
        // searches the config's options by name.
        config.setIdentityOptions(initializeBackendIdentityOptions());
        enableBackendIdentityOption(webServiceBackendIdentityOption);

        // A null option fails with a NullPointerException at getValue in the call above, so no
        // condition is stored for it.
        conditions.add(new BackendDiscoveryCondition(webServiceBackendIdentityOption.getValue()
                , new StringMatch(matchType, matchPattern)));

    }


    /**
     * Add a Backend Discovery Condition
     *
     * @param webServiceBackendIdentityOption
     * @param matchType
     * @param matchPattern
     * @return CustomWebServiceBackendMatchRuleBuilder
     */
    public CustomWebServiceBackendMatchRuleBuilder addMatchCondition(WebServiceBackendIdentityOption webServiceBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        // Setting an already enabled option true again has no further effect, so repeated options
        // are allowed.
        enableBackendIdentityOption(webServiceBackendIdentityOption);
        // Appends a new condition; existing conditions on the same option are kept, so build
        // returns all of them.
        conditions.add(new BackendDiscoveryCondition(webServiceBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
        return this;
    }


    /**
     * Update the "Naming" parameters already in parent BackendIdentityOption
     *
     * @param webServiceBackendIdentityOption
     * @param nameValuePair
     * @return CustomWebServiceBackendMatchRuleBuilder
     */
    public CustomWebServiceBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(WebServiceBackendIdentityOption webServiceBackendIdentityOption, NameValuePair... nameValuePair) {
        // Changes only the option whose name equals the enum string and does not enable it.
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(webServiceBackendIdentityOption.getValue())) {
                // Replaces the whole naming options array, so the default use-entire-string pair
                // is lost unless passed again; no arguments give an empty array.
                backendIdentityOption.setNamingOptions(nameValuePair);
            }
        }
        return this;
    }


    /**
     * Update the NamingActions parameters already in a parent BackendIdentityOption
     *
     * @param webServiceBackendIdentityOption
     * @param nameValuePair
     * @return CustomWebServiceBackendMatchRuleBuilder
     */
    public CustomWebServiceBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(WebServiceBackendIdentityOption webServiceBackendIdentityOption, NameValuePair... nameValuePair) {
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(webServiceBackendIdentityOption.getValue())) {
                // Replaces the naming actions, which start empty, with exactly the given pairs.
                backendIdentityOption.setNamingActions(nameValuePair);
            }
        }
        return this;
    }


    /**
     * Sets the priority to the specified number.  By default, the priority is 1
     *
     * @param priority
     * @return CustomWebServiceBackendMatchRuleBuilder
     */
    public CustomWebServiceBackendMatchRuleBuilder setPriority(int priority) {
        // Overrides the priority of 1 set in the constructor.
        config.setPriority(priority);
        return this;
    }


    /**
     * Enables or disables correlation. By default, correlation is enabled.
     *
     * @param setEnabled
     * @return CustomWebServiceBackendMatchRuleBuilder
     */
    public CustomWebServiceBackendMatchRuleBuilder enableCorrelation(boolean setEnabled) {
        // Changes only whether correlation is enabled; supportsCorrelation stays true.
        config.setCorrelationEnabled(setEnabled);
        return this;
    }


    /**
     * Converts the constructor properties and setXXX properties to BackendDiscoveryConfig
     *
     * @return BackendDiscoveryConfig
     */
    public BackendDiscoveryConfig build() {
        // The array is rebuilt from the list each time, so a second build sets the same conditions
        // without doubling them.
        config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
        return config;
    }


    /**
     * Initailizes all available identity options and returns BackendIdentityOption[]
     *
     * @return BackendIdentityOption[]
     */
    public static BackendIdentityOption[] initializeBackendIdentityOptions() {
        // Static, so it returns a new array of new option objects that no builder's config holds.
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
        // One pair instance is shared by the naming options of all five options.
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
        for (WebServiceBackendIdentityOption identityOption : WebServiceBackendIdentityOption.values()) {
            // All five start with false as the last argument, and only the chosen ones are enabled
            // later.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOption.getValue(), new NameValuePair[]{nameValuePair}, new NameValuePair[0], false);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }


    /**
     * Enables the specified WebServiceBackendIdentityOption in BackendIdentityOption[]
     *
     * @param backendIdentityOptions
     * @param webServiceBackendIdentityOption
     * @return BackendIdentityOption[]
     */
    public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions, WebServiceBackendIdentityOption webServiceBackendIdentityOption) {
        // Enables in place and returns the same array, so it can be chained on
        // initializeBackendIdentityOptions; a name with no match changes nothing.
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(webServiceBackendIdentityOption.getValue())) {
                backendIdentityOption.setEnabled(true);
            }
        }
        return backendIdentityOptions;
    }


    /**
     * Enables the specified WebServiceBackendIdentityOption in BackendIdentityOption[] of config
     *
     * @param webServiceBackendIdentityOption
     */
    private void enableBackendIdentityOption(WebServiceBackendIdentityOption webServiceBackendIdentityOption) {
        // Reads the options from config, so it relies on the constructor having set them first.
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
            if (backendIdentityOption.getName().equals(webServiceBackendIdentityOption.getValue())) {
                backendIdentityOption.setEnabled(true);
            }
        }
    }

}
