/*
 * Turns a naming config into an optional BackendIdentityOption. A disabled config gives an empty
 * result; an enabled one is dispatched on its type to an overload for that subtype. Each overload
 * builds one naming option flag set to "true" and a type-specific array of naming actions. A
 * shared builder then sets the name from the property to extract and marks the option enabled.
 * Integer lists such as segment numbers or regex groups are written into action values as
 * comma-joined strings.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import com.appdynamics.platform.services.config.sdk.model.EntireProperty;
import com.appdynamics.platform.services.config.sdk.model.FirstNSegments;
import com.appdynamics.platform.services.config.sdk.model.GetterChain;
import com.appdynamics.platform.services.config.sdk.model.LastNSegments;
import com.appdynamics.platform.services.config.sdk.model.NamingConfig;
import com.appdynamics.platform.services.config.sdk.model.Regex;
import com.appdynamics.platform.services.config.sdk.model.SelectedSegments;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Class used to map NamingConfig types to BackendIdentityOption.getNamingOptions() and BackendIdentityOption.getNamingActions().
 * Incoming values are not validated here.
 */
public class NamingConfigToBackendIdentityOptionMapper {

    /**
     * Value for the single naming-option flag that every subtype sets, so the flag reads as
     * switched on.
     */
    private static final String DEFAULT_VALUE_FOR_NAMING_OPTION = "true";
    /**
     * Private constructor, because the class is only used through its static methods.
     */
    private NamingConfigToBackendIdentityOptionMapper() {
    }

    /**
     * Package-private entry point. A disabled config returns empty so callers can skip it, and an
     * enabled one always yields an option unless its type is unknown.
     */
    static Optional<BackendIdentityOption> map(NamingConfig namingConfig) {
        if(!namingConfig.isEnabled()){
            return Optional.empty();
        }
        return Optional.of(mapToSpecificType(namingConfig));
    }

    private static BackendIdentityOption mapToSpecificType(NamingConfig namingConfig){
        // Each cast relies on getType() matching the config's concrete subclass; a type that does
        // not match its class would fail with ClassCastException here.
        switch (namingConfig.getType()) {
            case ENTIRE_PROPERTY:
                return createBackendIdentityOption((EntireProperty) namingConfig);
            case REGEX:
                return createBackendIdentityOption((Regex) namingConfig);
            case FIRST_N_SEGMENTS:
                return createBackendIdentityOption((FirstNSegments) namingConfig);
            case LAST_N_SEGMENTS:
                return createBackendIdentityOption((LastNSegments) namingConfig);
            case SELECTED_SEGMENTS:
                return createBackendIdentityOption((SelectedSegments) namingConfig);
            case GETTER_CHAIN:
                return createBackendIdentityOption((GetterChain) namingConfig);
            default:
                // Any type not listed above, including one added to the enum later, ends here
                // instead of being silently dropped.
                throw new IllegalArgumentException("Invalid Naming Config given: " + namingConfig.toString());
        }
    }


    /**
     * Getter-chain naming: flag "use-getter-chain" plus a single action carrying the chain text
     * exactly as given.
     */
    private static BackendIdentityOption createBackendIdentityOption(GetterChain getterChain) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-getter-chain", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };
        NameValuePair[] namingActions = {
                createNameValuePair("getter-chain", getterChain.getGetterChain())
        };

