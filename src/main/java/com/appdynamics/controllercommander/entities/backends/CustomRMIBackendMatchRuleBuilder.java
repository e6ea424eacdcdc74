/*
 * Builds a BackendDiscoveryConfig for RMI exit calls from a name, the URL identity option and one
 * string match. The constructor fills one config object with fixed defaults, creates the identity
 * options from the enum and enables the chosen one, and stores one discovery condition in a list.
 * setPriority changes that same config. build copies the list into the config as an array and
 * returns the config itself.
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

public class CustomRMIBackendMatchRuleBuilder {

    /**
     * Single config object that every method changes and that build hands out, so calls made after
     * build still change the object already returned.
     */
    private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
    /**
     * Conditions stay in this list until build turns them into the config's array; in this builder
     * only the constructor adds one.
     */
    private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();


    /**
     * Each constant's string is both the name of a BackendIdentityOption and the name of a
     * discovery condition, and the two are compared by exact string equality; URL is the only
     * constant.
     */
    public static enum RMIBackendIdentityOption {
        URL("URL");


        String value;


        RMIBackendIdentityOption(String value) {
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
     * @param rmiBackendIdentityOption
     * @param matchType
     * @param matchPattern
     */
    public CustomRMIBackendMatchRuleBuilder(String name, RMIBackendIdentityOption rmiBackendIdentityOption, StringMatchType matchType, String matchPattern) {
        config.setName(name);

        // The exit point type and subtype both get the RMI constant's name.
        String exitType = TransactionExitPointType.RMI.name();
        config.setExitPointType(exitType);
        config.setExitPointSubType(exitType);
        config.setCorrelationEnabled(true);
        config.setDiscoveryEnabled(true);
        config.setPriority(1);
        config.setSupportsCorrelation(true);
        // The identity options must be on the config before setBackendIdentityOption runs, because
        // it reads them back from the config to find the one to enable.
        config.setIdentityOptions(initializeBackendIdentityOptions());
        setBackendIdentityOption(rmiBackendIdentityOption);

        // A null option throws a NullPointerException at getValue in the call above, before this
        // condition is added.
        conditions.add(new BackendDiscoveryCondition(rmiBackendIdentityOption.getValue()
                , new StringMatch(matchType, matchPattern)));

    }


    /**
     * Sets the priority to the specified number.  By default, the priority is 1
     * @param priority
     * @return CustomRMIBackendMatchRuleBuilder
     */
    public CustomRMIBackendMatchRuleBuilder setPriority(int priority) {
        config.setPriority(priority);
        return this;
    }


    /**
     * Converts the constructor properties and setXXX properties to BackendDiscoveryConfig
     * @return BackendDiscoveryConfig
     */
    public BackendDiscoveryConfig build()  {
        // The array is rebuilt from the list on every call, so calling build twice sets the same
        // conditions again rather than doubling them.
        config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
        return config;
    }

    /**
     * Initailizes all avalable identity options and returns BackendIdentityOption[]
     * @return BackendIdentityOption[]
     */
    private BackendIdentityOption[] initializeBackendIdentityOptions() {
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
        // One pair instance is shared by the naming options of every identity option created in
        // the loop.
        NameValuePair nameValuePair = new NameValuePair("use-entire-string","true");
        for (RMIBackendIdentityOption identityOption : RMIBackendIdentityOption.values()) {
            // Passes true as the last argument, whereas the RabbitMQ and web service builders pass
            // false and then enable only the chosen option.
            BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOption.getValue(), new NameValuePair[] { nameValuePair }, new NameValuePair[0], true);
            backendIdentityOptions.add(backendIdentityOption);
        }
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }


    /**
     * Enables the specified RMIBackendIdentityOption in BackendIdentityOption[] of config
     *
     * @param rmiBackendIdentityOption
     */
    private void setBackendIdentityOption(RMIBackendIdentityOption rmiBackendIdentityOption)
    {
        BackendIdentityOption[] backendIdentityOptions = config.getIdentityOptions();
        for (BackendIdentityOption backendIdentityOption : backendIdentityOptions)
        {
            // Exact, case-sensitive comparison of the option name with the enum string; since URL
            // is the only constant, the chosen option always finds its match here.
            if(backendIdentityOption.getName().equals(rmiBackendIdentityOption.getValue()))
            {
                backendIdentityOption.setEnabled(true);
            }
        }
    }

}