        return createBackendIdentityOption(getterChain.getPropertyToExtract(), namingOptions, namingActions);
    }

    /**
     * Custom segment selection: segment-type "custom", with the chosen indexes joined, e.g.
     * segments [1, 3] become segment-numbers "1,3", plus the split and merge delimiters.
     */
    private static BackendIdentityOption createBackendIdentityOption(SelectedSegments selectedSegments) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-segments", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };
        NameValuePair[] namingActions = {
                createNameValuePair("segment-type", "custom"),
                createNameValuePair("segment-numbers", mergeListToString(selectedSegments.getSegments())),
                createNameValuePair("split-delimiter", selectedSegments.getSplitDelimiter()),
                createNameValuePair("merge-delimiter", selectedSegments.getMergeDelimiter()),
        };

        return createBackendIdentityOption(selectedSegments.getPropertyToExtract(), namingOptions, namingActions);
    }

    /**
     * Last-n segments: segment-type "last-n", with the count turned to text, e.g. 2 becomes
     * segment-count "2".
     */
    private static BackendIdentityOption createBackendIdentityOption(LastNSegments lastNSegments) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-segments", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };
        NameValuePair[] namingActions = {
                createNameValuePair("segment-type", "last-n"),
                createNameValuePair("segment-count", String.valueOf(lastNSegments.getNumOfSegments())),
                createNameValuePair("split-delimiter", lastNSegments.getSplitDelimiter()),
                createNameValuePair("merge-delimiter", lastNSegments.getMergeDelimiter()),
        };

        return createBackendIdentityOption(lastNSegments.getPropertyToExtract(), namingOptions, namingActions);
    }

    /**
     * Same action layout as last-n, but with segment-type "first-n".
     */
    private static BackendIdentityOption createBackendIdentityOption(FirstNSegments firstNSegments) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-segments", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };
        NameValuePair[] namingActions = {
                createNameValuePair("segment-type", "first-n"),
                createNameValuePair("segment-count", String.valueOf(firstNSegments.getNumOfSegments())),
                createNameValuePair("split-delimiter", firstNSegments.getSplitDelimiter()),
                createNameValuePair("merge-delimiter", firstNSegments.getMergeDelimiter())
        };

        return createBackendIdentityOption(firstNSegments.getPropertyToExtract(), namingOptions, namingActions);
    }

    /**
     * Regex naming: flag "use-regexp", then the pattern, the chosen groups joined by commas (e.g.
     * [1, 2] gives "1,2") and the merge delimiter.
     */
    private static BackendIdentityOption createBackendIdentityOption(Regex regex) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-regexp", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };

        NameValuePair[] namingActions = {
                createNameValuePair("regexp", regex.getRegex()),
                createNameValuePair("regexp-groups", mergeListToString(regex.getGroups())),
                createNameValuePair("merge-delimiter", regex.getMergeDelimiter())
        };

        return createBackendIdentityOption(regex.getPropertyToExtract(), namingOptions, namingActions);
    }

    /**
     * The whole property is used as the name, so there are no naming actions; the shared empty
     * array stands in for them.
     */
    private static BackendIdentityOption createBackendIdentityOption(EntireProperty entireProperty) {
        NameValuePair[] namingOptions = {
                new NameValuePair("use-entire-string", DEFAULT_VALUE_FOR_NAMING_OPTION)
        };
        NameValuePair[] namingActions = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;     //emptyArray for entire property

        return createBackendIdentityOption(entireProperty.getPropertyToExtract(), namingOptions, namingActions);
    }


    /**
     * Common tail of every overload. It sets enabled to true because map() has already returned
     * empty for disabled configs before any overload runs.
     */
    private static BackendIdentityOption createBackendIdentityOption(String name, NameValuePair[] namingOptions, NameValuePair[] namingActions) {
        BackendIdentityOption backendIdentityOption = new BackendIdentityOption();

        backendIdentityOption.setName(name);
        backendIdentityOption.setNamingOptions(namingOptions);
        backendIdentityOption.setNamingActions(namingActions);
        backendIdentityOption.setEnabled(true);

        return backendIdentityOption;
    }

    private static NameValuePair createNameValuePair(String name, String value){
        return new NameValuePair(name, value);
    }

    /**
     * Joins with "," and no spaces, e.g. [0, 2, 5] becomes "0,2,5", in list order.
     */
    private static String mergeListToString(List<Integer> integers) {
        return integers.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
